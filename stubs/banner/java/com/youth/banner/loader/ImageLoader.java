// Stand-in for the com.youth.banner 1.4 image banner, which no registry serves in the form the app calls:
// the loader the app hands the banner to show each image.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
