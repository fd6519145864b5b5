/*
 * DialogFragment with one bind button: clicking it dismisses the dialog and starts
 * LoginUtils.bindAccount, which reports to the DialogInterface callback given to the constructor.
 * The back key also dismisses it, but then calls the cancel callback held by LoginDialogInit.
 * Outside taps do not close it.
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
import com.galtetec.loginsdk.loginutils.LoginDialogInit;
import com.galtetec.loginsdk.loginutils.LoginUtils;

/** 绑定对话框: 选择账号, 与当前游客绑定, 结果交给回调。 */
public class BingDialog extends DialogFragment implements View.OnClickListener, DialogInterface.OnKeyListener {

    private com.galtetec.loginsdk.callback.DialogInterface onDialogInterface;

    /** fragmentManager 与 GuestDialog 的一致, 这里不需要。 */
    public BingDialog(FragmentManager fragmentManager, com.galtetec.loginsdk.callback.DialogInterface onDialogInterface) {
        this.onDialogInterface = onDialogInterface;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.loginsdk_bind_layout, container, false);
        view.findViewById(R.id.loginsdk_bind_bt).setOnClickListener(this);
        // Requesting no title here works because the dialog's content has not been set yet when
        // the view is created.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(this);
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        // The host activity is taken before dismiss, so bindAccount still receives it after the
        // fragment starts leaving.
        dismiss();
        LoginUtils.getInstance().bindAccount(activity, onDialogInterface);
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            LoginDialogInit.getInstance().getDialogCancelInterface().cancel();
            // Returning true consumes the back key so the dialog's own cancel handling does not
            // run as well.
            return true;
        }
        return false;
    }
}
