/*
 * Exposes the unified channel SDK to Unity as static methods, each taking the Unity activity as a
 * Context that is cast to Activity. Results go back through UnityPlayer.UnitySendMessage to a
 * Unity object named "FZSdkApi", with one callback method name per outcome and an empty string
 * when there is no payload. init must run first. It registers the shared login and logout
 * listeners with the SDK. On success it stores which optional features the channel offers in three
 * static flags, which the isChannelHas methods read.
 */
package www.gyyx.cn.fzsdkunitylibrary;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import cn.mividor.extension.common.GyyxListener;
import cn.mividor.extension.util.Utils;
import cn.mividor.platform.GyyxSDKUnify;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * 本类用于给unity3D调用
 */
public class FZSdkApi {

    public static void testLog() {
        Log.i("----->", "Unity3D 调用了 testLog");
    }

    /**
     * Shared by init's "login" registration and by login(), so both paths reach Unity the same
     * way. Success forwards the bundle's token, which is null if the key is absent. Error and
     * exception both send callBackForLoginFail.
     */
    private static GyyxListener loginListener = new GyyxListener() {
        @Override
        public void onComplete(Bundle bundle) {
            String token = bundle.getString("token");

            Log.i("----->", "飞猪统一SDK 登录成功 " + token);

            UnityPlayer.UnitySendMessage("FZSdkApi", "callBackForLoginSuccess", token);
        }

        @Override
        public void onError(Bundle bundle) {
            Log.i("----->", "飞猪统一SDK 登录异常1");

            UnityPlayer.UnitySendMessage("FZSdkApi", "callBackForLoginFail", "");
        }

        @Override
        public void onCancel() {
            Log.i("----->", "飞猪统一SDK 登录取消");

            UnityPlayer.UnitySendMessage("FZSdkApi", "callBackForLoginCancel", "");
        }

        @Override
        public void onException(Exception e) {
            Log.i("----->", "飞猪统一SDK 登录异常2");

            UnityPlayer.UnitySendMessage("FZSdkApi", "callBackForLoginFail", "");
        }
    };


