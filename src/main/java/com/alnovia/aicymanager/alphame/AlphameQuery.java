/*
 * Runs a named command through the AlphaMe singleton and returns its result as the caller's type.
 * Both execCommand overloads log the call and the result. A String result that parses as JSON is
 * decoded with Gson into tClass; any other result is returned as it is, cast to T. A null result
 * or any exception gives null.
 */
package com.alnovia.aicymanager.alphame;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.meizu.common.alphame.AlphaMe;

public class AlphameQuery {
    public static final String TAG = "AlphameQuery";
    /**
     * Shared by both overloads, both to log results and to decode JSON results; Gson instances can
     * be used from many threads.
     */
    public static final Gson GSON = new Gson();

    public static <T> T execCommand(String methodName, Class<T> tClass) {
        Log.d(TAG, "execCommand: " + methodName);
        try {
            Object obj = AlphaMe.getInstance().invoke(methodName);
            Log.d(TAG, "execCommand: methodName result:" + GSON.toJson(obj));
            if (obj != null) {
                if (obj instanceof String && isJson((String) obj)) {
                    String json = (String) obj;
                    if (tClass != null) {
                        return GSON.fromJson(json, tClass);
                    }
                }
                // Reached for non-String results, for Strings that fail to parse, or when tClass
                // is null.
                return (T) obj;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Works like the one-argument form but passes args on to invoke; for example, args (5, "on")
     * are logged as "5 on ".
     */
    public static <T> T execCommand(String methodName, Class<T> tClass, Object... args) {
        StringBuilder sb = new StringBuilder();
        if (args != null && args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                sb.append(args[i]);
                sb.append(" ");
            }
        }
        Log.d(TAG, "execCommand: " + methodName + " args: " + sb);
        try {
            Object obj = AlphaMe.getInstance().invoke(methodName, args);
            Log.d(TAG, "execCommand: methodName result:" + GSON.toJson(obj));
            if (obj != null) {
                if (obj instanceof String && isJson((String) obj)) {
                    String json = (String) obj;
                    if (tClass != null) {
                        return GSON.fromJson(json, tClass);
                    }
                }
                return (T) obj;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A parse failure prints its stack trace and gives false instead of being thrown.
     */
    private static boolean isJson(String str) {
        try {
            JsonParser.parseString(str);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
