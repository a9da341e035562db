/*
 * Stands in for the Changyan comment SDK (com.sohu.cyan.android.sdk) CyanSdk. Instead of the
 * comment service it keeps the comments on the device, in SharedPreferences: loadTopic gives
 * each topic source id (the article aid) a topic id and returns its comments, submitComment
 * adds one to a topic. Answers are posted to the main thread.
 */
package com.sohu.cyan.android.sdk.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CyanSdk {

    private static CyanSdk instance;

    private final SharedPreferences prefs;

    private CyanSdk(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("cyan_sdk", Context.MODE_PRIVATE);
    }

    public static synchronized CyanSdk getInstance(Context context) {
        if (instance == null || instance.prefs != context.getApplicationContext()
                .getSharedPreferences("cyan_sdk", Context.MODE_PRIVATE)) {
            instance = new CyanSdk(context);
        }
        return instance;
    }

    /**
     * Returns the topic of topicSourceId (created on first use) with its newest pageSize
     * comments. The url, title, category, order and nesting arguments only describe the page.
     */
    public void loadTopic(String topicSourceId, String topicUrl, String topicTitle, String categoryId,
            int pageSize, int hotSize, String orderBy, String style, int depth, int subSize,
            final CyanRequestListener<TopicLoadResp> listener) {
        final TopicLoadResp resp = new TopicLoadResp();
        synchronized (this) {
            String key = "topic_" + topicSourceId;
            long topicId = prefs.getLong(key, 0);
            if (topicId == 0) {
                topicId = prefs.getLong("last_topic_id", 0) + 1;
                prefs.edit().putLong("last_topic_id", topicId).putLong(key, topicId).commit();
            }
            resp.topic_id = topicId;
            JSONArray stored = comments(topicId);
            resp.cmt_sum = stored.length();
            for (int i = stored.length() - 1; i >= 0 && resp.comments.size() < pageSize; i--) {
                JSONObject o = stored.optJSONObject(i);
                Comment comment = new Comment();
                comment.comment_id = o.optLong("comment_id");
                comment.content = o.optString("content");
                comment.create_time = o.optLong("create_time");
                resp.comments.add(comment);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestSucceeded(resp);
            }
        });
    }

    /**
     * Adds content as a comment of topicId. A topic id that loadTopic never gave out fails.
     */
    public void submitComment(long topicId, String content, long replyId, String attachment, int fromType,
            float score, String metadata, final CyanRequestListener<SubmitResp> listener) throws CyanException {
        final SubmitResp resp = new SubmitResp();
        synchronized (this) {
            if (topicId <= 0 || topicId > prefs.getLong("last_topic_id", 0)) {
                final CyanException error = new CyanException("topic " + topicId + " does not exist");
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFailed(error);
                    }
                });
                return;
            }
            resp.id = prefs.getLong("last_comment_id", 0) + 1;
            JSONArray stored = comments(topicId);
            try {
                stored.put(new JSONObject()
                        .put("comment_id", resp.id)
                        .put("content", content)
                        .put("create_time", System.currentTimeMillis()));
            } catch (JSONException e) {
                throw new CyanException(e.getMessage());
            }
            prefs.edit().putLong("last_comment_id", resp.id)
                    .putString("comments_" + topicId, stored.toString()).commit();
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestSucceeded(resp);
            }
        });
    }

    private JSONArray comments(long topicId) {
        try {
            return new JSONArray(prefs.getString("comments_" + topicId, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
