/*
 * Tests FileBrowserActy on a 360 by 800 dp screen. open() reaches it the way a user does: it taps
 * a photo's cell in FileListActy and starts the intent the list sent. It keeps list and opened, so
 * helpers shared with FileListActyTest can check the list afterwards. Each test starts from an
 * empty gallery folder and creates photos through GalleryFiles. The tests cover the title bar, the
 * thumbnail and blend tabs, toasts, delete, share, and that no descriptor is left open on the
 * file.
 */
package com.mitezo.uti120_mob.folder;

import static com.mitezo.uti120_mob.folder.FileListActyTest.cellOf;
import static com.mitezo.uti120_mob.folder.FileListActyTest.clickTab;
import static com.mitezo.uti120_mob.folder.FileListActyTest.deleteClosesAndListDrops;
import static com.mitezo.uti120_mob.folder.FileListActyTest.shareSends;
import static com.mitezo.uti120_mob.folder.FileListActyTest.startList;
import static com.mitezo.uti120_mob.folder.FileListActyTest.startOpened;
import static com.mitezo.uti120_mob.folder.GalleryFiles.at;
import static com.mitezo.uti120_mob.folder.GalleryFiles.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import app.main.ui.overlay.OverlayPanel;
import app.util.AppUtils;
import app.util.key.StringKey;

