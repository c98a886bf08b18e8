/*
 * Lets the user browse external storage and pick one file. A tap on a folder lists that folder,
 * and a tap on a file hands its absolute path to JSCallBackUtils under "chooseFile" and closes the
 * screen. mPath holds the folder being shown and mRootPath the top of the walk; Back and the
 * ll_back row step mPath up one level until it equals the root, then close. Each listing is read,
 * sorted and filtered on a new thread, and is applied on the UI thread only if mPath still names
 * that folder. The first listing starts in onCreate when storage permissions are already held,
 * otherwise after the permission result arrives.
 */
package com.hp177.uniplugin_file;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.hp177.uniplugin_file.adapter.FileAdapter;
import com.hp177.uniplugin_file.utils.JSCallBackUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class ShowFileActivity extends Activity {
    private LinearLayout mLlBack;
    public static String SelPath = "";
    private Toolbar mToolbar;
    private ListView listView1;
    private static final String TAG = "ShowFileActivity";
    private FileAdapter fileAdapter;
    /**
     * Last list given to the adapter; each applied listing replaces it whole, and it is never
     * edited in place.
     */
    private ArrayList<File> data = new ArrayList<>();
    /**
     * Folder currently requested; it is set before each load so the UI-thread check in
     * loadDataFromPath can drop out-of-date listings.
     */
    private String mPath = "";
    /**
     * Floor for upward navigation: Back at this path closes the screen instead of going up.
     */
    private String mRootPath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filesel);
        mToolbar = findViewById(R.id.toolBar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLlBack = findViewById(R.id.ll_back);
        // Hidden at first because browsing starts at the root; loadDataFromPath shows it only
        // below the root.
        mLlBack.setVisibility(View.GONE);
        mLlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBackFile(null);
            }
        });

        listView1 = findViewById(R.id.listView1);
        // Both start at the external storage root, so the first listing shows that root and the
        // back row stays hidden.
        mPath = Environment.getExternalStorageDirectory().getPath();
        mRootPath = Environment.getExternalStorageDirectory().getPath();

        // Starts empty, so rows appear only once the first listing reaches the UI thread.
        fileAdapter = new FileAdapter(ShowFileActivity.this, new ArrayList<File>());
        listView1.setAdapter(fileAdapter);
        fileAdapter.notifyDataSetChanged();
        fileAdapter.setOnItemClick(new FileAdapter.setOnItemClick() {
            @Override
            public void onClick(int position) {
                // -1 closes the screen; any other position indexes the adapter's current list,
                // which is the last listing applied.
                if (position == -1) {
                    finish();
                } else {
                    File file = fileAdapter.getData().get(position);
                    if (file.isDirectory()) {
                        // mPath is set before loading, so an earlier, slower listing that finishes
                        // later fails the mPath check and is discarded.
                        mPath = fileAdapter.getData().get(position).getAbsolutePath();
                        loadDataFromPath(mPath);
                    }else{

                        // A file ends the pick: its absolute path goes to JSCallBackUtils as
                        // "chooseFile" and the screen closes.
                        JSCallBackUtils.invoke("chooseFile", file.getAbsolutePath());
                        finish();
                    }
                }
            }
        });

        // When permission has to be requested this returns false, and the first listing waits for
        // onRequestPermissionsResult.
        if (isStoragePermissionGranted()) {
            initData();
        }
    }
    /**
     * Closes the screen outright, unlike doBackFile, which first walks up one folder.
     */
    public void doBack(View v) {
        Log.d(TAG, "call---> doBack...");
        finish();
    }

    @Override
    public void onBackPressed() {
        doBackFile(null);
    }

    /**
     * Steps up by cutting mPath at its last slash. For example, with a root of /storage/emulated/0
     * and mPath /storage/emulated/0/Download, the cut gives /storage/emulated/0 and lists it; the
     * next call sees mPath equal to the root and finishes. A path with no slash also finishes.
     */
    public void doBackFile(View v) {
        int curPos = mPath.lastIndexOf("/");
        if (curPos >= 0) {
            if (mPath.equals(mRootPath)) {
                finish();
            } else {
                mPath = mPath.substring(0, curPos);
                loadDataFromPath(mPath);
            }
        } else {
            finish();
        }
    }

    private void initData() {
        loadDataFromPath(mPath);
    }

    private void loadDataFromPath(final String filePath) {
        // Filled only by the worker thread, then handed to the UI thread once complete.
        final ArrayList<File> list = new ArrayList<>();
        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();

                // listFiles returns null when the path is not a readable folder; the empty array
                // then gives an empty listing rather than a crash.
                File[] files = new File(filePath).listFiles();
                if (files == null) {
                    files = new File[0];
                }
                Log.e("fileSize", " list files " + filePath);
                // Directories first, then by name
                Arrays.sort(files, 0, files.length, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        // Names compare by character code, so uppercase names sort ahead of
                        // lowercase ones: "Zeta" comes before "alpha".
                        if (o1.isDirectory() && o2.isFile()) {
                            return -1;
                        } else if (o1.isFile() && o2.isDirectory()) {
                            return 1;
                        } else {
                            return o1.getName().compareTo(o2.getName());

                        }

                    }
                });
                for (File f : files) {
                    Log.d("fileSize", "name:" + f.getName());
                    // Names starting with a dot are dropped after sorting, so hidden entries never
                    // reach the adapter.
                    if (!f.getName().startsWith(".")) {
                        list.add(f);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A listing that a later tap or Back has replaced is dropped.
                        if (!filePath.equals(mPath)) {
                            return;
                        }
                        if (filePath.equals(mRootPath)) {
                            mLlBack.setVisibility(View.GONE);
                        } else {
                            mLlBack.setVisibility(View.VISIBLE);
                        }

                        // The list swap and the notify both run on the UI thread, so the ListView
                        // never sees its data change from the worker thread.
                        data = list;
                        fileAdapter.setData(data);
                        fileAdapter.notifyDataSetChanged();


                    }
                });
            }
        };
        t.start();
    }

    public boolean isStoragePermissionGranted() {
        // Below Android 6.0 storage permissions are granted at install time, so no runtime check
        // is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context context = getApplicationContext();
            int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
            int permissionCheck2 = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Read and write must both be held; if either is missing, both are requested with
            // request code 1 and false is returned so the caller skips loading.
            if (permissionCheck == PackageManager.PERMISSION_GRANTED && permissionCheck2 == PackageManager.PERMISSION_GRANTED) {
                Log.v("juno", "Permission is granted");
                return true;
            } else {
                Log.v("juno", "Permission is revoked");
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else {
            Log.v("juno", "Permission is granted");
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty results when the request was interrupted
        if (permissions.length < 2 || grantResults.length < 2) {
            return;
        }
        Log.v("juno", "onRequestPermissionsResult requestCode ： " + requestCode + " Permission: " + permissions[0] + " was " + grantResults[0] +" Permission: " + permissions[1] + " was " + grantResults[1]);
        // Listing starts when the first requested permission, read access, is granted; the write
        // result does not affect it.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initData();
        }
    }
}
