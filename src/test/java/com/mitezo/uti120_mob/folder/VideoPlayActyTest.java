package com.mitezo.uti120_mob.folder;

import static com.mitezo.uti120_mob.folder.FileListActyTest.cellOf;
import static com.mitezo.uti120_mob.folder.FileListActyTest.clickTab;
import static com.mitezo.uti120_mob.folder.FileListActyTest.startList;
import static com.mitezo.uti120_mob.folder.GalleryFiles.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.MediaController;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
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
        assertEquals(VideoPlayActy.class.getName(), opened.getComponent().getClassName());
        VideoPlayActy acty = Robolectric.buildActivity(VideoPlayActy.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return acty;
    }

    @Test
    public void playsTheFileWithAMediaController() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(video.getAbsolutePath()), null),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        VideoPlayActy acty = start();

        assertTrue(acty.videoView.isPlaying());
        assertEquals(3000, acty.videoView.getDuration());
        assertNotNull(ReflectionHelpers.<MediaController>getField(acty.videoView, "mMediaController"));
    }

    @Test
    public void deleteAfterYesClosesWithOkAndTheListDropsTheVideo() {
        VideoPlayActy acty = start();

        clickTab(acty.controlBar.tabs.get(2));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(video.exists());
        assertTrue(acty.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(acty).getResultCode());
        shadowOf(list).receiveResult(opened, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(cellOf(list, video));
    }

    @Test
    public void shareSendsTheVideo() {
        VideoPlayActy acty = start();

        clickTab(acty.controlBar.tabs.get(0));

        Intent send = shadowOf(acty).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
