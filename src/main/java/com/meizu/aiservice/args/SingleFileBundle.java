/*
 * Describes one input file through any of four sources stored in a wrapped Bundle: an open file
 * descriptor, a shared memory region, a content Uri or a file path. Each from factory and put
 * method sets one source, and several sources may be present at once. openInputStream picks one
 * source in a fixed order. close releases the descriptor and the shared memory, the only sources
 * that hold open resources.
 */
package com.meizu.aiservice.args;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.SharedMemory;

import androidx.annotation.Nullable;

import com.meizu.aiservice.api.AlgorithmPoolClient;
import com.meizu.aiservice.api.args.IArgsBundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class SingleFileBundle implements IArgsBundle {
    /**
     * The keys "file_descriptor", "shared_memory", "uri" and "path" must match between the put,
     * has and get methods.
     */
    protected final Bundle bundle;

    public SingleFileBundle() {
        this(new Bundle());
    }

    public SingleFileBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public static SingleFileBundle from(Context context, Uri uri) {
        return new SingleFileBundle().putUri(context, uri);
    }

    public static SingleFileBundle from(SharedMemory sharedMemory) {
        return new SingleFileBundle().putSharedMemory(sharedMemory);
    }

    public static SingleFileBundle from(File openFile) throws FileNotFoundException {
        // Opens the file read-only right away, so a missing file throws FileNotFoundException
        // here. The descriptor stays open until close.
        return new SingleFileBundle().putFileDescriptor(ParcelFileDescriptor.open(openFile, ParcelFileDescriptor.MODE_READ_ONLY));
    }

    public static SingleFileBundle from(String path) {
        return new SingleFileBundle().putPath(path);
    }

    /**
     * Ignores failures while closing, so the shared memory is still closed after an error on the
     * descriptor.
     */
    public void close() {
        if (hasFileDescriptor()) {
            ParcelFileDescriptor fileDescriptor = getFileDescriptor();
            try {
                fileDescriptor.close();
            } catch (IOException e) {

            }
        }
        if (hasSharedMemory()) {
            SharedMemory sharedMemory = getSharedMemory();
            try {
                sharedMemory.close();
            } catch (Exception e) {

            }
        }
    }

    @Override
    public Bundle getBundle() {
        return bundle;
    }

    public ParcelFileDescriptor getFileDescriptor() {
        return getFileDescriptor(bundle);
    }

    @Nullable
    public ParcelFileDescriptor getFileDescriptor(Bundle b) {
        return IArgsBundle.getParcelable(b, "file_descriptor", ParcelFileDescriptor.class);
    }

    public String getPath() {
        return bundle.getString("path");
    }

    @Nullable
    public SharedMemory getSharedMemory() {
        return getSharedMemory(bundle);
    }

    @Nullable
    public SharedMemory getSharedMemory(Bundle bundle) {

        return IArgsBundle.getParcelable(bundle, "shared_memory", SharedMemory.class);
    }

    public Uri getUri() {
        return getUri(bundle);
    }

    /**
     * Static so that a raw bundle can be read without a wrapper.
     */
    public static Uri getUri(Bundle bundle) {
        return IArgsBundle.getParcelable(bundle, "uri", Uri.class);
    }

    public boolean hasFileDescriptor() {
        return bundle.containsKey("file_descriptor");
    }

    public boolean hasPath() {
        return bundle.containsKey("path");
    }

    public boolean hasSharedMemory() {
        return bundle.containsKey("shared_memory");
    }

    public boolean hasUri() {
        return bundle.containsKey("uri");
    }

    /**
     * Tries the descriptor first, then the Uri through the content resolver when a context is
     * given, then the path when it names a regular file. For example, a bundle with both a Uri and
     * a path and a null context opens the path. Returns null when no source applies, including a
     * path that is a directory or does not exist.
     */
    public InputStream openInputStream(@Nullable
                                               Context context) throws Exception {

        if (hasFileDescriptor()) {
            ParcelFileDescriptor fileDescriptor = getFileDescriptor();
            return new FileInputStream(fileDescriptor.getFileDescriptor());
        } else if (hasUri() && context != null) {
            return context.getContentResolver().openInputStream(getUri());
        } else if (hasPath()) {
            String path = getPath();
            File file = new File(path);
            if (file.isFile()) {
                return new FileInputStream(path);
            }
        }
        return null;
    }

    public SingleFileBundle putFileDescriptor(ParcelFileDescriptor fileDescriptor) {
        bundle.putParcelable("file_descriptor", fileDescriptor);
        return this;
    }

    public SingleFileBundle putPath(String path) {
        bundle.putString("path", path);
        return this;
    }

    public SingleFileBundle putSharedMemory(SharedMemory sharedMemory) {
        bundle.putParcelable("shared_memory", sharedMemory);
        return this;
    }

    public SingleFileBundle putUri(Context context, Uri uri) {
        // Grants read permission on the Uri to the AlgorithmPoolClient.PACKAGE_NAME package before
        // storing it. With a null context, the Uri is stored without any grant.
        if (context != null) {
            context.grantUriPermission(AlgorithmPoolClient.PACKAGE_NAME, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        bundle.putParcelable("uri", uri);
        return this;
    }

}
