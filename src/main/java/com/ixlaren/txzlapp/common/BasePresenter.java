/*
 * Presenter contract with a single start() call to begin its work.
 */
package com.ixlaren.txzlapp.common;

public interface BasePresenter {
    void start();
}
