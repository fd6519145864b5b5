/*
 * Connects the game to GyyxSDKUnify for device fingerprint, login, logout and payment. The public
 * listener fields are the callbacks given to the SDK; for example, showLogin passes loginListener
 * and recharge passes rechargeListener. After a successful init the fingerprint is fetched into
 * finger. loginListener later sends the token together with that fingerprint to
 * SdkMgr.instance.loginAccountResult. Every script for JavaScript is evaluated through
 * runOnGLThread. recharge checks its arguments before calling the SDK.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.mividor.extension.common.GyyxListener;
import cn.mividor.platform.GyyxSDKUnify;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class GyyxSdk {
    /**
     * Built eagerly. finger lives on this object: fingerPrint writes it and loginListener reads
     * it.
     */
    private static final GyyxSdk instance = new GyyxSdk();
    public static GyyxSdk getInstance() {
        return instance;
    }

    /**
     * Passes the event string to the SDK unchanged.
     */
    public static void sendEvent(String data) {
        Log.i("----->", "统计用户事件-----" + data);
        GyyxSDKUnify.getInstance().sendEvent(data);
    }
	//初始化GYYXSDK
    public GyyxListener initListener = new GyyxListener(){
        // A successful init immediately requests the fingerprint. An init error shows a toast,
        // while cancel and exception are ignored.
        @Override
        public void onComplete(Bundle bundle) {
            GyyxSdk.fingerPrint();
        }
        @Override
        public void onError(Bundle bundle) {
            Toast.makeText(AppActivity.app, "初始化失败", Toast.LENGTH_LONG).show();
        }
        @Override
        public void onCancel() {
        }
        @Override
        public void onException(Exception e) {
        }
    };

    /**
     * Stays null until the fingerprint callback succeeds. A login before that sends the text
     * "null", because string concatenation turns a null into "null".
     */
    private String finger;
    public static void fingerPrint() {
        GyyxSDKUnify.getInstance().getGyyxLifeFingerprint(new GyyxListener(){
            @Override
            public void onCancel() {
            }
            @Override
            public void onComplete(Bundle bundle) {
                // The fingerprint is read from the result bundle under "finger_print".
                GyyxSdk.instance.finger = bundle.getString("finger_print");
                Log.i("onComplete----->获取指纹成功:", GyyxSdk.instance.finger);
            }
            @Override
            public void onError(Bundle bundle) {
                Log.i("onError----->获取指纹失败:", String.valueOf(bundle.getString("finger_print")));
                Toast.makeText(AppActivity.app, bundle.getString("err_message"), Toast.LENGTH_LONG).show();
            }
            @Override
            public void onException(Exception e) {
            }
        });
    }

	//登录GYYXSDK
    public GyyxListener loginListener = new GyyxListener(){
        @Override
        public void onCancel() {
            Toast.makeText(AppActivity.app, "登录取消回调", Toast.LENGTH_LONG).show();
        }
        @Override
        public void onComplete(Bundle bundle) {
            Log.i("----->","in onComplete");
            System.out.println(bundle.getString("token"));
            final String token = bundle.getString("token");

            // The script is built on a new thread, but evaluation still goes through the GL thread
            // in the bridge method. Example: token "T" and finger "F" give
            // SdkMgr.instance.loginAccountResult('T','F').
            new Thread(){
                public void run(){
                    Log.i("获取token", token);
                    Log.i("获取指纹", String.valueOf(instance.finger));
                    String script = "SdkMgr.instance.loginAccountResult('"+token+"','"+instance.finger+"')";
                    GyyxSdk.getInstance().Cocos2dxJavascriptJavaBridge(script);

                }
            }.start();             
        }
        @Override
        public void onError(Bundle bundle) {
            Log.i("----->","in onError");
            Toast.makeText(AppActivity.app, bundle.getString("err_message"), Toast.LENGTH_LONG).show();
        }
        @Override
        public void onException(Exception e) {
            Log.i("----->","in onException");
        }
    };

	//用户注销GYYXSDK
    public GyyxListener loginOutListener = new GyyxListener(){

        @Override
        public void onComplete(Bundle bundle) {
            // A successful logout tells the game through loginAccountOutResult with no arguments,
            // then shows a toast.
            getInstance().Cocos2dxJavascriptJavaBridge("SdkMgr.instance.loginAccountOutResult()");
            
            Toast.makeText(AppActivity.app, "用户注销成功",Toast.LENGTH_LONG).show();
              
        }
        @Override
        public void onError(Bundle bundle) {
            Toast.makeText(AppActivity.app, "用户注销失败", Toast.LENGTH_LONG).show();
        }
        @Override
        public void onCancel() {
            Toast.makeText(AppActivity.app, "用户取消注销", Toast.LENGTH_LONG).show();
        }
        @Override
        public void onException(Exception e) {
            Toast.makeText(AppActivity.app, "用户注销异常", Toast.LENGTH_LONG).show();
        }
    }; 

	//支付
	
    public static void recharge(
        String payChannel,
        int serverID,
        String roleID,
        String itemName,
        float itemPrice,
        int count,
        String orderID,
        String roleName,
        int roleLevel,
        int gyyxServerID,
        String ext) 
    {
        // Each failed check shows a toast and returns without calling the SDK.
        if (TextUtils.isEmpty(itemName)) {
            Toast.makeText(AppActivity.app.getApplicationContext(), "物品名称 不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(orderID)){
            Toast.makeText(AppActivity.app.getApplicationContext(), "订单号 不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        if(TextUtils.isEmpty(String.valueOf(count))){
            Toast.makeText(AppActivity.app.getApplicationContext(), "数量不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        if(TextUtils.isEmpty(String.valueOf(itemPrice))){
            Toast.makeText(AppActivity.app.getApplicationContext(), "单价不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        // The limit counts the characters of the decimal text, including any minus sign. So
        // 999999999 (9 characters) passes and 1000000000 (10 characters) is refused.
        if(String.valueOf(count).length() > 9){
            Toast.makeText(AppActivity.app, "数量超过允许范围", Toast.LENGTH_SHORT).show();
            return;
        }

        // Float text includes ".0" and switches to E notation from 10^7 upward. So 1234567f prints
        // "1234567.0" (9 characters) and passes, while 12345678f prints "1.2345678E7" (11
        // characters) and is refused.
        if(String.valueOf(itemPrice).length() > 9){
            Toast.makeText(AppActivity.app, "单价超过允许范围", Toast.LENGTH_SHORT).show();
            return;
        }

        String server_id = String.valueOf(gyyxServerID);
        Map<String,String> ext_data = new HashMap<String,String>();
        // The description joins roleID, gyyxServerID, serverID and roleName with underscores.
        // Example: "r1", 7, 3, "A" gives "r1_7_3_A".
        ext_data.put("description",roleID+"_"+server_id+"_"+serverID +"_"+roleName);
        ext_data.put("gameRoleID",roleID);
        ext_data.put("gameRoleName",roleName);
        ext_data.put("gameRoleGrade",String.valueOf(roleLevel));
        ext_data.put("serverFlag",server_id);

        Log.i("----->","发起支付-----"+payChannel+"---"+roleID+"---"+itemName+"---"+
            itemPrice+"---"+count+"---"+orderID+"---"+ext); 

        // The price goes through its string form to double, so the float's decimal text is kept.
        // For example, 0.99f becomes 0.99 rather than 0.9900000095367432.
        GyyxSDKUnify.getInstance().recharge(
                AppActivity.app
                ,payChannel
                ,itemName
                ,Double.parseDouble(String.valueOf(itemPrice))
                ,count
                ,orderID
                ,ext
                ,ext_data
                ,getInstance().rechargeListener);         
    }   
        
    /**
     * Cancel, error and exception all send CallPaymentResult(false) on the GL thread. Success only
     * logs on that thread, so this listener makes no JavaScript call when payment succeeds.
     */
    public GyyxListener rechargeListener = new GyyxListener() {		
        @Override		
        public void onCancel() {
            Log.i("----->","支付取消");		

            Toast.makeText(AppActivity.app, "用户取消了支付", Toast.LENGTH_SHORT).show();

            AppActivity.app.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("----->游戏回调","支付取消");
                    Cocos2dxJavascriptJavaBridge.evalString("cc.PayMgr.CallPaymentResult(false)");
                }
            });           
        }		

        @Override		
        public void onComplete(Bundle bundle) {
            Log.i("----->","支付成功");
            Toast.makeText(AppActivity.app, "支付成功", Toast.LENGTH_SHORT).show();

            AppActivity.app.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("----->游戏回调","支付成功");
                }
            });              

        }		
        
        @Override
        public void onError(Bundle bundle) {
            Log.i("----->","支付失败"+bundle);
            Toast.makeText(AppActivity.app, "支付失败", Toast.LENGTH_SHORT).show();

            AppActivity.app.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("----->游戏回调","支付失败");
                    Cocos2dxJavascriptJavaBridge.evalString("cc.PayMgr.CallPaymentResult(false)");
                }
            });  
        }	
        
        @Override		
        public void onException(Exception e) {
            Log.i("----->","支付异常");
            Toast.makeText(AppActivity.app, "异常", Toast.LENGTH_SHORT).show();

            AppActivity.app.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("----->游戏回调","支付异常");
                    Cocos2dxJavascriptJavaBridge.evalString("cc.PayMgr.CallPaymentResult(false)");
                }
            })  ;        
        }		
    };	

    //显示Sdk登录界面
	public static String showLogin(){
        // Login runs on the UI thread and this method returns "" at once. The token arrives later
        // through loginListener.
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("----->","显示登录界面");
                GyyxSDKUnify.getInstance().login(AppActivity.app, getInstance().loginListener);  
            }
        });
     
        return "";
	}

    /**
     * Queues the script for evaluation on the GL thread, so callers on any thread can use it, such
     * as the login thread above.
     */
    public void Cocos2dxJavascriptJavaBridge(final String script){
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }
}
