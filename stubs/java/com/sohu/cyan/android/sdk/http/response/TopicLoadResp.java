/*
 * Stands in for the Changyan comment SDK (com.sohu.cyan.android.sdk) TopicLoadResp: a topic's
 * id, its comment count and its newest comments (newest first).
 */
package com.sohu.cyan.android.sdk.http.response;

import com.sohu.cyan.android.sdk.entity.Comment;

import java.util.ArrayList;

public class TopicLoadResp {
    public long topic_id;
    public int cmt_sum;
    public ArrayList<Comment> comments = new ArrayList<Comment>();
}
