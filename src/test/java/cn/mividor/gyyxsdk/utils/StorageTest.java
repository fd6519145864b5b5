/*
 * Checks two pieces of local storage: what AccountModel.cleanAll removes from the stored settings,
 * and how DbHelper orders and updates saved accounts. Logout clears only the session, while the
 * last login type and the terms answer remain. Accounts come back newest first, and saving an
 * existing account again updates its row without losing its real-name state.
 */
package cn.mividor.gyyxsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.mividor.gyyxsdk.bean.UserInfo;
import cn.mividor.gyyxsdk.model.AccountModel;
import cn.mividor.gyyxsdk.utils.data.db.DbHelper;
import cn.mividor.gyyxsdk.utils.data.nativedata.SharepreferenceEnum;

/** What logging out keeps of the stored settings, and the order of the local account database. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    /**
     * Robolectric's application, used as the context for both the settings and the database.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds an account-type user whose mask is derived from the account, for example FZ-alice01.
     */
    private static UserInfo user(String account, String token) {
        UserInfo info = new UserInfo();
        info.setAccount(account);
        info.setToken(token);
        info.setMaskUserId("FZ-" + account);
        info.setLoginType("account");
        return info;
    }

    @Test
    public void loggingOutForgetsTheSessionOnly() {
        AccountModel account = new AccountModel(app);
        account.saveSystemData(SharepreferenceEnum.ACCEPT_TERMS, "close");
        account.saveAccountToken("t1");
        account.saveLoginType("visitor");
        account.saveLastTimeLoginType("visitor");
        // cleanAll drops the token and current login type but keeps LAST_TIME_LOGIN_TYPE and
        // ACCEPT_TERMS.
        account.cleanAll();
        assertNull(account.loadAccountToken());
        assertNull(account.loadLoginType());
        assertEquals("visitor", account.getSystemData(SharepreferenceEnum.LAST_TIME_LOGIN_TYPE));
        assertEquals("close", account.getSystemData(SharepreferenceEnum.ACCEPT_TERMS));
    }

    @Test
    public void accountsListLatestFirstAndKeepTheirRealNameState() {
        DbHelper db = DbHelper.getInstance();
        // An empty database has no last-time account.
        assertNull(db.getLastTimeLoginAccount(app));
        db.saveUserInfo(app, user("alice01", "ta"));
        db.saveUserInfo(app, user("bobby01", "tb"));
        // The account saved last is the last-time login.
        assertEquals("bobby01", db.getLastTimeLoginAccount(app).getAccount());

        // The real-name state is set by matching the token ta, which is held by alice01 only.
        db.updateUserRealNameStateWithToken(app, "ta", "1");
        // alice logs in again with a new token: one row, first in the list, still verified
        db.saveUserInfo(app, user("alice01", "ta2"));
        List<UserInfo> list = db.getUserInfoList(app);
        // Still two rows: saving alice01 again replaced her token with ta2 and moved her first,
        // while her state 1 stayed; bobby01 was never verified, so his is null.
        assertEquals(2, list.size());
        assertEquals("alice01", list.get(0).getAccount());
        assertEquals("ta2", list.get(0).getToken());
        assertEquals("1", list.get(0).getRealNameState());
        assertNull(list.get(1).getRealNameState());
        assertEquals("1", db.getLastTimeLoginAccount(app).getRealNameState());
    }
}
