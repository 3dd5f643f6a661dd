/*
 * Wraps an Android Bundle as typed download arguments. Callers chain setUrl and setFileName, and
 * getBundle writes the calling process's uid into the same Bundle before returning it. As a result
 * getUid returns 0 until getBundle has run or a uid arrived with the wrapped Bundle.
 */
package com.meizu.aiservice.download;

import android.os.Bundle;
import android.os.Process;

import com.meizu.aiservice.api.args.IArgsBundle;

public class CommonDownloaderBundle implements IArgsBundle {
    public static final String FILE_NAME = "file_name";
    private final Bundle bundle;

    public CommonDownloaderBundle() {
        this(new Bundle());
    }

    public CommonDownloaderBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Writes the uid on every call, replacing any uid already present, including one carried by a
     * Bundle passed to the constructor.
     */
    public Bundle getBundle() {
        bundle.putInt("uid", Process.myUid());
        return this.bundle;
    }

    public String getFileName() {
        return this.bundle.getString(FILE_NAME);
    }

    public int getUid() {
        return this.bundle.getInt("uid", 0);
    }

    public String getUrl() {
        return this.bundle.getString("url");
    }

    public CommonDownloaderBundle setFileName(String fileName) {
        this.bundle.putString(FILE_NAME, fileName);
        return this;
    }

    public CommonDownloaderBundle setUrl(String url) {
        this.bundle.putString("url", url);
        return this;
    }
}
