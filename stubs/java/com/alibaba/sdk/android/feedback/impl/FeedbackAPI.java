/*
 * Stands in for the Alibaba feedback SDK (com.alibaba.sdk.android.feedback.impl) FeedbackAPI: there
 * is no feedback service, so its page is the app's own feedback conversation, FeedBackActivity,
 * whose messages the Umeng feedback replacement keeps on the device. init keeps the application
 * that opens it; the app key is not used.
 */
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.Intent;

import cn.lorvaria.minecraftchina.FeedBackActivity;

public class FeedbackAPI {

    private static Application application;

    private FeedbackAPI() {
    }

    public static void init(Application application, String appKey) {
        FeedbackAPI.application = application;
    }

    public static void openFeedbackActivity() {
        application.startActivity(new Intent(application, FeedBackActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
