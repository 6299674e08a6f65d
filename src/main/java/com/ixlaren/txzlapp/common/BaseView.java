/*
 * Loading, toast and alert calls matching the public helpers BaseActivity already has.
 */
package com.ixlaren.txzlapp.common;

public interface BaseView {
    void showLoading(String message);
    void showLoading(int messageId);
    void hideLoading();
    void showToast(String message);
    void showAlert(String message);
}
