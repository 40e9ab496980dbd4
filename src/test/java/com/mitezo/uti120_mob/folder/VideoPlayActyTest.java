/*
 * Checks the video player reached from the gallery list, opening it with the same intent the list
 * fires when its video cell is clicked, then verifying playback, deletion and sharing. Setup and
 * the delete and share checks come from the list test's shared helpers. The list activity started
 * in setup stays alive, so the delete test can inspect it afterwards.
 */
package com.mitezo.uti120_mob.folder;

import static com.mitezo.uti120_mob.folder.FileListActyTest.cellOf;
import static com.mitezo.uti120_mob.folder.FileListActyTest.deleteClosesAndListDrops;
import static com.mitezo.uti120_mob.folder.FileListActyTest.shareSends;
import static com.mitezo.uti120_mob.folder.FileListActyTest.startList;
import static com.mitezo.uti120_mob.folder.FileListActyTest.startOpened;
import static com.mitezo.uti120_mob.folder.GalleryFiles.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.MediaController;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class VideoPlayActyTest {

    private FileListActy list;
    private Intent opened;
    private File video;

    /**
     * Seeds the gallery with one photo and a video an hour later, then captures the intent the
     * list starts when the video's cell is clicked, so each test launches the player as a user
     * would.
     */
    @Before
    public void openVideoFromTheList() throws Exception {
        GalleryFiles.clean();
        GalleryFiles.photo(at(2024, 3, 5, 9, 0), false);
        video = GalleryFiles.file("video_thermal_" + at(2024, 3, 5, 10, 0) + ".mp4");
        list = startList();
        cellOf(list, video).performClick();
        opened = shadowOf(list).getNextStartedActivity();
    }

    private VideoPlayActy start() {
        return startOpened(VideoPlayActy.class, opened);
    }

    @Test
    public void playsTheFileWithAMediaController() {
        // Robolectric's media player only prepares sources registered with it; giving the file's
        // path a 3000 ms duration and zero preparation delay lets playback start and supplies the
        // duration asserted below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(video.getAbsolutePath()), null),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        VideoPlayActy acty = start();

        assertTrue(acty.videoView.isPlaying());
        assertEquals(3000, acty.videoView.getDuration());
        // The controller is read from the VideoView's private field because no public getter
        // exposes it.
        assertNotNull(ReflectionHelpers.<MediaController>getField(acty.videoView, "mMediaController"));
    }

    @Test
    public void deleteAfterYesClosesWithOkAndTheListDropsTheVideo() {
        VideoPlayActy acty = start();
        deleteClosesAndListDrops(acty, acty.controlBar.tabs.get(2), list, opened, video);
    }

    @Test
    public void shareSendsTheVideo() {
        VideoPlayActy acty = start();
        shareSends(acty, acty.controlBar.tabs.get(0), video);
    }
}
