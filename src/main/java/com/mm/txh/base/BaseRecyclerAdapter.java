/*
 * RecyclerView adapter base that holds the owning Activity, so subclasses can inflate item layouts
 * through its LayoutInflater and reach it with getActivitys().
 */
package com.mm.txh.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {
    private Activity mActivity;

    public BaseRecyclerAdapter(Activity activity) {
        mActivity = activity;
    }

    public View getLayoutView(@LayoutRes int resource) {
        // With a null root the layout's own root LayoutParams are dropped; the three-argument
        // overload with the parent and false keeps them.
        return mActivity.getLayoutInflater().inflate(resource, null);
    }

    public View getLayoutView(@LayoutRes int resource, @Nullable ViewGroup root, boolean attachToRoot) {
        return mActivity.getLayoutInflater().inflate(resource, root, attachToRoot);
    }


    public Activity getActivitys() {
        return mActivity;
    }

}
