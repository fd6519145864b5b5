/*
 * Connects a Cocos2d-x JavaScript game to login, Google Play billing and AppsflyerInit event
 * reporting. A login starts from showLogin or guestLogin on the UI thread, goes through
 * loginToken, and ends in onComplete. onComplete posts one result string to
 * SdkMgr.instance.loginAccountResultFirebase on the GL thread. The shared flag_login blocks a
 * second login while one is running and lets only the first finisher report: a dialog callback, a
 * cancel, a token callback or the timer. Purchases report to PayMgr.instance.GooglePayVerifier,
 * and initGooglePay consumes leftover purchases and sends an activation event.
 */
package org.cocos2dx.javascript;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.Purchase;
import com.galtetec.appsflyersdk.callback.PlayCallback;
import com.galtetec.appsflyersdk.init.AppsflyerInit;
import com.galtetec.googleplaysdk.callback.ConsumptionInterface;
import com.galtetec.googleplaysdk.callback.PlayInterface;
import com.galtetec.googleplaysdk.callback.PurchasesResultInterface;
import com.galtetec.googleplaysdk.utils.GooglePlayUtils;
import com.galtetec.loginsdk.callback.DialogCancelInterface;
import com.galtetec.loginsdk.callback.DialogInterface;
import com.galtetec.loginsdk.callback.LoginMangerInterface;
import com.galtetec.loginsdk.callback.UserTokenInterface;
import com.galtetec.loginsdk.loginutils.LoginDialogInit;
import com.galtetec.loginsdk.loginutils.LoginManger;
import com.galtetec.loginsdk.loginutils.LoginUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class FirebaseSdk{

    /**
     * Holds "none" until a token callback copies the "type" field of the login JSON into it.
     * sendAF attaches this value to every event under the key "login".
     */
    private String login_type="none";
    /**
     * Built eagerly. Its constructor registers the dialog-cancel listener, and the static methods
     * reach login state only through this object.
     */
    public static final FirebaseSdk instance = new FirebaseSdk();
    /**
     * True from the start of a login until onComplete clears it.
     */
    private Boolean flag_login = false;
    /**
     * Holds the last timer created by cancelLater, which onComplete cancels.
     */
    private Timer timer;

    /**
     * Asks for purchases left unconsumed to be consumed, then sends the af_activate event.
     */
    public void initGooglePay(){
        Log.e("@@@@@@@@@!!!!!!","初始化了");
        consumptionPurchases();
        sendAFActivate();
    }


    //加入谷歌登陆界面
    public static String showLogin() {
        // The dialog is opened on the UI thread. This method returns "" at once, and the real
        // result arrives later through onComplete.
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("----->", "显示登录界面");
                instance.loginDialog();
            }
        });
        return "";
    }

    //游客登陆
    public  static String guestLogin(){
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            Log.i("----->", "显示登录界面");
            instance.guestLogin1();
            }
        });
        return  "";
    }
    //退出登陆
    public static void  LoginOut(){
        // Sign-out runs on the UI thread and nothing is reported back to the game. flag_login and
        // login_type keep their values.
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            Log.i("----->", "退出登录");
            LoginUtils.getInstance().firebaseSignOut();
            }
        });
    }

    /**
     * Opens the binding dialog with empty callbacks, so this class passes nothing about the
     * outcome on to the game.
     */
    public static String showBind() {
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("----->", "显示绑定界面");
                LoginDialogInit.getInstance().bingDialog(new DialogInterface(){
                    @Override
                    public void onfull(String data) {}
                    @Override
                    public void onError(String data){}
                },AppActivity.app.getFragmentManager());
            }
        });
        return "";
    }

    /**
     * Registers the cancel handler once, for the singleton. A cancel reports "cancel" through
     * onComplete, which sends that string to the game and also fires the login-failed event.
     */
    public FirebaseSdk() {
        LoginDialogInit.getInstance().setDialogCancelInterface(new DialogCancelInterface() {
            @Override
            public void cancel() {
                Log.i("----->", "取消登录");
                onComplete("cancel");
            }
        });
    }

    
    //加入谷歌登陆界面
    public void loginDialog() {
        //登录状态互斥
        if (flag_login) return;
        // Set before the dialog opens, so a second call while the first is pending returns at the
        // check above. It stays true until onComplete.
        flag_login = true;
        LoginDialogInit.getInstance().onLoginDialog(new DialogInterface() {
            @Override
            public void onfull(String data) {
                Log.e("login_utils", data);
                // The 6-second timer starts only after the dialog returns user data, which bounds
                // the wait for the token step. If the token arrives first, onComplete cancels the
                // timer.
                cancelLater();
                loginToken(data);
            }
            @Override
            public void onError(String data){
                Log.e("login_utils", data);            
                onComplete("");
            }
        },AppActivity.app.getFragmentManager());
    }

    //游客登陆
    public void guestLogin1(){
        //登录状态互斥
        if (flag_login) return;
        flag_login = true;
        // For guest login the timer starts before the manager call, so the 6 seconds also cover
        // the guest request itself.
        cancelLater();
        LoginManger.getInstance().guestLoginExcuse(new LoginMangerInterface() {
            @Override
            public void onfull(String data) {
                Log.e("login_utils", data);
                loginToken(data);
            }
            @Override
            public void onError(int code, String data){
                Log.e("login_utils", data);
                onComplete("");
            }
        });
    }

    
    /**
     * After 6000 ms the timer thread calls onComplete(""). The game treats that as a failure
     * unless another callback has already finished the login and cleared flag_login.
     */
    public void cancelLater(){
        timer = new Timer("Timer");
        timer.schedule(new TimerTask() {
            public void run() {
                onComplete("");
            }
        }, 6000);
    }

    /**
     * Adds the fetched token to the user JSON from the login step. For example, user JSON
     * {"type":"T"} with token "K" becomes {"type":"T","token":"K"}, and login_type becomes "T".
     */
    public void loginToken(String userJson){
        LoginUtils.getInstance().getUserToken(new UserTokenInterface() {
            @Override
            public void onfull(String token) {
                JSONObject object = JSON.parseObject(userJson);
                object.put("token", token);
                instance.login_type = object.getString("type");
                String json = JSON.toJSONString(object);
                onComplete(json);
                Log.e("getUserToken", json);
            }
            @Override
            public void onError(String data){
                // When the error equals LoginUtils.AUTHERROR, the current session is signed out
                // before the empty result is reported.
                if (data.equals(LoginUtils.AUTHERROR)) LoginUtils.getInstance().firebaseSignOut();
                onComplete("");
            }
        });
    }

    /**
     * The method is synchronized, so the flag check and clear happen atomically. Whichever thread
     * calls first (timer or callback) delivers the result, and later calls return at once.
     * toJSONString quotes the result for JavaScript; for example, cancel reaches the script as the
     * literal "cancel".
     */
    public synchronized void onComplete(final String result){
        if(!flag_login) return;   
        flag_login = false;
        // Stops the pending timer so it does not fire after this result has been delivered.
        if (timer != null) timer.cancel();
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Empty and "cancel" results also send the act_login_failed event before the game
                // is called.
                if(result == "" || result == "cancel") instance.sendAFLoginFailed();
                Cocos2dxJavascriptJavaBridge.evalString("SdkMgr.instance.loginAccountResultFirebase("+JSON.toJSONString(result)+")");
            }
        });
    }

    /**
     * Starts an in-app purchase of product_id and hands order to GooglePlayUtils. Only the
     * unverified-success and failure paths reach the game. A plain succ only logs the purchase
     * token.
     */
    public static void recharge(String product_id, String order) {
        GooglePlayUtils.googlePlay(
            AppActivity.app,
            product_id,
            GooglePlayUtils.INAPP,
            new PlayInterface() {
                    @Override
                    public void succ(Purchase purchases) {
                        Log.e("@@@@@@@@@@@@@@@@@@@@@@@","购买成功，token："+purchases.getPurchaseToken());
                    }
                    @Override
                    public void succNotVerified(Purchase purchases) {
                        Log.e("@@@@@@@@@@@@@@@@@@@@@@@","购买成功且未验证");
                        // The original purchase JSON gains order_id (the purchase's account
                        // identifier) and sign. Both the amended and the unchanged JSON are passed
                        // to GooglePayVerifier(true, ...).
                        String old_json = purchases.getOriginalJson();
                        JSONObject object = JSON.parseObject(old_json);
                        object.put("order_id", purchases.getAccountIdentifiers().getObfuscatedAccountId());
                        object.put("sign", purchases.getSignature());
                        String json = JSON.toJSONString(object);
                        AppActivity.app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("PayMgr.instance.GooglePayVerifier(true,'"+json+"', '"+old_json+"')");
                            }
                        });
                    }
                    @Override
                    public void fail(int errCode, String error) {
                        Log.e("@@@@@@@@@@@@@@@@@@@@@@@","购买失败："+error);
                        AppActivity.app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure the game receives GooglePayVerifier(false), with no
                                // error code or message.
                                Cocos2dxJavascriptJavaBridge.evalString("PayMgr.instance.GooglePayVerifier(false)");
                            }
                        });
                    }
                },order
            );
    }

    //消耗订单
    public static void consumptionPurchases(){
        // Sends one consumption request for each purchase the query returns, using its purchase
        // token. An empty list sends none, and every outcome is only logged.
        GooglePlayUtils.queryPurchasesList(new PurchasesResultInterface(){
            @Override
            public void onBillingSetupFinished(final List<Purchase> purchasesList) {
                int purchases_num = purchasesList.size();
                Log.e("@@@@@@@@@@@@@@@@@@@@@@@","查询到"+purchases_num+"条未消耗订单");
                for (int i = 0; i < purchases_num; i++) {
                    GooglePlayUtils.consumption(purchasesList.get(i).getPurchaseToken(), new ConsumptionInterface(){
                        @Override
                        public void onError(String data) {
                            Log.e("@@@@@@@@@@@@@@@@@@@@@@@","消耗失败："+data);
                        }
                        @Override
                        public void successful() {
                            Log.e("@@@@@@@@@@@@@@@@@@@@@@@","消耗成功");
                        }
                    });
                }
            }
            @Override
            public void onError(String data) {
                Log.e("@@@@@@@@@@@@@@@@@@@@@@@","没有查询到未消耗的订单"+data);
            }
        });
    }

    /**
     * Copies a flat JSON object into a map, turning every value into a string with getString.
     * Empty data skips the parsing step. "login" is then always set to login_type and overwrites
     * any "login" key in data. Example: data {"lv":3} gives {lv="3", login=<login_type>}.
     */
    public static void sendAF(String type, String data){
        Log.e("@@@@@@@@@@@@@@@@@@@@@@@","调用自定义事件");
        Map<String, Object> values = new HashMap<>();
        //打点的埋点数据
        if(data.length()>0){
            JSONObject jsonObject = JSON.parseObject(data);        
            Iterator<String> keIt = jsonObject.keySet().iterator();       
            while(keIt.hasNext()){ 
                String  key = keIt.next();  
                String  value= jsonObject.getString(key);           
                values.put(key, value);
            }       
        }
        values.put("login", instance.login_type);
        Log.e("@@@@@@@@@@====", values.toString());
        AppsflyerInit.getInstance().event(AppActivity.app,values, type);
    }

    public static void sendAFActivate(){
        HashMap<String, Object> values = new HashMap<>();
        // af_activate is sent with an empty parameter map.
        AppsflyerInit.getInstance().event(AppActivity.app, values, "af_activate");
    }

    public static void sendAFLoginFailed(){
        // This event carries only the "login" entry that sendAF adds.
        sendAF("act_login_failed", "");
    }

    /**
     * Reads a key from the app's manifest meta-data. It sends that key, sign from data, the
     * original purchase JSON and the price derived from productId to playValidation, with a map
     * built from data fields. The validation outcome is only logged.
     */
    public static void sendAFPlayValidation(String data, String old_json){
        Log.e("@@@@@@@@@@@@@@@@@@@@@@@","调用验证购买事件");
        Log.e("@@@@@@@@", data);
        ApplicationInfo appInfo = null;
        try {
            appInfo = AppActivity.app.getPackageManager()
                    .getApplicationInfo(AppActivity.app.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String key = appInfo.metaData.getString("com.garvevio.PUBLIC_KEY");//秘钥
        JSONObject params = JSON.parseObject(data);        
        String sign = params.getString("sign");//返回数据的验签
        String productId =params.getString("productId");//商品id
        // Builds the price text from id2Dollar; for example, productId "gem_499" becomes "4.99".
        String dollar = "" + id2Dollar(productId);//商品价格
        Map<String,String> values = new HashMap<>();
        values.put("af_currency", "USD");
        values.put("af_content_id", productId);
        values.put("af_revenue", dollar);
        values.put("af_quantity", "1");
        values.put("day",params.getString("day"));
        values.put("chapter",params.getString("chapter"));
        values.put("times",params.getString("times"));
        // The accid and orderId fields of data are sent under the names id and order.
        values.put("id",params.getString("accid"));
        values.put("order",params.getString("orderId"));
        values.put("package",params.getString("package"));        
        
        //验价的埋点数据
        Log.e("@@@@@@@@===", values.toString());
        Log.e("@@@@@@@@===", "key:"+key);
        Log.e("@@@@@@@@===", "sign:"+sign);
        Log.e("@@@@@@@@===", "old_json:"+old_json);
        Log.e("@@@@@@@@===", "dollar:"+dollar);
        AppsflyerInit.getInstance().playValidation(
            AppActivity.app,key,sign,old_json,dollar,"USD",values
        , new PlayCallback(){
            @Override
            public void onValidateInApp() {
                Log.e("@@@@@!!!!!######", "验证成功");
            }
            @Override
            public void onValidateInAppFailure(String data) {
                Log.e("@@@@@!!!!!######", "验证失败："+data);
            }
        });
    }

    /**
     * Treats the trailing run of digits in product_id as cents. Example: "pack_1999" matches
     * "1999", and 1999 / 100 gives 19.99 as a float.
     */
    public static float id2Dollar(String product_id){
        Pattern pattern = Pattern.compile("\\d+$");
        Matcher matcher = pattern.matcher(product_id);
        matcher.find();
        return Float.parseFloat(matcher.group())/100;
    }
}
