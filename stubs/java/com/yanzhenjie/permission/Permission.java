/*
 * Stands in for AndPermission (com.yanzhenjie.permission) Permission: the names shown to the
 * user for permissions, one per permission group.
 */
package com.yanzhenjie.permission;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class Permission {

    private Permission() {
    }

    public static List<String> transformText(Context context, List<String> permissions) {
        List<String> names = new ArrayList<String>();
        for (String permission : permissions) {
            String name = nameOf(permission);
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }

    private static String nameOf(String permission) {
        String p = permission.substring(permission.lastIndexOf('.') + 1);
        if (p.contains("CALENDAR")) {
            return "日历";
        }
        if (p.equals("CAMERA")) {
            return "相机";
        }
        if (p.contains("CONTACTS") || p.equals("GET_ACCOUNTS")) {
            return "通讯录";
        }
        if (p.contains("LOCATION")) {
            return "位置信息";
        }
        if (p.equals("RECORD_AUDIO")) {
            return "麦克风";
        }
        if (p.equals("READ_PHONE_STATE") || p.equals("CALL_PHONE") || p.contains("CALL_LOG")
                || p.equals("ADD_VOICEMAIL") || p.equals("USE_SIP") || p.equals("PROCESS_OUTGOING_CALLS")) {
            return "电话";
        }
        if (p.equals("BODY_SENSORS")) {
            return "身体传感器";
        }
        if (p.contains("SMS") || p.equals("RECEIVE_WAP_PUSH") || p.equals("RECEIVE_MMS")) {
            return "短信";
        }
        if (p.contains("EXTERNAL_STORAGE")) {
            return "存储";
        }
        return p;
    }
}
