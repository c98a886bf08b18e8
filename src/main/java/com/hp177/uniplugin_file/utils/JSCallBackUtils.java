/*
 * Keeps JS callbacks in one static map keyed by string id, shared across the process, so one
 * component can register a callback and another can fire it later by id. Entries stay until del or
 * clearAll removes them, because invoke does not remove them.
 */
package com.hp177.uniplugin_file.utils;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.HashMap;
import java.util.Map;

public class JSCallBackUtils {
    public static Map<String, UniJSCallback> uniJSCallbackMap = new HashMap<>();

    public static void addCallBack(String id, UniJSCallback uniJSCallback){
        // Both branches put, so a repeated id simply replaces the older callback.
        if(!uniJSCallbackMap.containsKey(id)){
            uniJSCallbackMap.put(id, uniJSCallback);
        }else{
            uniJSCallbackMap.put(id, uniJSCallback);
        }
    }

    public static UniJSCallback get(String id){
        return uniJSCallbackMap.get(id);
    }

    public static void clearAll(){
        uniJSCallbackMap.clear();
    }

    public static void del(String id){
        uniJSCallbackMap.remove(id);
    }

    /**
     * An unknown id does nothing. A known id receives {code: 1, data: fastjson toJSON(data)}; for
     * example, passing a List yields code 1 with the list as a JSON array.
     */
    public static void invoke(String id, Object data){
        UniJSCallback uniJSCallback = get(id);
        if(uniJSCallback != null) {
            JSONObject result = new JSONObject();
            result.put("code", 1);
            result.put("data", JSONObject.toJSON(data));
            uniJSCallback.invoke(result);
        }
    }
}
