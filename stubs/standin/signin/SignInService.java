/*
 * STAND-IN for the sign-in service behind com.galtetec.loginsdk.loginutils.LoginUtils
 * (Firebase Authentication with Google sign-in; no registry serves it). Sign-in services are not
 * rebuilt: this plain in-process stand-in keeps guest (anonymous) and account users in memory,
 * links a guest to an account and issues ID tokens, so that the login SDK's code can run.
 */
package standin.signin;

import android.util.Patterns;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class SignInService {

    public static final int ERROR_NO_USER = 1;
    public static final int ERROR_INVALID_ACCOUNT = 2;
    public static final int ERROR_ALREADY_LINKED = 3;
    public static final int ERROR_ACCOUNT_IN_USE = 4;

    public interface Callback {
        void onSuccess(User user);

        void onFailure(int code, String message);
    }

    public static final class User {
        private final String uid = UUID.randomUUID().toString().replace("-", "");
        private String email;

        public String getUid() {
            return uid;
        }

        /** null for a guest. */
        public String getEmail() {
            return email;
        }

        public boolean isAnonymous() {
            return email == null;
        }
    }

    private static final SignInService instance = new SignInService();

    private final Map<String, User> accounts = new HashMap<>();
    private User current;

    public static SignInService getInstance() {
        return instance;
    }

    public synchronized User getCurrentUser() {
        return current;
    }

    /** A guest already signed in is kept; otherwise a new guest replaces whoever is signed in. */
    public void signInAnonymously(Callback callback) {
        User user;
        synchronized (this) {
            if (current == null || !current.isAnonymous()) current = new User();
            user = current;
        }
        callback.onSuccess(user);
    }

    /** Signs in the account of this e-mail, creating it on first use. */
    public void signInWithAccount(String email, Callback callback) {
        if (!valid(email)) {
            callback.onFailure(ERROR_INVALID_ACCOUNT, "invalid account: " + email);
            return;
        }
        User user;
        synchronized (this) {
            user = accounts.get(email);
            if (user == null) {
                user = new User();
                user.email = email;
                accounts.put(email, user);
            }
            current = user;
        }
        callback.onSuccess(user);
    }

    /** Links the signed-in guest to the account of this e-mail; the guest keeps its uid. */
    public void linkWithAccount(String email, Callback callback) {
        int code = 0;
        User user;
        synchronized (this) {
            user = current;
            if (user == null) code = ERROR_NO_USER;
            else if (!user.isAnonymous()) code = ERROR_ALREADY_LINKED;
            else if (!valid(email)) code = ERROR_INVALID_ACCOUNT;
            else if (accounts.containsKey(email)) code = ERROR_ACCOUNT_IN_USE;
            else {
                user.email = email;
                accounts.put(email, user);
            }
        }
        if (code != 0) callback.onFailure(code, "link failed (" + code + "): " + email);
        else callback.onSuccess(user);
    }

    /** A fresh ID token for the signed-in user, or null when nobody is signed in. */
    public synchronized String getIdToken() {
        return current == null ? null : current.uid + "." + UUID.randomUUID().toString().replace("-", "");
    }

    public synchronized void signOut() {
        current = null;
    }

    private static boolean valid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
