/*
 * Runs the file chooser by hand under Robolectric, with no device, and prints what it shows. It
 * points external storage at the dir folder, grants both storage permissions, has FileModule start
 * the chooser from a plain Activity, then builds ShowFileActivity from the intent that was
 * started. For each name in tap it prints the current rows, clicks the matching row, or the back
 * row for "..", and then settles the main looper so the listing thread's result is shown before
 * the next step.
 */
package com.hp177.uniplugin_file;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.hp177.uniplugin_file.adapter.FileAdapter;
import com.hp177.uniplugin_file.uniapp.FileModule;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Paths;

/**
 * The start: does uni-app's part for one page. Run it with
 * mvn -q test -Dtest=FileChooserExample -Ddir=/a/folder -Dtap=name,..,name
 */
@RunWith(RobolectricTestRunner.class)
public class FileChooserExample {
    @Test
    public void run() throws InterruptedException {
        // Without -Ddir the working directory "." becomes the storage root the chooser lists.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("dir", ".")).toAbsolutePath());
        // The user's "Allow" on the storage permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        FileModule module = new FileModule();
        // toFilePage takes its context from mUniSDKInstance, and FileChooserTest shows it starts
        // nothing without an Activity context, so the page must be set first.
        module.mUniSDKInstance = new UniSDKInstance(page);
        module.toFilePage(new JSONObject(), data -> System.out.println("callback: " + data));
        // Robolectric only records started activities, so the chooser is built here from the
        // recorded intent.
        Intent started = shadowOf(page).getNextStartedActivity();
        ShowFileActivity chooser = Robolectric.buildActivity(ShowFileActivity.class, started).setup().get();
        settle();
        ListView list = chooser.findViewById(R.id.listView1);
        // With no -Dtap the split gives one empty name, which is skipped, as are empty names such
        // as the middle one in "a,,b". Once a file is tapped or back is pressed at the root, the
        // chooser is finishing, and every remaining name is skipped.
        for (String name : System.getProperty("tap", "").split(",")) {
            if (name.isEmpty() || chooser.isFinishing()) continue;
            FileAdapter adapter = (FileAdapter) list.getAdapter();
            System.out.println("listing:");
            int position = -1;
            for (int i = 0; i < adapter.getCount(); i++) {
                File file = adapter.getData().get(i);
                System.out.println("  " + (file.isDirectory() ? "folder " : "file   ") + file.getName());
                // position stays -1 when no row has this name.
                if (file.getName().equals(name)) position = i;
            }
            System.out.println("tap " + name);
            if (name.equals("..")) {
                chooser.findViewById(R.id.ll_back).performClick();
            } else if (position < 0) {
                System.out.println("  no such row");
            } else {
                // getView with a null convertView builds a fresh row for the position, and
                // clicking its rel_file child runs the same listener a real tap would.
                adapter.getView(position, null, list).findViewById(R.id.rel_file).performClick();
            }
            settle();
        }
        System.out.println("chooser closed: " + chooser.isFinishing());
    }

    /** Waits for the chooser's listing thread to hand its result to the UI thread, then runs it. */
    private static void settle() throws InterruptedException {
        // The loop waits at most 50 × 20 ms = 1 s while nothing is queued on the main looper, then
        // runs whatever is queued; on timeout idle() simply finds nothing to do.
        for (int i = 0; i < 50 && shadowOf(getMainLooper()).isIdle(); i++) Thread.sleep(20);
        shadowOf(getMainLooper()).idle();
    }
}
