/*
 * Callback that BaseActivity.showAlert calls after its OK button closes the alert.
 */
package com.ixlaren.txzlapp.common;

public interface AlterMonitor {
    public void alterDismiss();
}
