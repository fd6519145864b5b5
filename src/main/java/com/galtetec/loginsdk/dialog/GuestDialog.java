/*
 * Shows a confirmation dialog with a message and two buttons, and reports the user's choice
 * through the callback interface it is given. Two flags fixed at construction pick the texts: with
 * isSwtich false the layout's own texts stay, otherwise isSwtichMsg picks one of two switch
 * variants. The right button replaces this dialog with a BingDialog built from the same
 * FragmentManager and callback. The left button either signs out through LoginUtils or reports the
 * current user, and the back key dismisses the dialog and fires the global cancel interface from
 * LoginDialogInit.
 */
package com.galtetec.loginsdk.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galtetec.loginsdk.R;
import com.galtetec.loginsdk.loginutils.LoginDialogInit;
import com.galtetec.loginsdk.loginutils.LoginUtils;

public class GuestDialog extends DialogFragment implements View.OnClickListener, DialogInterface.OnKeyListener {


    private View view;

    private FragmentManager fragmentManager;

    /**
     * Fully qualified because android.content.DialogInterface is also used here; it receives
     * onfull results and is handed on unchanged to BingDialog.
     */
    private com.galtetec.loginsdk.callback.DialogInterface onDialogInterface;
    private TextView account_left_tx;
    private TextView account_right_tx;
    /**
     * Both flags stay false with the two-argument constructor; isSwtichMsg also decides what the
     * left button does in onClick.
     */
    private boolean isSwtich = false;
    private TextView txt_message;
    private boolean isSwtichMsg = false;

    public GuestDialog(FragmentManager fragmentManager, com.galtetec.loginsdk.callback.DialogInterface onDialogInterface) {
        this.fragmentManager = fragmentManager;
        this.onDialogInterface = onDialogInterface;
    }

    public GuestDialog(FragmentManager fragmentManager, com.galtetec.loginsdk.callback.DialogInterface onDialogInterface, boolean isSwtich) {
        this.fragmentManager = fragmentManager;
        this.onDialogInterface = onDialogInterface;
        this.isSwtich = isSwtich;
        this.isSwtichMsg = false;
    }

    public GuestDialog(FragmentManager fragmentManager, com.galtetec.loginsdk.callback.DialogInterface onDialogInterface, boolean isSwtich, boolean isSwtichMsg) {
        this.fragmentManager = fragmentManager;
        this.onDialogInterface = onDialogInterface;
        this.isSwtich = isSwtich;
        this.isSwtichMsg = isSwtichMsg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment attaches the returned view itself.
        view = inflater.inflate(R.layout.confirm_guset_layout, container, false);
        account_right_tx = view.findViewById(R.id.account_right_tx);
        account_left_tx = view.findViewById(R.id.account_left_tx);
        txt_message = view.findViewById(R.id.txt_message);
        account_right_tx.setOnClickListener(this);
        account_left_tx.setOnClickListener(this);
        // Requested here because onCreateView runs before the dialog's content is set, and
        // Window.requestFeature must come before content is added.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // isSwtich true with isSwtichMsg true shows switch_msg with switch_right_bt and
        // switch_left_bt; with isSwtichMsg false it shows switch_message with switch_yes and
        // switch_no.
        if (isSwtich) {
            if (isSwtichMsg) {
                txt_message.setText(R.string.switch_msg);
                account_right_tx.setText(R.string.switch_right_bt);
                account_left_tx.setText(R.string.switch_left_bt);
            } else {
                txt_message.setText(R.string.switch_message);
                account_right_tx.setText(R.string.switch_yes);
                account_left_tx.setText(R.string.switch_no);
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initWindow();
    }

    public void initWindow() {
        Window window = getDialog().getWindow();
        // Touching outside does not close the dialog, so only the buttons or the back key (through
        // onKey) can end it.
        getDialog().setCanceledOnTouchOutside(false);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // A dimAmount of 0 leaves the screen behind the dialog undimmed, and the transparent
        // background above lets the layout's own shape show.
        attributes.dimAmount = 0;
        attributes.gravity = Gravity.CENTER;
        window.setAttributes(attributes);
        getDialog().setOnKeyListener(this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.account_right_tx) {
            // Dismissed before the BingDialog is shown, so only one of the two dialogs is on
            // screen; the new one is tagged "bing".
            dismiss();
            BingDialog bingDialog = new BingDialog(fragmentManager, onDialogInterface);
            bingDialog.show(fragmentManager, "bing");
        } else if (id == R.id.account_left_tx) {
            if (isSwtichMsg) {
                // The sign-out happens before the callback, so onfull("Login out") arrives after
                // the session is already cleared; in the other branch the callback runs before
                // dismiss.
                LoginUtils.getInstance().firebaseSignOut();
                dismiss();
                onDialogInterface.onfull("Login out");
            } else {
                String user = LoginUtils.getInstance().getUser();
                onDialogInterface.onfull(user);
                dismiss();
            }

        }
    }

    @Override
    public boolean onKey(android.content.DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Returning true consumes the back key, so the dialog's default cancel does not run;
        // LoginDialogInit's cancel interface is called instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            LoginDialogInit.getInstance().getDialogCancelInterface().cancel();
            return true;
        }
        return false;
    }
}
