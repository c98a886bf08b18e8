/*
 * Exposes one JS-callable method that stores the caller's callback under the key "chooseFile" in
 * the static map of JSCallBackUtils and then starts ShowFileActivity. A later
 * JSCallBackUtils.invoke with that key reaches the stored callback.
 */
package com.hp177.uniplugin_file.uniapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.hp177.uniplugin_file.ShowFileActivity;
import com.hp177.uniplugin_file.utils.JSCallBackUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class FileModule extends UniModule{
    String TAG = "FileModule";

    @UniJSMethod(uiThread = true)
    public void toFilePage(JSONObject options, UniJSCallback uniJSCallback) {
        // The method returns without storing the callback or starting anything when the instance
        // is missing or its context is not an Activity, so the JS side gets no reply in that case.
        if (mUniSDKInstance == null || mUniSDKInstance.getContext() == null || !(mUniSDKInstance.getContext() instanceof Activity)) return;
        // A later call replaces the callback from an earlier one, so only the latest caller is
        // kept.
        JSCallBackUtils.addCallBack("chooseFile", uniJSCallback);
        toFileListPage(mUniSDKInstance.getContext());
    }

    private void toFileListPage(Context context) {
        Intent intent = new Intent(context, ShowFileActivity.class);
        context.startActivity(intent);
    }

}
