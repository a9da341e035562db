/*
 * Plain stand-in for the Alibaba feedback SDK (com.alibaba.sdk.android.feedback.impl)
 * FeedbackAPI: there is no feedback service, so opening its page only logs.
 */
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.util.Log;

public class FeedbackAPI {

    private FeedbackAPI() {
    }

    public static void init(Application application, String appKey) {
    }

    public static void openFeedbackActivity() {
        Log.i("FeedbackAPI", "feedback page not available");
    }
}
