package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the uni-app host SDK's handler of WeChat's payment result, which no registry
 * serves. WeChat Pay is not rebuilt: the entry answers unpaid (RESULT_CANCELED) and closes.
 */
public abstract class AbsWXPayCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