import com.mitezo.uti120_mob.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class FileBrowserActyTest {

    /**
     * Kept from open() so the delete helper can check the list again after the browser closes.
     */
    private FileListActy list;
    private Intent opened;

    @Before
    public void cleanFolder() {
        GalleryFiles.clean();
    }

    /** Starts the list, taps the file's cell and starts the screen the tap asked for. */
    private FileBrowserActy open(File file) {
        list = startList();
        cellOf(list, file).performClick();
        opened = shadowOf(list).getNextStartedActivity();
        return startOpened(FileBrowserActy.class, opened);
    }

    private static void drag(View pad, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // A down at (100, 100), a move by (dx, dy) and an up there, 10 ms apart, form one drag
        // gesture.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    }

    /**
     * The view, drawn alone, reads on the dark bar that shows through where it is transparent:
     * near-white text pixels, and few light pixels in all.
     */
    private static boolean readsOnTheBar(View v) {
        // Draws the view alone into an ARGB bitmap. Transparent areas stay transparent rather than
        // being painted, so light pixels come only from the view itself.
        Bitmap shot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(shot));
        int[] pixels = new int[v.getWidth() * v.getHeight()];
        shot.getPixels(pixels, 0, v.getWidth(), 0, 0, v.getWidth(), v.getHeight());
        int white = 0, light = 0;
        for (int c : pixels) {
            // White means every channel above 240; light means a channel sum above 450. It passes
            // with more than 5 white pixels and under a quarter light ones; a 60 by 60 view allows
            // under 900.
            if (Math.min(Color.red(c), Math.min(Color.green(c), Color.blue(c))) > 240) white++;
            if (Color.red(c) + Color.green(c) + Color.blue(c) > 450) light++;
        }
        return white > 5 && light < pixels.length / 4;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "+xhdpi")
    public void titleBarShowsTheSmallBackButtonAndTheEditTextOnTheBar() {
        FileBrowserActy acty = open(photo(at(2024, 3, 5, 14, 30), false));
        assertEquals(AppUtils.dpToPx(acty, 30f), acty.headerBar.backButton.getWidth());
        assertTrue(readsOnTheBar(acty.headerBar.backButton));
        assertTrue(readsOnTheBar(acty.headerBar.rightButton));
    }

    @Test
    public void photoOpensWithDateTitleVisibleLightThumbAndBlendPanel() throws Exception {
        long time = at(2024, 3, 5, 14, 30);
        FileBrowserActy acty = open(photo(time, true));

        // The title and subtitle show the photo's time, split into date and time of day.
        assertEquals("2024-03-05", acty.headerBar.titleText.getText().toString());
        assertEquals("14:30:00", acty.headerBar.subtitleText.getText().toString());
        assertNotNull(acty.imageView.getBackground());
        View layImg = acty.findViewById(R.id.lay_img);

        // Tab 1 puts the thumbnail into lay_img. Its pixel matches the Color.GREEN image
        // GalleryFiles wrote for a photo with visible light.
        clickTab(acty.bottomMenu.tabs.get(1));
        assertSame(layImg, acty.thumbView.getParent());
        int thumbPixel = ((BitmapDrawable) acty.thumbView.getBackground()).getBitmap().getPixel(5, 5);
        assertEquals(Color.GREEN, thumbPixel);
        assertNull(acty.overlayImage.getParent());

        // Tab 3 swaps the thumbnail for the overlay image and adds the rate panel as a sibling of
        // the content view.
        clickTab(acty.bottomMenu.tabs.get(3));
        assertNull(acty.thumbView.getParent());
        assertSame(layImg, acty.overlayImage.getParent());
        OverlayPanel panel = acty.rateBar;
        assertSame(acty.findViewById(R.id.content).getParent(), panel.getParent());

        // Progress 30 gives alpha 0.3, i.e. progress divided by 100.
        panel.seekBar.setProgress(30);
        assertEquals(0.3f, acty.overlayImage.getAlpha(), 0.001f);
        // A drag of (12, -7) on the pad moves the overlay's margins by the same amounts.
        drag(panel.findViewById(R.id.lay_pad), 12, -7);
        RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) acty.overlayImage.getLayoutParams();
        assertEquals(12, lps.leftMargin);
        assertEquals(-7, lps.topMargin);

        Thread.sleep(650); // a tab takes a second tap only after 600 ms
        // A second tap on tab 3 removes both the overlay and the panel.
        clickTab(acty.bottomMenu.tabs.get(3));
        assertNull(acty.overlayImage.getParent());
        assertNull(panel.getParent());
    }

    @Test
    public void photoWithoutVisibleLightToastsOnBothTabs() {
        FileBrowserActy acty = open(photo(at(2024, 3, 5, 9, 0), false));
        // The tip comes from string table 2 under photo_tips_noVisible.
        String tip = AppUtils.getString(2, StringKey.photo_tips_noVisible);

        clickTab(acty.bottomMenu.tabs.get(1));
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        // Reset so the second check cannot pass on the first toast.
        ShadowToast.reset();
        clickTab(acty.bottomMenu.tabs.get(3));
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        // lay_img keeps only its original child, and no rate panel is ever made.
        assertEquals(1, ((android.view.ViewGroup) acty.findViewById(R.id.lay_img)).getChildCount());
        assertNull(acty.rateBar);
    }

    @Test
    public void deleteAfterYesClosesWithOkAndTheListDropsThePhoto() {
        File kept = photo(at(2024, 3, 5, 9, 0), false);
        File gone = photo(at(2024, 3, 5, 10, 0), true);
        FileBrowserActy acty = open(gone);
        // Tab 2 is delete; the shared helper confirms, checks the result and that the list no
        // longer shows the file.
        deleteClosesAndListDrops(acty, acty.bottomMenu.tabs.get(2), list, opened, gone);
        // The other photo must still have its cell.
        assertNotNull(cellOf(list, kept));
    }

    @Test
    public void openingAPhotoLeavesTheFileClosed() throws Exception {
        File file = photo(at(2024, 3, 5, 9, 0), false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileBrowserActy.class);
        // The only photo is the first scanned entry; it is passed under "FileObj" without going
        // through the list.
        intent.putExtra("FileObj", FileListActy.scanFiles().get(0));
        FileBrowserActy acty = startOpened(FileBrowserActy.class, intent);
        assertNotNull(acty.imageView.getBackground());

        // The real path resolves symlinks, so it compares equal to the targets read from /proc.
        Path path = file.toPath().toRealPath();
        // Lists this process's open descriptors, a Linux /proc feature, and counts those pointing
        // at the photo. Entries that cannot be read count as not matching.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            assertEquals(0, fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(path);
                } catch (IOException e) {
                    return false;
                }
            }).count());
        }
    }

    @Test
    public void shareSendsTheOneFile() {
        File file = photo(at(2024, 3, 5, 9, 0), false);
        FileBrowserActy acty = open(file);
        // Tab 0 is share; the shared helper checks the intent carries exactly this file.
        shareSends(acty, acty.bottomMenu.tabs.get(0), file);
    }
}
