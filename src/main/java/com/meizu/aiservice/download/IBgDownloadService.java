/*
 * Binds to a background download service in the package named by AlgorithmPoolClient.PACKAGE_NAME
 * and sends the download arguments as the "args" extra. The callback overload wraps a
 * ServiceConnection that turns the raw binder into an IDownloader before the caller sees it.
 */
package com.meizu.aiservice.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.meizu.aiservice.api.AlgorithmPoolClient;
import com.meizu.aiservice.api.download.IDownloader;

public class IBgDownloadService {
    public static final String TAG = "IBgDownloadService";

    public interface BindCallback {
        void onError(Exception e);
        void onServiceConnected(IDownloader iDownloader, ComponentName componentName, IBinder iBinder);
        void onServiceDisconnected(ComponentName componentName);
    }

    /**
     * Returns whatever Context.bindService returns. If asInterface throws, the exception goes to
     * onError and onServiceConnected is skipped for that connection.
     */
    public static boolean bindService(final Context context, CommonDownloaderBundle commonDownloaderBundle, final BindCallback bindCallback) {
        return bindService(context, commonDownloaderBundle, new ServiceConnection() {
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                IDownloader iDownloader;
                try {
                    iDownloader = IDownloader.Stub.asInterface(iBinder);
                } catch (Exception e) {
                    bindCallback.onError(e);
                    return;
                }
                bindCallback.onServiceConnected(iDownloader, componentName, iBinder);
            }

            public void onServiceDisconnected(ComponentName componentName) {
                bindCallback.onServiceDisconnected(componentName);
            }
        });
    }

    /**
     * The Intent names an explicit package, so only that package's service can match the action.
     * getBundle also stamps this process's uid into the arguments before they are attached.
     */
    public static boolean bindService(Context context, CommonDownloaderBundle commonDownloaderBundle, ServiceConnection serviceConnection) {
        Intent intent = new Intent("com.meizu.superalgorithmservice.BGDOWNLOAD");
        intent.setPackage(AlgorithmPoolClient.PACKAGE_NAME);
        intent.putExtra("args", commonDownloaderBundle.getBundle());
        return context.bindService(intent, serviceConnection, 1);
    }
}
