/*
 * String keys for the bundles exchanged with the pool, plus a check of a bundle's action entry.
 */
package com.meizu.aiservice.api.task;

import android.os.Bundle;
import android.text.TextUtils;

public class AlgorithmTaskParam {
    public static final String KEY_ACTION = "action";
    public static final String KEY_RESULT = "action.result";
    public static final String KEY_SESSION_ID = "session.id";
    public static final String KEY_OUTPUT = "session.output";
    public static final String KEY_ARGS = "args";
    public static final String KEY_UID = "uid";
    public static final String KEY_DEBUG = "debug";
    public static final String KEY_START_TIME = "session.time.start";
    public static final String KEY_END_TIME = "session.time.end";
    public static final String KEY_LOAD_PARAMS = "algorithm.load_params";
    public static final String KEY_PRIORITY = "priority";

    public static boolean hasAction(Bundle bundle, String action) {
        // TextUtils.equals treats two nulls as equal, so a bundle with no action entry matches a
        // null action; a null bundle throws NullPointerException.
        return TextUtils.equals(action, bundle.getString(KEY_ACTION));
    }
}
