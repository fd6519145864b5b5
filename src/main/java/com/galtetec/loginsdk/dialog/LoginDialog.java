/*
 * Shows the two login choices and passes the click on: account sign-in goes to LoginUtils and
 * guest sign-in to LoginManger. If the current user is already a guest, a GuestDialog is shown
 * first instead. The dialog closes itself before each next step, and every follow-up GuestDialog
 * gets the same FragmentManager and callback. Back cancels through the interface stored in
 * LoginDialogInit.
 */
package com.galtetec.loginsdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.galtetec.loginsdk.R;
import com.galtetec.loginsdk.callback.LoginMangerInterface;
import com.galtetec.loginsdk.loginutils.LoginDialogInit;
import com.galtetec.loginsdk.loginutils.LoginManger;
import com.galtetec.loginsdk.loginutils.LoginUtils;

/**
 * 登录对话框: 账号登录或游客登录。已是游客时, 账号登录先问是否绑定或退出 (GuestDialog 的 isSwtichMsg 形式),
 * 游客登录问是否绑定 (isSwtich 形式); 新游客登录后给出默认形式的 GuestDialog。
 */
public class LoginDialog extends DialogFragment implements View.OnClickListener, DialogInterface.OnKeyListener {

    /**
     * Kept to show the follow-up GuestDialog on the same manager after this dialog has dismissed
     * itself.
     */
    private FragmentManager fragmentManager;
    private com.galtetec.loginsdk.callback.DialogInterface onDialogInterface;

    public LoginDialog(FragmentManager fragmentManager, com.galtetec.loginsdk.callback.DialogInterface onDialogInterface) {
        this.fragmentManager = fragmentManager;
        this.onDialogInterface = onDialogInterface;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.loginsdk_login_layout, container, false);
        view.findViewById(R.id.loginsdk_account_bt).setOnClickListener(this);
        view.findViewById(R.id.loginsdk_guest_bt).setOnClickListener(this);
        // Requested before the returned view is set as the dialog's content, since a window
        // feature can't be requested once content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Outside touches don't close it, so the dialog ends only by a button or by back, and both
        // report onward.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(this);
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        // Activity and guest state are read before dismiss(), so the branch below acts on the
        // state at the moment of the click.
        boolean guest = LoginUtils.getInstance().isGuest();
        dismiss();
        if (v.getId() == R.id.loginsdk_account_bt) {
            if (guest) new GuestDialog(fragmentManager, onDialogInterface, true, true).show(fragmentManager, "guest");
            else LoginUtils.getInstance().accountSignIn(activity, onDialogInterface);
        } else if (guest) {
            new GuestDialog(fragmentManager, onDialogInterface, true).show(fragmentManager, "guest");
        } else {
            // A new guest signs in first; the default GuestDialog is shown only on success, and
            // the login data passed to onfull is not used here.
            LoginManger.getInstance().guestLoginExcuse(new LoginMangerInterface() {
                @Override
                public void onfull(String data) {
                    new GuestDialog(fragmentManager, onDialogInterface).show(fragmentManager, "guest");
                }

                @Override
                public void onError(int code, String data) {
                    // Only the message goes on; the error code is dropped.
                    onDialogInterface.onError(data);
                }
            });
        }
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            LoginDialogInit.getInstance().getDialogCancelInterface().cancel();
            // Returning true consumes back; any other key returns false and is handled normally.
            return true;
        }
        return false;
    }
}
