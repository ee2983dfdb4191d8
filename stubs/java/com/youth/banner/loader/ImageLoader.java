// Stand-in for com.youth.banner.loader.ImageLoader (Banner 1.4, not served here): the app's
// subclass loads each banner image (path as given to Banner.setImages) into the view made here.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
