/*
 * Payment-callback entry activity with no members of its own; all of its behaviour comes from
 * AbsWXPayCallbackActivity.
 */
package com.hp177.app.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {

}
