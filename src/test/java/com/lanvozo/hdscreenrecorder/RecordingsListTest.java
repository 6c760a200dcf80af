/*
 * Drives the main screen's recordings list under Robolectric. Each test writes files into the data
 * folder named by the saved settings and registers their durations with the shadow media
 * retriever. It then starts MainActivity through TestApp and inspects or clicks the rows the
 * adapter builds. setUp resets TestApp and binds the service before every test, and tearDown
 * destroys it, so files and state from one test do not carry into the next; the helpers rely on
 * setUp having run first.
 */
package com.lanvozo.hdscreenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanvozo.hdscreenrecorder.activity.MainActivity;
import com.lanvozo.hdscreenrecorder.application.CustomApplication;
import com.lanvozo.hdscreenrecorder.model.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Jobs 1-5: start, list, play, share and delete recordings from the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingsListTest {
    /**
     * Two start times in epoch milliseconds; the list shows them through the "dd/MM/yyyy HH:mm"
     * pattern and orders NEWER before OLDER.
     */
    private static final long OLDER = 1500000000000L;
    private static final long NEWER = 1600000000000L;

    @Before
    public void setUp() {
        TestApp.reset();
        TestApp.bindService();
    }

    @After
    public void tearDown() {
        TestApp.destroy(true);
    }

    /**
     * Writes a recording of the given size into the data folder, with its duration known to the
     * media retriever.
     */
    static File recording(long startTime, int bytes, String durationMs) throws Exception {
        // The name pattern the list accepts: the "vdgrecord_" prefix, the start time in
        // milliseconds, then ".mp4".
        return recording("vdgrecord_" + startTime + ".mp4", bytes, durationMs);
    }

    private static File recording(String name, int bytes, String durationMs) throws Exception {
        // Resolves the folder from the saved settings at call time, so the file lands wherever the
        // list will look.
        File file = new File(Settings.getSetting(TestApp.app()).getDataFolderPath(), name);
        FileOutputStream out = new FileOutputStream(file);
        // Only the byte count matters here; the contents are zeros and the size column is computed
        // from the length.
        out.write(new byte[bytes]);
        out.close();
        // No duration can be read from zero bytes, so it is registered for this exact path; a file
        // created any other way has none.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        return file;
    }

    private static String text(View row, int id) {
        // Reads the text of a child view by id; throws ClassCastException if that id is not a
        // TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void appStartsOnTheRecordingsList() throws Exception {
        MainActivity main = TestApp.start(MainActivity.class, null);

        // The real display size is expected to be the first entry of the resolution list the app
        // builds at start.
        Point screen = new Point();
        ((WindowManager) main.getSystemService(WindowManager.class)).getDefaultDisplay().getRealSize(screen);
        assertEquals(screen, CustomApplication.mListResolution.get(0));
        assertEquals(60, CustomApplication.mMaxFPS);
        assertNotNull(main.mService);
        assertEquals(0, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        // No files were written, so the loaded list must be empty.
        assertEquals(0, TestApp.loadedList(main).getCount());
    }

    @Test
    public void listsRecordingsNewestFirstWithDateSizeAndDuration() throws Exception {
        recording(OLDER, 1500000, "65000");
        recording(NEWER, 2000000, "3725000");
        // This file lies in the same folder and is an .mp4, but it lacks the prefix, so it must
        // not be counted.
        File other = new File(Settings.getSetting(TestApp.app()).getDataFolderPath(), "notes_1.mp4");
        assertTrue(other.createNewFile());

        ListView list = TestApp.loadedList(TestApp.start(MainActivity.class, null));

        // Two rows, not three: the file without the prefix is left out.
        assertEquals(2, list.getCount());
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(format.format(new Date(NEWER)), text(first, R.id.txvName));
        // Sizes are shown in millions of bytes: 2000000 gives "2 MB" and 1500000 gives "1.5 MB",
        // whereas dividing by 1048576 would give about 1.91 and 1.43.
        assertEquals("2 MB", text(first, R.id.txv_size));
        // 3725000 ms is 3725 s, that is 1 h, 2 min and 5 s, so an hour field appears; the 65000 ms
        // row below is 65 s and shows "01:05" without one.
        assertEquals("1:02:05", text(first, R.id.txv_duration));
        View second = list.getAdapter().getView(1, null, list);
        assertEquals(format.format(new Date(OLDER)), text(second, R.id.txvName));
        assertEquals("1.5 MB", text(second, R.id.txv_size));
        assertEquals("01:05", text(second, R.id.txv_duration));
    }

    @Test
    public void namesWithATailAfterTheTimeAreListedAndOthersSkipped() throws Exception {
        // A suffix after the start time, as a copy gets, still parses, while a name with no number
        // after the prefix is skipped; only the first of these two files makes a row.
        recording("vdgrecord_" + OLDER + " (1).mp4", 10, "1000");
        recording("vdgrecord_copy.mp4", 10, "1000");

        ListView list = TestApp.loadedList(TestApp.start(MainActivity.class, null));

        assertEquals(1, list.getCount());
        assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(OLDER)),
                text(list.getAdapter().getView(0, null, list), R.id.txvName));
    }

    @Test
    public void tappingARowPlaysItsFile() throws Exception {
        File file = recording(NEWER, 10, "1000");
        MainActivity main = TestApp.start(MainActivity.class, null);
        ListView list = TestApp.loadedList(main);

        // Clicks position 0, the newest and only row; the view passed in is a freshly built row,
        // not the list's own child.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(Uri.parse("file://" + file.getPath()), play.getData());
    }

    @Test
    public void sharingAFileInTheFilesDirGoesThroughTheProvider() throws Exception {
        // The file is created empty and then overwritten so the provider read below has known
        // bytes; the duration registered on the path still applies.
        File file = recording(NEWER, 0, "1000");
        FileOutputStream out = new FileOutputStream(file);
        out.write("frames".getBytes("UTF-8"));
        out.close();
        MainActivity main = TestApp.start(MainActivity.class, null);
        ListView list = TestApp.loadedList(main);

        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_share).performClick();

        // The started intent wraps the send intent in EXTRA_INTENT, the way a chooser does, so the
        // assertions look inside it.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority is the app's provider and the URI path is the file name alone.
        assertEquals("content://com.lanvozo.hdscreenrecorder.provider/" + file.getName(), uri.toString());
        InputStream in = main.getContentResolver().openInputStream(uri);
        byte[] read = new byte[16];
        // Opening the URI through the resolver must return the same six bytes, proving the
        // provider maps the name back to this file; a 16-byte buffer is enough for one read.
        assertEquals("frames", new String(read, 0, in.read(read), "UTF-8"));
        in.close();
    }

    @Test
    public void sharingAFileOutsideTheFilesDirSendsItsFileUri() throws Exception {
        // Marks external storage mounted before the file is written, which places the data folder
        // outside getFilesDir, as the next assertion checks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = recording(NEWER, 10, "1000");
        assertFalse(file.getPath().startsWith(TestApp.app().getFilesDir().getPath()));
        MainActivity main = TestApp.start(MainActivity.class, null);
        ListView list = TestApp.loadedList(main);

        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_share).performClick();

        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        // Outside the files dir no provider URI is made; the stream is the plain file URI.
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deletingAsksThenRemovesTheFileAndTheRow() throws Exception {
        File file = recording(NEWER, 10, "1000");
        recording(OLDER, 10, "1000");
        MainActivity main = TestApp.start(MainActivity.class, null);
        ListView list = TestApp.loadedList(main);

        // Delete on the first row, the newer file, must first show a confirm dialog and leave the
        // file in place.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_delete).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(file.exists());
        // Only the positive button deletes; afterwards the same ListView holds one row and a
        // success toast is shown.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        assertFalse(file.exists());
        assertEquals(1, list.getCount());
        assertEquals(main.getString(R.string.deleted_record_succeed), ShadowToast.getTextOfLatestToast());
    }
}
