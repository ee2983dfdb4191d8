// Stand-in for com.umeng.socialize.media.UMImage (Umeng share, an outside service not available
// here): an image to share, given by URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
