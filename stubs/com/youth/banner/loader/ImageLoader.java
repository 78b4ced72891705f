// Stand-in for Banner 1.x's ImageLoader: builds and fills the image view of each banner page.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    /** Shows the item path (one entry of Banner.setImages) in the image view. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    /** Makes the image view of one page. */
    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
