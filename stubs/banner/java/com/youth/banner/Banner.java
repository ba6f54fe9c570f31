// Stand-in for the com.youth.banner 1.4 image banner, which no registry serves in the form the app calls
// (setImageLoader/setDelayTime/start/update): shows the given images in turn, one at a time, through the loader.
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Images show one at a time in a single ImageView, with no swiping, indicator or titles, unlike
 * the library's Banner, which pages through a ViewPager.
 */
public class Banner extends FrameLayout {
    private final ImageView imageView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> images = new ArrayList<>();
    private ImageLoader imageLoader;
    private int delayTime = 2000;
    private int current;
    private boolean started;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (!images.isEmpty()) {
                current = (current + 1) % images.size();
                show();
            }
            handler.postDelayed(this, delayTime);
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public Banner start() {
        if (!started) {
            started = true;
            handler.postDelayed(turn, delayTime);
        }
        show();
        return this;
    }

    public void update(List<?> imageUrls) {
        images.clear();
        images.addAll(imageUrls);
        current = 0;
        show();
    }

    private void show() {
        if (imageLoader == null || images.isEmpty()) {
            imageView.setImageDrawable(null);
            return;
        }
        imageLoader.displayImage(getContext(), images.get(current), imageView);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turn);
        started = false;
        super.onDetachedFromWindow();
    }
}
