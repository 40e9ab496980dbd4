/*
 * Robolectric tests of FileListActy, the gallery list. The list scans the image folder on a worker
 * thread and groups files newest first under day headings, three cells to a row; in select mode it
 * sends the checked files to delete or share through the bottom bar's tabs. Each test fills the
 * folder through GalleryFiles after the @Before clean, and only then starts the screen, since
 * startList waits for rows that come from that scan. cellOf and rowNames read what is shown
 * through each cell's FileObj tag and text view. The static helpers at the top take any Activity
 * and tab, so an opened file's screen can be checked the same way.
 */
package com.mitezo.uti120_mob.folder;

import static com.mitezo.uti120_mob.MainScreen.waitFor;
import static com.mitezo.uti120_mob.folder.GalleryFiles.at;
import static com.mitezo.uti120_mob.folder.GalleryFiles.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.key.StringKey;

import com.mitezo.uti120_mob.R;
import com.mitezo.uti120_mob.beans.FileObj;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The qualifier fixes the screen size so the layout is the same on every run, and native graphics
 * lets Glide decode real JPEG pixels for the thumbnail check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileListActyTest {

    @Before
    public void cleanFolder() {
        // The image folder is one static path for the whole JVM, so files left by an earlier test
        // would show up as extra cells.
        GalleryFiles.clean();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    static boolean settles(BooleanSupplier condition) {
        try {
            return waitFor(condition, 10000);
        } catch (InterruptedException e) {
            // Wrapping the interrupt as an AssertionError fails the test without making every
            // caller declare InterruptedException.
            throw new AssertionError(e);
        }
    }

    /** Starts the list and waits for its rows, which load on a worker thread; the folder must hold a photo or video. */
    static FileListActy startList() {
        // setup() takes the screen through create, start, resume and visible, and that starts the
        // folder scan.
        FileListActy acty = Robolectric.buildActivity(FileListActy.class).setup().get();
        // With an empty folder no row ever appears, and this fails after the 10 s wait.
        assertTrue(settles(() -> acty.listView.getChildCount() > 0));
        shadowOf(Looper.getMainLooper()).idle();
        return acty;
    }

    /** The cell that shows the file, or null when the list does not show it. */
    static View cellOf(FileListActy acty, File file) {
        // Only rows the ListView has laid out are searched, so a file scrolled out of view also
        // gives null.
        for (int r = 0; r < acty.listView.getChildCount(); r++) {
            ViewGroup body = acty.listView.getChildAt(r).findViewById(R.id.lay_body);
            for (int c = 0; c < body.getChildCount(); c++) {
                View cell = body.getChildAt(c);
                // Hidden cells fill out a short row; visibility is checked first so a filler
                // cell's tag is never read, and matching is by file name alone.
                if (cell.getVisibility() == View.VISIBLE && file.getName().equals(((FileObj) cell.getTag()).name)) {
                    return cell;
                }
            }
        }
        return null;
    }

    /** Names shown in a row, blank cells left out. */
    static List<String> rowNames(View row) {
        List<String> names = new ArrayList<>();
        ViewGroup body = row.findViewById(R.id.lay_body);
        for (int c = 0; c < body.getChildCount(); c++) {
            View cell = body.getChildAt(c);
            if (cell.getVisibility() == View.VISIBLE) {
                // Each cell's text view shows the bare file name, as the list test compares it
                // with File.getName().
                names.add(((TextView) cell.findViewById(R.id.text)).getText().toString());
            }
        }
        return names;
    }

    static void clickTab(app.widget.movable.Tab tab) {
        tab.view.performClick();
        // Idling lets anything the tab posted, such as its confirm dialog, run before the test
        // looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen that a tap on a cell asked for. */
    static <T extends Activity> T startOpened(Class<T> type, Intent opened) {
        // The class check comes first, so a tap that asked for the wrong screen fails here; the
        // same Intent then reaches the new screen with its extras.
        assertEquals(type.getName(), opened.getComponent().getClassName());
        T acty = Robolectric.buildActivity(type, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return acty;
    }

    /** Delete and yes on an opened file: the screen closes with OK, and the list, given that, drops the file. */
    static void deleteClosesAndListDrops(Activity acty, app.widget.movable.Tab delete, FileListActy list, Intent opened, File file) {
        clickTab(delete);
        // The latest dialog is the confirm shown by the delete tab, and its positive button agrees
        // to the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Polling gives the delete and the finish time to complete after the click returns.
        assertTrue(settles(acty::isFinishing));
        assertFalse(file.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(acty).getResultCode());
        // Robolectric hands the list the OK result for the same Intent, and that result is what
        // makes it scan again; without it the deleted file's cell would stay.
        shadowOf(list).receiveResult(opened, Activity.RESULT_OK, null);
        assertTrue(settles(() -> cellOf(list, file) == null));
    }

    /** Share on an opened file: a chooser around ACTION_SEND of the file. */
    static void shareSends(Activity acty, app.widget.movable.Tab share, File file) {
        clickTab(share);

        // The started activity is the chooser, and the send intent it wraps is its EXTRA_INTENT.
        Intent send = shadowOf(acty).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void listsNewestFirstByDayThreeToARowWithThumbnailsAndVideoBadge() throws Exception {
        // Traced through the list: 5 March has four photos and 6 March has a photo and an .mp4.
        // Newest first gives row 0 = 6 March (v6 at 9:00, p6 at 8:00), row 1 = 5 March (p12, p11,
        // p10), and row 2 = p9 with no heading, three rows in all.
        File p9 = photo(at(2024, 3, 5, 9, 0), false);
        File p10 = photo(at(2024, 3, 5, 10, 0), false);
        File p11 = photo(at(2024, 3, 5, 11, 0), true);
        File p12 = photo(at(2024, 3, 5, 12, 0), false);
        File p6 = photo(at(2024, 3, 6, 8, 0), true);
        File v6 = GalleryFiles.file("video_thermal_" + at(2024, 3, 6, 9, 0) + ".mp4");
        // Both extra files get the same bytes as the .mp4 from GalleryFiles.file, so the list
        // leaves them out by name alone.
        GalleryFiles.file("notes.txt");
        GalleryFiles.file("video_thermal_" + at(2024, 3, 6, 10, 0) + ".avi");

        FileListActy acty = startList();

        assertEquals(3, acty.listView.getChildCount());
        View row0 = acty.listView.getChildAt(0);
        View row1 = acty.listView.getChildAt(1);
        View row2 = acty.listView.getChildAt(2);
        assertEquals(View.VISIBLE, row0.findViewById(R.id.lay_head).getVisibility());
        assertEquals("2024-03-06", ((TextView) row0.findViewById(R.id.txt_head)).getText().toString());
        assertEquals(Arrays.asList(v6.getName(), p6.getName()), rowNames(row0));
        assertEquals("2024-03-05", ((TextView) row1.findViewById(R.id.txt_head)).getText().toString());
        assertEquals(Arrays.asList(p12.getName(), p11.getName(), p10.getName()), rowNames(row1));
        // The third row continues 5 March, so its heading is hidden.
        assertEquals(View.GONE, row2.findViewById(R.id.lay_head).getVisibility());
        assertEquals(Arrays.asList(p9.getName()), rowNames(row2));

        // img_type marks only videos. Until select mode, the checkbox keeps its space but stays
        // INVISIBLE, and the bottom bar is hidden.
        assertEquals(View.VISIBLE, cellOf(acty, v6).findViewById(R.id.img_type).getVisibility());
        assertEquals(View.GONE, cellOf(acty, p6).findViewById(R.id.img_type).getVisibility());
        assertEquals(View.INVISIBLE, cellOf(acty, p6).findViewById(R.id.cb).getVisibility());
        assertEquals(View.INVISIBLE, acty.bottomBar.rootView.getVisibility());

        // Glide decodes the photo on its own threads and posts the result to the main thread.
        ImageView thumb = cellOf(acty, p6).findViewById(R.id.img);
        // Up to 100 rounds of 50 ms, about 5 s: the sleep lets Glide's threads finish, and the
        // idle lets their posted result reach the view.
        for (int i = 0; i < 100 && thumb.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(thumb.getDrawable());
        // p6 was written with a green visible-light picture in its trailer while its JPEG is red,
        // so a red centre shows the thumbnail comes from the JPEG itself.
        android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) thumb.getDrawable()).getBitmap();
        int centre = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        assertTrue(android.graphics.Color.red(centre) > 200 && android.graphics.Color.green(centre) < 60);
    }

    @Test
    public void selectModeChecksCellsAndDeleteRemovesThemAfterYes() {
        File a = photo(at(2024, 3, 5, 9, 0), false);
        File b = photo(at(2024, 3, 5, 10, 0), false);
        File c = photo(at(2024, 3, 6, 9, 0), false);
        FileListActy acty = startList();

        // The title's right button switches into select mode: the bottom bar shows, the label
        // changes to the cancel text, and the checkboxes become visible.
        acty.titleBar.rightButton.performClick();
        assertEquals(View.VISIBLE, acty.bottomBar.rootView.getVisibility());
        assertEquals(AppUtils.getString(2, StringKey.photo_listCancel), acty.titleBar.rightButton.getText().toString());
        assertEquals(View.VISIBLE, cellOf(acty, b).findViewById(R.id.cb).getVisibility());
        // In select mode a tap toggles the cell's checkbox and starts nothing, as the null next
        // activity shows.
        cellOf(acty, a).performClick();
        cellOf(acty, c).performClick();
        assertTrue(((CheckBox) cellOf(acty, a).findViewById(R.id.cb)).isChecked());
        assertFalse(((CheckBox) cellOf(acty, b).findViewById(R.id.cb)).isChecked());
        assertNull(shadowOf(acty).getNextStartedActivity());

        // Tab 1 is delete, and it asks through an alert before touching any file.
        clickTab(acty.bottomBar.tabs.get(1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(AppUtils.getString(0, StringKey.com_dialog_Title), shadowOf(dialog).getTitle().toString());
        assertEquals(AppUtils.getString(2, StringKey.photo_dialog_deleteTips), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the delete the list scans again and leaves only b, the 5 March 10:00 photo, in one
        // row; the hidden bottom bar shows select mode was left.
        assertTrue(settles(() -> acty.listView.getChildCount() == 1));

        assertFalse(a.exists());
        assertFalse(c.exists());
        assertTrue(b.exists());
        assertEquals(1, acty.listView.getChildCount());
        assertEquals(Arrays.asList(b.getName()), rowNames(acty.listView.getChildAt(0)));
        assertEquals(View.INVISIBLE, acty.bottomBar.rootView.getVisibility());
    }

    @Test
    public void deleteAnsweredNoKeepsFilesAndSelection() {
        File a = photo(at(2024, 3, 5, 9, 0), false);
        File b = photo(at(2024, 3, 5, 10, 0), false);
        FileListActy acty = startList();
        acty.titleBar.rightButton.performClick();
        cellOf(acty, a).performClick();

        clickTab(acty.bottomBar.tabs.get(1));
        // Answering no deletes nothing and keeps select mode: both 5 March photos still share row
        // 0, and a stays checked as the one entry in selectedFiles.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(a.exists());
        assertTrue(b.exists());
        assertEquals(2, rowNames(acty.listView.getChildAt(0)).size());
        assertTrue(((CheckBox) cellOf(acty, a).findViewById(R.id.cb)).isChecked());
        assertEquals(1, acty.adapter.selectedFiles.size());
    }

    @Test
    public void returningWithOkReloadsWithoutHoldingTheUiThread() throws Exception {
        photo(at(2024, 3, 5, 9, 0), false);
        FileListActy acty = startList();
        // Written after startList, so it only shows once the result makes the list scan again.
        File added = photo(at(2024, 3, 5, 10, 0), false);

        // While another thread holds the UI thread's message queue, the new rows can't be posted;
        // the UI thread must still come back from the result at once.
        MessageQueue queue = Looper.getMainLooper().getQueue();
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch back = new CountDownLatch(1);
        // A one-slot array lets the lambda hand back whether the release came in time.
        boolean[] backInTime = new boolean[1];
        Thread holder = new Thread(() -> {
            synchronized (queue) {
                held.countDown();
                try {
                    // await returns true only if the UI thread reached back.countDown within 10 s
                    // while this thread still held the queue. A UI thread stuck on posting would
                    // leave it false, and the holder would let go only on timeout.
                    backInTime[0] = back.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
            }
        });
        holder.start();
        held.await();
        // Request code FileObj.TYPE_IMG with RESULT_OK is the result that makes the list scan
        // again.
        acty.onActivityResult(FileObj.TYPE_IMG, Activity.RESULT_OK, null);
        back.countDown();
        // Joining means the queue has been let go, so the reload's posted rows can now run.
        holder.join();

        assertTrue(backInTime[0]);
        assertTrue(settles(() -> cellOf(acty, added) != null));
    }

    @Test
    public void shareSendsTheCheckedFilesAsUris() {
        File a = photo(at(2024, 3, 5, 9, 0), false);
        File b = photo(at(2024, 3, 5, 10, 0), false);
        photo(at(2024, 3, 5, 11, 0), false);
        FileListActy acty = startList();
        acty.titleBar.rightButton.performClick();
        // a and b are the oldest two of three, checked in that order, so the expected Uri order a,
        // b matches both the tap order and oldest first.
        cellOf(acty, a).performClick();
        cellOf(acty, b).performClick();

        // Tab 0 is share; two files give ACTION_SEND_MULTIPLE inside a chooser, while the
        // single-file case in shareSends gives ACTION_SEND.
        clickTab(acty.bottomBar.tabs.get(0));

        Intent chooser = shadowOf(acty).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The third photo was never checked, so it is not in EXTRA_STREAM.
        assertEquals(Arrays.asList(Uri.fromFile(a), Uri.fromFile(b)), uris);
    }

    @Test
    public void fileNamesGiveTimeIndexAndDay() {
        // The time is one minute before midnight, so the date and time checks depend on formatDate
        // and formatTime using the same zone as at().
        long t = at(2024, 3, 5, 23, 59);
        // parseCreateTime returns the millisecond text after img_thermal_ and before the _index or
        // the extension. parseFileIndex gives the number after it, or 0 when there is none. A name
        // without the pattern gives an empty time, which formatDate turns into an empty string.
        assertEquals("" + t, FileListActy.parseCreateTime("img_thermal_" + t + "_2.jpg"));
        assertEquals(2, FileListActy.parseFileIndex("img_thermal_" + t + "_2.jpg"));
        assertEquals(0, FileListActy.parseFileIndex("img_thermal_" + t + ".jpg"));
        assertEquals("", FileListActy.parseCreateTime("snapshot.jpg"));
        assertEquals("2024-03-05", FileListActy.formatDate("" + t));
        assertEquals("23:59:00", FileListActy.formatTime("" + t));
        assertEquals("", FileListActy.formatDate(""));
    }
}
