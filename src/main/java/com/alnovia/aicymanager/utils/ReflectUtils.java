/*
 * Asks the system device-idle service through hidden platform classes, reached by reflection, to
 * add a package to its power-save allowlist. It reports success as a boolean instead of throwing.
 */
package com.alnovia.aicymanager.utils;

import android.annotation.SuppressLint;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Method;

public class ReflectUtils {
    public static final String TAG = "ReflectUtils";

    @SuppressLint("PrivateApi")
    public static boolean addWhiteList(String packageName) {
        try {
            Class<?> clazz = Class.forName("android.os.IDeviceIdleController$Stub");
            Method method = clazz.getMethod("asInterface", IBinder.class);
            method.setAccessible(true);

            Class<?> serviceManagerClazz = Class.forName("android.os.ServiceManager");
            Method getService = serviceManagerClazz.getMethod("getService", String.class);
            getService.setAccessible(true);
            // getService and asInterface are static, so the class objects passed as receivers are
            // ignored by invoke.
            IBinder binder = (IBinder) getService.invoke(serviceManagerClazz, "deviceidle");

            Object deviceIdleManager = method.invoke(clazz, binder);
            // The method is looked up on the runtime class returned by asInterface, so it must be
            // declared there.
            Method addPowerSaveWhitelistApp = deviceIdleManager.getClass().getDeclaredMethod("addPowerSaveWhitelistApp", String.class);
            addPowerSaveWhitelistApp.setAccessible(true);
            addPowerSaveWhitelistApp.invoke(deviceIdleManager, packageName);
            Log.i(TAG, "addWhiteList 成功设置到白名单");
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "addWhiteList 异常: " + e);
            return false;
        }
        return true;
    }
}
