/*
 * Stands in for the Changyan comment SDK (com.sohu.cyan.android.sdk) SubmitResp: the id of the
 * comment just stored.
 */
package com.sohu.cyan.android.sdk.http.response;

public class SubmitResp {
    public long id;
}
