/*
 * Click listener that stores a value given at construction and forwards each click to onClick(v,
 * t); the no-argument constructor leaves that value null.
 */
package com.mm.txh.base;

import android.view.View;

public abstract  class qxClick<T> implements View.OnClickListener {
    private T t;

    public qxClick() {

    }

    public qxClick(T t) {
        this.t = t;
    }


    @Override
    public void onClick(View v) {

        onClick(v, t);
    }

    public abstract void onClick(View v, T t);


}
