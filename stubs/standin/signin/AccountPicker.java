/*
 * STAND-IN for Google sign-in's account chooser (part of the sign-in service behind
 * com.galtetec.loginsdk.loginutils.LoginUtils; not served by any registry). It asks for the
 * account's e-mail in a plain dialog and hands it on to SignInService.
 */
package standin.signin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

public final class AccountPicker {

    public interface Listener {
        void onPicked(String email);

        void onCanceled();
    }

    private AccountPicker() {
    }

    public static void pick(Activity activity, final Listener listener) {
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        input.setHint("name@gmail.com");
        new AlertDialog.Builder(activity)
                .setTitle("选择 Google 账号")
                .setView(input)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPicked(input.getText().toString().trim());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCanceled();
                    }
                })
                .show();
    }
}
