/*
 * Drives the app end to end under Robolectric: each test writes small files onto emulated external
 * storage, taps Scan on the start screen, builds the list screen from the intent it starts, then
 * taps cells and buttons and checks grids, toasts, files and broadcasts. scan() must run before
 * openFolder(), which pauses the controller scan() stores. Tests also read the app's static state:
 * image_Scanner.folderImage, photos_List_Activity.image_path and start_image_Scan.RESTORE_DIR.
 */
package com.Brimeria.brothersaccount_imagerecovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Brimeria.brothersaccount_imagerecovery.Activities.start_image_Scan;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
// Instrumenting the app's code makes its System.currentTimeMillis() stand still, so every copy of
// a restore is made in the same millisecond.
@Config(instrumentedPackages = "com.Brimeria")
public class ImageRecoveryTest {
    /**
     * The list screen of the latest scan(); openFolder pauses it and a test later resumes it to
     * check the list after leaving the folder.
     */
    private ActivityController<photos_List_Activity> listController;

    /**
     * Writes a file whose content is its own name, so restore() can tell copies apart by content
     * whatever they are named.
     */
    private static File image(String folder, String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), name.getBytes());
        return file;
    }

    /**
     * Polls up to 1000 times, 10 ms apart (about 10 s), idling the main looper between checks so
     * posted results arrive; fails with "timed out".
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1000);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Idles the main looper so work the click posted has run before the caller asserts.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, so position
     * must be one the grid shows or this throws NullPointerException.
     */
    private static View cell(Activity activity, int position, int id) {
        RecyclerView grid = activity.findViewById(R.id.recyclerview);
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static int gridSize(Activity activity) {
        return ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter().getItemCount();
    }

    /**
     * Both INVISIBLE and GONE count as not shown.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Launches the start screen, taps Scan and opens the list screen that the scan starts. */
    private photos_List_Activity scan() throws Exception {
        // setup() runs onCreate, which also sets start_image_Scan.RESTORE_DIR that restore()
        // reads.
        final start_image_Scan start = Robolectric.buildActivity(start_image_Scan.class).setup().get();
        click(start.findViewById(R.id.scan_btn));
        // One-slot array so the lambda, limited to effectively final locals, can hand the intent
        // back.
        final Intent[] next = new Intent[1];
        // The list screen may be started after the click returns, so this polls for it.
        waitFor(() -> (next[0] = shadowOf(start).getNextStartedActivity()) != null);
        // Building from the recorded intent passes its extras, such as "size", on to the list
        // screen.
        listController = Robolectric.buildActivity(photos_List_Activity.class, next[0]).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return listController.get();
    }

    private photos_FolderActivity openFolder(photos_List_Activity list, int position) {
        click(cell(list, position, R.id.image));
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(photos_FolderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(position, intent.getIntExtra("position", -1));
        // Moves the list screen to paused, as when the folder screen covers it, so a later resume
        // is a real return.
        listController.pause();
        photos_FolderActivity folder = Robolectric.buildActivity(photos_FolderActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return folder;
    }

    /** Clicks Restore, waits for its toast and takes the restored files' contents, sorted. */
    private static List<String> restore(Activity activity) throws Exception {
        // Taken before the click so the wait ends on this restore's toast and not on one shown
        // earlier.
        final int toasts = ShadowToast.shownToastCount();
        click(activity.findViewById(R.id.restore_btn));
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        List<String> contents = new ArrayList<>();
        // Each copy is deleted after reading, so a second restore() in the same test sees only its
        // own copies.
        for (File file : new File(start_image_Scan.RESTORE_DIR).listFiles()) {
            contents.add(new String(Files.readAllBytes(file.toPath())));
            file.delete();
        }
        Collections.sort(contents);
        return contents;
    }

    private static String count(Activity activity, int position) {
        return ((TextView) cell(activity, position, R.id.folder_count)).getText().toString();
    }

    @Test
    public void scanFindsOnlyImagesInHiddenFolders() throws Exception {
        File a = image(".hidden", "a.jpg");
        File b = image(".hidden", "b.png");
        image(".hidden", "notes.txt");
        image("Pictures", "c.jpg");
        photos_List_Activity list = scan();
        // Four files, but notes.txt is no image and c.jpg is not in a dot folder: 2 images in 1
        // folder, keyed by the folder's path.
        assertEquals(2, list.getIntent().getIntExtra("size", 0));
        assertEquals(1, image_Scanner.folderImage.size());
        assertEquals(new HashSet<>(Arrays.asList(a.getAbsolutePath(), b.getAbsolutePath())),
                new HashSet<>(image_Scanner.folderImage.get(a.getParent())));
        assertEquals("2 Picture", count(list, 0));
    }

    @Test
    public void convertStorageUsesEachUnit() {
        // 1536 bytes is 1.5 × 1024, shown as "1.5 KB"; the expected texts show MB with no decimal
        // and GB with one.
        assertEquals("512 B", image_Scanner.convertStorage(512));
        assertEquals("1.5 KB", image_Scanner.convertStorage(1536));
        assertEquals("150 MB", image_Scanner.convertStorage(150L * 1024 * 1024));
        assertEquals("2.0 GB", image_Scanner.convertStorage(2L * 1024 * 1024 * 1024));
    }

    @Test
    public void folderListShowsLargestFirstAndSelectsAll() throws Exception {
        image(".small", "a.jpg");
        image(".big", "a.jpg");
        image(".big", "b.jpg");
        image(".big", "c.jpg");
        photos_List_Activity list = scan();
        // Two dot folders give two cells; .big with 3 images comes first, .small with 1 second.
        assertEquals(2, gridSize(list));
        assertEquals("3 Picture", count(list, 0));
        assertEquals("1 Picture", count(list, 1));
        // btn_layout stays hidden while nothing is selected and follows Select all and Deselect
        // all.
        assertFalse(shown(list, R.id.btn_layout));
        click(list.findViewById(R.id.select_all_btn));
        assertTrue(shown(list, R.id.btn_layout));
        assertEquals(View.VISIBLE, cell(list, 1, R.id.check_img).getVisibility());
        click(list.findViewById(R.id.deselect_all_btn));
        assertFalse(shown(list, R.id.btn_layout));
        assertEquals(View.GONE, cell(list, 1, R.id.check_img).getVisibility());
    }

    @Test
    public void deleteAllRemovesEveryListedImage() throws Exception {
        File a = image(".one", "a.jpg");
        File b = image(".two", "b.jpg");
        photos_List_Activity list = scan();
        click(list.findViewById(R.id.select_all_btn));
        click(list.findViewById(R.id.delete_btn));
        // Both folders' images go at once: the toast counts 2 and the grid empties.
        assertFalse(a.exists() || b.exists());
        assertEquals("2 file(s) deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, gridSize(list));
    }

    @Test
    public void restoreAllCopiesEachImageAndCountsFailures() throws Exception {
        image(".h", "a.jpg");
        image(".h", "b.jpg");
        image(".h", "c.jpg");
        File d = image(".h", "d.jpg");
        photos_List_Activity list = scan();
        // d.jpg is removed after the scan but stays listed, so its copy fails: 3 copies and 1
        // error in the toast.
        d.delete();
        click(list.findViewById(R.id.select_all_btn));
        assertEquals(Arrays.asList("a.jpg", "b.jpg", "c.jpg"), restore(list));
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("Restore 3 file(s)") && toast.endsWith(" 1 error(s)"));
    }

    @Test
    public void scanAgainAfterDeleteAllListsNothing() throws Exception {
        image(".h", "a.jpg");
        photos_List_Activity list = scan();
        click(list.findViewById(R.id.select_all_btn));
        click(list.findViewById(R.id.delete_btn));
        // A second scan after every image is gone must list no folder, though the first scan's
        // results sit in static fields.
        assertEquals(0, gridSize(scan()));
    }

    @Test
    public void folderScreenTogglesSelection() throws Exception {
        image(".h", "a.jpg");
        image(".h", "b.jpg");
        photos_FolderActivity folder = openFolder(scan(), 0);
        // Tapping a cell's image toggles its check mark, and btn_layout shows only while a cell is
        // checked.
        assertEquals(2, gridSize(folder));
        click(cell(folder, 1, R.id.image));
        assertEquals(View.VISIBLE, cell(folder, 1, R.id.check_img).getVisibility());
        assertTrue(shown(folder, R.id.btn_layout));
        click(cell(folder, 1, R.id.image));
        assertEquals(View.GONE, cell(folder, 1, R.id.check_img).getVisibility());
        assertFalse(shown(folder, R.id.btn_layout));
        click(folder.findViewById(R.id.select_all_btn));
        assertEquals(View.VISIBLE, cell(folder, 0, R.id.check_img).getVisibility());
        assertTrue(shown(folder, R.id.btn_layout));
        click(folder.findViewById(R.id.deselect_all_btn));
        assertFalse(shown(folder, R.id.btn_layout));
    }

    @Test
    public void deleteSelectedUpdatesFolderAndList() throws Exception {
        image(".h", "a.jpg");
        image(".h", "b.jpg");
        image(".h", "c.jpg");
        photos_List_Activity list = scan();
        photos_FolderActivity folder = openFolder(list, 0);
        // Entry 1 of folder 0 in image_path is the image at grid position 1, the cell tapped
        // below.
        File b = new File(photos_List_Activity.image_path.get(0).get(1));
        final ArrayList<String> reported = new ArrayList<>();
        // Collects the "Deleted List" extra of each "Deleted Paths" broadcast.
        LocalBroadcastManager.getInstance(folder).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                reported.addAll(intent.getStringArrayListExtra("Deleted List"));
            }
        }, new IntentFilter("Deleted Paths"));
        click(cell(folder, 1, R.id.image));
        click(folder.findViewById(R.id.delete_btn));
        assertFalse(b.exists());
        assertEquals(2, gridSize(folder));
        assertEquals("1 file(s) deleted", ShadowToast.getTextOfLatestToast());
        // The report is expected once back is pressed, so the looper is idled before checking.
        folder.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(b.getAbsolutePath()), reported);
        // Resuming the paused list screen must show folder 0 down from 3 images to 2.
        listController.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 Picture", count(list, 0));
    }

    @Test
    public void restoreSelectedThenDeleteKeepsTheRightImages() throws Exception {
        image(".h", "a.jpg");
        image(".h", "b.jpg");
        image(".h", "c.jpg");
        photos_FolderActivity folder = openFolder(scan(), 0);
        // The test takes image_path order as grid order, so the first two names are positions 0
        // and 1.
        List<String> names = new ArrayList<>();
        for (String path : photos_List_Activity.image_path.get(0)) {
            names.add(new File(path).getName());
        }
        List<String> kept = new ArrayList<>(names.subList(0, 2));
        Collections.sort(kept);
        click(cell(folder, 0, R.id.image));
        click(cell(folder, 1, R.id.image));
        // Restoring the two checked cells copies exactly those two, with no errors.
        assertEquals(kept, restore(folder));
        assertEquals("Restore 2 file(s) to " + start_image_Scan.RESTORE_DIR + "\n    0 error(s)", ShadowToast.getTextOfLatestToast());
        click(cell(folder, 2, R.id.image));
        // After position 2 is deleted, Select all then restore must give the same two, so no
        // selection may point at the deleted entry.
        click(folder.findViewById(R.id.delete_btn));
        click(folder.findViewById(R.id.select_all_btn));
        assertEquals(kept, restore(folder));
    }

    @Test
    public void preferencesReadBackWhatWasSaved() throws Exception {
        Context context = Robolectric.buildActivity(start_image_Scan.class).get();
        // Keys never saved read back as the empty string and 0.
        assertEquals("", photos_ImUtils.getPreferences("name", context));
        assertEquals(0, photos_ImUtils.getPreferencesInt("count", context));
        photos_ImUtils.savePreferences("name", "value", context);
        assertTrue(photos_ImUtils.savePreferencesInt("count", 7, context));
        assertEquals("value", photos_ImUtils.getPreferences("name", context));
        assertEquals(7, photos_ImUtils.getPreferencesInt("count", context));
        HashMap<String, String> map = new HashMap<>();
        map.put("a", "1");
        map.put("b", "2");
        // The map is stored as one JSON string under "map" and read back with getPreferences.
        photos_ImUtils.savePreferenceshash("map", map, context);
        JSONObject saved = new JSONObject(photos_ImUtils.getPreferences("map", context));
        assertEquals("1", saved.getString("a"));
        assertEquals("2", saved.getString("b"));
    }
}
