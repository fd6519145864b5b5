/*
 * One shared instance shows LoginDialog or BingDialog under the tags "login" and "bing", and keeps
 * the cancel callback that LoginDialog's back key calls.
 */
package com.galtetec.loginsdk.loginutils;

import android.app.FragmentManager;

import com.galtetec.loginsdk.callback.DialogCancelInterface;
import com.galtetec.loginsdk.callback.DialogInterface;
import com.galtetec.loginsdk.dialog.BingDialog;
import com.galtetec.loginsdk.dialog.LoginDialog;

/** 显示登录和绑定对话框, 保存对话框被取消时的回调。 */
public class LoginDialogInit {

    private static final LoginDialogInit instance = new LoginDialogInit();

    /**
     * Null until setDialogCancelInterface is called; LoginDialog calls cancel() on it when back is
     * pressed, so it has to be set before that.
     */
    private DialogCancelInterface dialogCancelInterface;

    public static LoginDialogInit getInstance() {
        return instance;
    }

    public void onLoginDialog(DialogInterface dialogInterface, FragmentManager fragmentManager) {
        new LoginDialog(fragmentManager, dialogInterface).show(fragmentManager, "login");
    }

    public void bingDialog(DialogInterface dialogInterface, FragmentManager fragmentManager) {
        new BingDialog(fragmentManager, dialogInterface).show(fragmentManager, "bing");
    }

    public void setDialogCancelInterface(DialogCancelInterface dialogCancelInterface) {
        this.dialogCancelInterface = dialogCancelInterface;
    }

    public DialogCancelInterface getDialogCancelInterface() {
        return dialogCancelInterface;
    }
}