    /**
     * Only a completed logout is forwarded; error, cancel and exception are dropped.
     */
    private static GyyxListener logoutListener = new GyyxListener() {
        @Override
        public void onComplete(Bundle bundle) {
            Log.i("----->", "飞猪统一SDK 登出成功 ");

            UnityPlayer.UnitySendMessage("FZSdkApi", "callBackForLogoutSuccess", "");
        }

        @Override
        public void onError(Bundle bundle) {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onException(Exception e) {
        }
    };


    /**
     * A Context that is not an Activity makes the cast throw ClassCastException. The listeners are
     * registered before init is called, so they are already set when it runs.
     */
    public static void init(Context context) {
        Log.i("----->", "Unity3D 调用了 初始化方法");

        GyyxSDKUnify.getInstance().setExtendListener("logout", logoutListener);
        GyyxSDKUnify.getInstance().setExtendListener("login", loginListener);


        GyyxSDKUnify.getInstance().init((Activity) context, new GyyxListener() {

            @Override
            public void onError(Bundle bundle) {
                UnityPlayer.UnitySendMessage("FZSdkApi", "callBackForInitFail", "");
            }

            @Override
            public void onException(Exception e) {
                UnityPlayer.UnitySendMessage("FZSdkApi", "callBackForInitFail", "");
            }

            @Override
            public void onComplete(Bundle bundle) {
                // Indexes 0, 1 and 2 of the returned array are read in this same order, so
                // renaming or reordering an entry means changing the reads below.
                String[] methods = {"exit", "usercenter", "logout"};
                boolean[] areHas = GyyxSDKUnify.getInstance().hasMethods(methods);

                isHasExit = areHas[0];
                isHasUsercenter = areHas[1];
                isHasLogout = areHas[2];

                UnityPlayer.UnitySendMessage("FZSdkApi", "callBackForInitSuccess", "");
            }

            @Override
            public void onCancel() {
                // Cancel is reported as an init failure, the same as error and exception.
                UnityPlayer.UnitySendMessage("FZSdkApi", "callBackForInitFail", "");
            }
        });
    }


    // 是否有退出功能
    private static boolean isHasExit = false;
    // 是否有用户中心功能
    private static boolean isHasUsercenter = false;
    // 是否有登出功能
    private static boolean isHasLogout = false;


    /**
     * 调用sdk登录
     */
    public static void login(Context context) {
        // Results arrive in loginListener, the same object registered in init.
        GyyxSDKUnify.getInstance().login((Activity) context, loginListener);
    }

    /**
     * 调用sdk登出
     */
    public static void logout(Context context) {
        GyyxSDKUnify.getInstance().logout((Activity) context, logoutListener);
    }


    /**
     * 调用sdk的用户中心
     */
    public static void showUserCenter(Context context) {
        // With a null listener, no outcome is reported back to Unity.
        GyyxSDKUnify.getInstance().showUserCenter((Activity) context, null);
    }

    /**
     * 获取生命指纹
     */
    public static void getLifeFinger() {
        // Only success is forwarded, carrying the finger_print value; other outcomes send nothing.
        GyyxSDKUnify.getInstance().getGyyxLifeFingerprint(new GyyxListener() {
            @Override
            public void onComplete(Bundle bundle) {
                String fp = bundle.getString("finger_print");

                Log.i("----->", "飞猪统一SDK 获取生命指纹成功 " + fp);

                UnityPlayer.UnitySendMessage("FZSdkApi", "callBackForGetLifeFinger", fp);
            }

            @Override
            public void onError(Bundle bundle) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onException(Exception e) {
            }
        });
    }


    /**
     * 发某种事件
     */
    public static void sendEvent(String eventName) {
        GyyxSDKUnify.getInstance().sendEvent(eventName);
    }


    /**
     * serverFlag is sent under the key serverId, and all values pass through unchanged as strings.
     */
    public static void postEnterGameLog(Context context, String roleID, String roleName, String roleLevel, String serverFlag, String serverName, String userId, String roleCTime) {
        Log.i("----->", "飞猪统一SDK 上传用户信息 " + roleID + roleName + roleLevel + serverFlag + serverName + userId + roleCTime);

        Map<String, String> map = new HashMap<>();
        map.put("roleId", roleID);
        map.put("roleName", roleName);
        map.put("roleLevel", roleLevel);
        map.put("serverId", serverFlag);
        map.put("serverName", serverName);
        map.put("userId", userId);
        map.put("roleCTime", roleCTime);

        GyyxSDKUnify.getInstance().postEnterGameLog(map, (Activity) context);
    }

    public static void postUserLevelUpGameLog(Context context, boolean isLevelUp, String roleID, String roleName, String roleLevel, String serverFlag,
                                              String serverName, String roleCTime, String roleLevelMTime, String userId) {
        // Uses the same keys as postEnterGameLog plus roleLevelMTime, and isLevelUp is passed to
        // the SDK as its own argument.
        Map<String, String> map = new HashMap<>();
        map.put("roleId", roleID);
        map.put("roleName", roleName);
        map.put("roleLevel", roleLevel);
        map.put("serverId", serverFlag);
        map.put("serverName", serverName);
        map.put("userId", userId);
        map.put("roleCTime", roleCTime);
        map.put("roleLevelMTime", roleLevelMTime);

        GyyxSDKUnify.getInstance().postUserLevelUpGameLog(map, (Activity) context, isLevelUp);
    }

    /**
     * 判断是否有退出功能
     */
    public static boolean isChannelHasExitFunction() {
        return isHasExit;
    }

    /**
     * 判断是否有用户中心功能
     */
    public static boolean isChannelHasUserCenterFunction() {
        return isHasUsercenter;
    }

    /**
     * 判断是否有登出功能
     */
    public static boolean isChannelHasLogoutFunction() {
        return isHasLogout;
    }

    public static void exit(Context context) {
        // Only completion ends the app, by killing its own process; error, cancel and exception
        // leave it running.
        GyyxSDKUnify.getInstance().exit((Activity) context, new GyyxListener() {
            @Override
            public void onComplete(Bundle bundle) {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }

            @Override
            public void onError(Bundle bundle) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onException(Exception e) {

            }
        });
    }

    /**
     * 支付
     */
    public static void recharge(Context context, String cpOrderId, String productName, double price, int num, String productId, String serverFlag, String serverName,
                                String userName, String playerID, String playerName, String playerLv) {
        // 角色信息
        Map map = new HashMap();
        // The map uses the SDK's key names: userName goes under description and serverName under
        // serverFlag, while the serverFlag argument is passed positionally below.
        map.put("gameRoleID", playerID);
        map.put("gameRoleName", playerName);
        map.put("gameRoleGrade", playerLv);
        map.put("description", userName);
        map.put("serverFlag", serverName);

        // cpOrderId goes in the game-order slot; productId takes the pay-channel slot, which this
        // channel drops. Error and exception both send callBackForRechargeFail, so the receiver
        // cannot tell them apart.
        GyyxSDKUnify.getInstance().recharge((Activity) context, productId, productName, price, num, cpOrderId, serverFlag, map, new GyyxListener() {
            @Override
            public void onComplete(Bundle bundle) {
                Log.i("----->", "充值完成回调" );

                UnityPlayer.UnitySendMessage("FZSdkApi", "callBackForRechargeSuccess", "");
            }

            @Override
            public void onCancel() {
                Log.i("----->", "充值取消回调" );

                UnityPlayer.UnitySendMessage("FZSdkApi", "callBackForRechargeCancel", "");
            }

            @Override
            public void onError(Bundle bundle) {
                Log.i("----->", "充值失败回调" );

                UnityPlayer.UnitySendMessage("FZSdkApi", "callBackForRechargeFail", "");
            }

            @Override
            public void onException(Exception e) {
                Log.i("----->", "充值异常回调" );

                UnityPlayer.UnitySendMessage("FZSdkApi", "callBackForRechargeFail", "");
            }
        });
    }

    public static String getDeviceInfo(Context context, String type) {
        Log.i("----->", "飞猪统一SDK 接收到获取设备信息请求 " + type);

        String retString = "0";

        // The switch matches exact, case-sensitive strings, so "imei" falls to default and returns
        // "0". A null type throws NullPointerException.
        switch (type) {
            case "Imei":
                retString = DevicesUtil.getImei(context);
                break;
            case "Mac":
                retString = DevicesUtil.getMacAddress();
                break;
            case "DeviceModel":
                retString = DevicesUtil.getDeviceModel();
                break;
            case "Resolution":
                retString = DevicesUtil.getResolution(context);
                break;
            default:
                retString = "0";
                break;
        }

        return retString;
    }


    // 设置sdk是否为debug模式
    public static void setDebug(boolean value) {
        // Writes the SDK's static Utils.isDebug field, so the setting applies to the whole
        // process.
        Utils.isDebug = value;
    }
}
