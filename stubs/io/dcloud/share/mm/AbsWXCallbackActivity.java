package io.dcloud.share.mm;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the uni-app host SDK's handler of WeChat's share and sign-in results, which no
 * registry serves. WeChat's share and sign-in are not rebuilt: the entry closes at once.
 */
public abstract class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
