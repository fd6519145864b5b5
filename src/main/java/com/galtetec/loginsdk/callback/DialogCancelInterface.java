/*
 * No-argument callback; BingDialog calls it after a back-key dismissal.
 */
package com.galtetec.loginsdk.callback;

/** 对话框被返回键关闭时通知。 */
public interface DialogCancelInterface {
    void cancel();
}
