/*
 * Stands in for the Umeng feedback SDK's conversation (com.umeng.fb.a, obfuscated).
 * There is no feedback server: the conversation is kept on the device
 * (SharedPreferences). addUserReply adds the user's message to the list; a(listener) syncs:
 * it marks the waiting messages as sent and tells the listener, on the main thread, which
 * were sent (onSendUserReply) and that no developer reply came (onReceiveDevReply, empty).
 */
package com.umeng.fb.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class a_2 {

    public interface SyncListener {
        void onReceiveDevReply(List<Reply> replies);

        void onSendUserReply(List<Reply> replies);
    }

    public static class Reply {
        public static final String TYPE_USER_REPLY = "user_reply";
        public static final String TYPE_DEV_REPLY = "dev_reply";

        public final String content;
        public final String type;
        public final long created_at;
        boolean sent;

        Reply(String content, String type, long createdAt, boolean sent) {
            this.content = content;
            this.type = type;
            this.created_at = createdAt;
            this.sent = sent;
        }
    }

    private static a_2 instance;

    private final SharedPreferences prefs;
    private final List<Reply> replies = new ArrayList<Reply>();

    private a_2(SharedPreferences prefs) {
        this.prefs = prefs;
        try {
            JSONArray stored = new JSONArray(prefs.getString("replies", "[]"));
            for (int i = 0; i < stored.length(); i++) {
                JSONObject o = stored.getJSONObject(i);
                replies.add(new Reply(o.getString("content"), o.getString("type"), o.getLong("created_at"),
                        o.getBoolean("sent")));
            }
        } catch (JSONException e) {
            replies.clear();
        }
    }

    public static synchronized a_2 get(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
        if (instance == null || instance.prefs != prefs) {
            instance = new a_2(prefs);
        }
        return instance;
    }

    /** The conversation, oldest first. */
    public List<Reply> getReplyList() {
        return replies;
    }

    public void addUserReply(String content) {
        replies.add(new Reply(content, Reply.TYPE_USER_REPLY, System.currentTimeMillis(), false));
        save();
    }

    public void a(final SyncListener listener) {
        final List<Reply> sent = new ArrayList<Reply>();
        for (Reply reply : replies) {
            if (!reply.sent) {
                reply.sent = true;
                sent.add(reply);
            }
        }
        save();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onReceiveDevReply(new ArrayList<Reply>());
                listener.onSendUserReply(sent);
            }
        });
    }

    private void save() {
        JSONArray stored = new JSONArray();
        try {
            for (Reply reply : replies) {
                stored.put(new JSONObject().put("content", reply.content).put("type", reply.type)
                        .put("created_at", reply.created_at).put("sent", reply.sent));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs.edit().putString("replies", stored.toString()).apply();
    }
}
