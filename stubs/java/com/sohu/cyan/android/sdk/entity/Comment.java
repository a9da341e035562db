/*
 * Stands in for the Changyan comment SDK (com.sohu.cyan.android.sdk) Comment: one stored comment
 * (create_time in milliseconds).
 */
package com.sohu.cyan.android.sdk.entity;

public class Comment {
    public long comment_id;
    public String content;
    public long create_time;
}
