/*
 * Tests the chooser end to end under Robolectric, against a temporary folder that serves as
 * external storage. Each test opens the chooser through FileModule as a page would, reads rows
 * from the ListView's FileAdapter, clicks row views or the back row, and settles the main looper
 * after each step because listings arrive from another thread. Results handed to the page's
 * callback collect in sent. JSCallBackUtils is a static registry, so it is cleared after every
 * test. Further tests check the registry's own rules and that the WeChat entry activities resolve
 * as exported.
 */
package com.hp177.uniplugin_file;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.hp177.uniplugin_file.adapter.FileAdapter;
import com.hp177.uniplugin_file.uniapp.FileModule;
import com.hp177.uniplugin_file.utils.JSCallBackUtils;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {
    /**
     * Kept in this order because the permission request is asserted to ask for exactly this array.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final List<Object> sent = new ArrayList<>();
    /**
     * A method reference, so every object the chooser hands back is appended to sent in call
     * order.
     */
    private final UniJSCallback callback = sent::add;
    private Activity page;

    @Before
    public void setUp() throws Exception {
        File root = tmp.getRoot();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        // Layout: the root holds directories a and b, "a" holds only the directory "in", and "in"
        // is empty, which the navigation tests walk through.
        assertTrue(new File(root, "b").mkdir() && new File(root, "a/in").mkdirs());
        // The directory b and the file B.txt differ only in case, which shows that directories
        // sort ahead of files. ".hidden" shows that names starting with a dot are left out.
        for (String name : new String[]{".hidden", "c.txt", "B.txt"}) assertTrue(new File(root, name).createNewFile());
        page = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The registry is static, so without this a callback stored by one test would still be
        // found by the next.
        JSCallBackUtils.clearAll();
    }

    /** Opens the chooser the way a page does: FileModule starts it, Android creates it. */
    private ShowFileActivity open(boolean granted) throws InterruptedException {
        // When granted is false, nothing is granted and the chooser is left to request the
        // permissions itself.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        FileModule module = new FileModule();
        module.mUniSDKInstance = new UniSDKInstance(page);
        module.toFilePage(new JSONObject(), callback);
        Intent started = shadowOf(page).getNextStartedActivity();
        ShowFileActivity chooser = Robolectric.buildActivity(ShowFileActivity.class, started).setup().get();
        settle();
        return chooser;
    }

    /** Waits for the listing thread to hand its result to the UI thread, then runs it. */
    private static void settle() throws InterruptedException {
        // Waits up to 1 s (50 × 20 ms) for the listing thread to post to the main looper, then
        // runs what was posted.
        for (int i = 0; i < 50 && shadowOf(getMainLooper()).isIdle(); i++) Thread.sleep(20);
        shadowOf(getMainLooper()).idle();
    }

    private static FileAdapter adapter(Activity chooser) {
        return (FileAdapter) ((ListView) chooser.findViewById(R.id.listView1)).getAdapter();
    }

    private static List<String> names(Activity chooser) {
        List<String> names = new ArrayList<>();
        for (File f : adapter(chooser).getData()) names.add(f.getName());
        return names;
    }

    private static View row(Activity chooser, String name) {
        ListView list = chooser.findViewById(R.id.listView1);
        // The name must be among the current rows; otherwise indexOf gives -1 as the position.
        return adapter(chooser).getView(names(chooser).indexOf(name), null, list);
    }

    private static void tap(Activity chooser, String name) throws InterruptedException {
        row(chooser, name).findViewById(R.id.rel_file).performClick();
        settle();
    }

    private static boolean backShown(Activity chooser) {
        return chooser.findViewById(R.id.ll_back).getVisibility() == View.VISIBLE;
    }

    @Test
    public void toFilePageOpensTheChooserAndKeepsTheCallback() throws Exception {
        assertNotNull(open(true));
        // FileModule stores the page's callback under "chooseFile", the id the chooser later
        // reads.
        assertSame(callback, JSCallBackUtils.get("chooseFile"));
    }

    @Test
    public void toFilePageWithoutAnActivityContextDoesNothing() {
        // The first call has no instance at all, and the second has only the application context,
        // not an Activity; neither starts an activity or stores the callback.
        FileModule module = new FileModule();
        module.toFilePage(new JSONObject(), callback);
        module.mUniSDKInstance = new UniSDKInstance(RuntimeEnvironment.getApplication());
        module.toFilePage(new JSONObject(), callback);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(JSCallBackUtils.get("chooseFile"));
    }

    @Test
    public void rootListsDirectoriesFirstByNameWithoutHiddenNames() throws Exception {
        ShowFileActivity chooser = open(true);
        // ".hidden" is missing, and the directories a and b come before the files B.txt and c.txt.
        assertEquals(Arrays.asList("a", "b", "B.txt", "c.txt"), names(chooser));
        assertFalse(backShown(chooser));
        ImageView folder = row(chooser, "a").findViewById(R.id.imageView1);
        ImageView file = row(chooser, "c.txt").findViewById(R.id.imageView1);
        // getCreatedFromResId tells which drawable resource the icon was loaded from, so folders
        // and files are told apart by resource.
        assertEquals(R.drawable.folder, shadowOf(folder.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.file_common, shadowOf(file.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tappingADirectoryListsItWithTheBackRow() throws Exception {
        ShowFileActivity chooser = open(true);
        row(chooser, "a").findViewById(R.id.rel_file).performClick();
        // The rows shown stay as they are until the new listing reaches the UI thread.
        assertEquals(4, adapter(chooser).getCount());
        settle();
        assertEquals(Arrays.asList("in"), names(chooser));
        assertTrue(backShown(chooser));
    }

    @Test
    public void backRowAndBackGoUpOneLevelThenCloseAtTheRoot() throws Exception {
        ShowFileActivity chooser = open(true);
        tap(chooser, "a");
        tap(chooser, "in");
        // "in" is empty, so the list is empty.
        assertEquals(Arrays.asList(), names(chooser));
        // Back is pressed from "in" and the back row is clicked from "a", each going up one level.
        // The second back, at the root, closes the screen instead of listing anything.
        chooser.onBackPressed();
        settle();
        assertEquals(Arrays.asList("in"), names(chooser));
        chooser.findViewById(R.id.ll_back).performClick();
        settle();
        assertEquals(Arrays.asList("a", "b", "B.txt", "c.txt"), names(chooser));
        assertFalse(backShown(chooser));
        assertFalse(chooser.isFinishing());
        chooser.onBackPressed();
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void tappingAFileSendsItsPathAndCloses() throws Exception {
        ShowFileActivity chooser = open(true);
        tap(chooser, "c.txt");
        String path = new File(tmp.getRoot(), "c.txt").getAbsolutePath();
        assertEquals(1, sent.size());
        // The payload is JSON holding code 1 and, as data, the absolute path of the tapped file.
        assertEquals("{\"code\":1,\"data\":\"" + path + "\"}", sent.get(0).toString());
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void tappingAFileWithNoStoredCallbackSendsNothing() throws Exception {
        ShowFileActivity chooser = open(true);
        // With the stored callback removed, a tap on a file still closes the screen but hands
        // nothing back.
        JSCallBackUtils.del("chooseFile");
        tap(chooser, "c.txt");
        assertTrue(sent.isEmpty());
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void toolbarNavigationClosesTheScreen() throws Exception {
        ShowFileActivity chooser = open(true);
        ViewGroup toolbar = chooser.findViewById(R.id.toolBar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toolbar's navigation button is its only ImageButton child, so clicking every
            // ImageButton presses it.
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void withoutPermissionBothAreRequestedAndListingWaitsForRead() throws Exception {
        ShowFileActivity chooser = open(false);
        PermissionsRequest request = shadowOf(chooser).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        // Nothing is listed while the request is pending.
        assertEquals(0, adapter(chooser).getCount());
        // First an empty result, then read denied with write granted. Neither produces a listing,
        // so the check at the next count covers both.
        chooser.onRequestPermissionsResult(1, new String[0], new int[0]);
        settle();
        chooser.onRequestPermissionsResult(1, STORAGE, new int[]{PERMISSION_DENIED, PERMISSION_GRANTED});
        settle();
        assertEquals(0, adapter(chooser).getCount());
        // Read granted with write denied is enough to list, so the listing depends only on the
        // first result, the read permission.
        chooser.onRequestPermissionsResult(1, STORAGE, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        settle();
        assertEquals(Arrays.asList("a", "b", "B.txt", "c.txt"), names(chooser));
    }

    @Test
    public void callbacksAreKeptOnePerIdNewestWins() {
        List<Object> older = new ArrayList<>();
        // A second addCallBack under the same id replaces the first, so only the newer callback
        // receives "p".
        JSCallBackUtils.addCallBack("id", older::add);
        JSCallBackUtils.addCallBack("id", callback);
        JSCallBackUtils.invoke("id", "p");
        assertTrue(older.isEmpty());
        // invoke wraps the raw data as {"code":1,"data":...}, the same shape the file tap sends.
        assertEquals("{\"code\":1,\"data\":\"p\"}", sent.get(0).toString());
        JSCallBackUtils.del("id");
        // After del, invoke finds no callback and sends nothing, so sent keeps its single entry.
        JSCallBackUtils.invoke("id", "q");
        assertEquals(1, sent.size());
        JSCallBackUtils.addCallBack("id", callback);
        JSCallBackUtils.clearAll();
        assertNull(JSCallBackUtils.get("id"));
    }

    @Test
    public void weChatEntriesResolveExportedInTheAppPackage() {
        for (String name : new String[]{"WXEntryActivity", "WXPayEntryActivity"}) {
            // Each entry is resolved by class name in the com.hp177.app package, so the test fails
            // unless the manifest declares both activities and marks them exported.
            Intent intent = new Intent().setClassName("com.hp177.app", "com.hp177.app.wxapi." + name);
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
            assertTrue(info.exported);
        }
    }
}
