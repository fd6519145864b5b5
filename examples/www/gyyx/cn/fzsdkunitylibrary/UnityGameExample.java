package www.gyyx.cn.fzsdkunitylibrary;

import static org.cocos2dx.javascript.HostSupport.accountLogin;
import static org.cocos2dx.javascript.HostSupport.click;
import static org.cocos2dx.javascript.HostSupport.pay;
import static org.cocos2dx.javascript.HostSupport.screen;
import static org.cocos2dx.javascript.HostSupport.unity;

import android.app.Activity;

import cn.mividor.gyyxsdk.R;
import cn.mividor.gyyxsdk.view.floating.GyPrivacyPolicyActivity;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.cocos2dx.javascript.HostSupport;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Start example for a Unity game: FZSdkApi is called as the game's C# code calls it, from the Unity
 * player's activity, against the stand-in servers; the player's part on the SDK screens is played.
 * Each step prints as "> ...", each message Unity receives as "[unity] ...".
 * Run: mvn -B test -Dtest=UnityGameExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {

    @BeforeClass
    public static void servers() {
        HostSupport.startServers();
        // the SDKs print stack traces of cases they handle (e.g. no stored permission refusal yet): not shown
        System.setErr(new PrintStream(new ByteArrayOutputStream()));
    }

    private static void step(String text) {
        System.out.println("> " + text);
    }

    @Test
    public void play() throws Exception {
        Activity player = Robolectric.buildActivity(Activity.class).setup().get();

        step("FZSdkApi.init(activity); the player agrees to the feizhu terms");
        int from = UnityPlayer.messages().size();
        FZSdkApi.init(player);
        click(screen(GyPrivacyPolicyActivity.class), R.id.btn_privacy_agree);
        unity(from, "callBackForInitSuccess");
        step("has exit / user center / logout: " + FZSdkApi.isChannelHasExitFunction() + " / "
                + FZSdkApi.isChannelHasUserCenterFunction() + " / " + FZSdkApi.isChannelHasLogoutFunction());

        step("FZSdkApi.login(activity); the player logs in with an account");
        FZSdkApi.login(player);
        accountLogin();
        unity(from, "callBackForLoginSuccess");

        step("FZSdkApi.getLifeFinger()");
        FZSdkApi.getLifeFinger();
        unity(from, "callBackForGetLifeFinger");

        step("FZSdkApi.getDeviceInfo(activity, \"DeviceModel\") = " + FZSdkApi.getDeviceInfo(player, "DeviceModel")
                + ", \"Resolution\" = " + FZSdkApi.getDeviceInfo(player, "Resolution"));
        step("FZSdkApi.sendEvent(\"event_3\"), FZSdkApi.postEnterGameLog(activity, \"r1\", \"飞猪\", \"10\", ...)");
        FZSdkApi.sendEvent("event_3");
        FZSdkApi.postEnterGameLog(player, "r1", "飞猪", "10", "s1", "一区", "u1", "1700000000");

        step("FZSdkApi.recharge(activity, \"cp-1\", \"钻石\", 6.0, 1, \"gem_60\", ...); the player pays (left unpaid)");
        FZSdkApi.recharge(player, "cp-1", "钻石", 6.0, 1, "gem_60", "s1", "一区", "player", "r1", "飞猪", "10");
        pay();
        unity(from, "callBackForRechargeFail");

        step("FZSdkApi.logout(activity)");
        FZSdkApi.logout(player);
        unity(from, "callBackForLogoutSuccess");
    }
}
