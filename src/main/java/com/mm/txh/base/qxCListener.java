/*
 * Single-method callback that hands one value of type T to its listener.
 */
package com.mm.txh.base;

public interface qxCListener<T> {

    void onListener(T t);
}
