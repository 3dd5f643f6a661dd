package com.meizu.aiservice.args;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

/**
 * One image argument: a SingleFileBundle whose file holds an encoded image.
 */
public class SingleImageBundle extends SingleFileBundle {

    public SingleImageBundle() {
        this(new Bundle());
    }

    public SingleImageBundle(Bundle bundle) {
        super(bundle);
    }

    /**
     * Grants the service read access to the uri, as SingleFileBundle.putUri does.
     */
    public static SingleImageBundle from(Context context, Uri uri) {
        SingleImageBundle image = new SingleImageBundle();
        image.putUri(context, uri);
        return image;
    }
}
