/*
 * Entry activity with no members of its own; all of its behaviour comes from
 * AbsWXCallbackActivity.
 */
package com.hp177.app.wxapi;

import io.dcloud.share.mm.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {

}
