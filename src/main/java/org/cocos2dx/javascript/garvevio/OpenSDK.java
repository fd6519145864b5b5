/*
 * Connects the game's scripts to a login and payment SDK through one eager singleton that holds
 * the SDK callback objects. Each static entry point posts its SDK call to the UI thread through
 * AppActivity.app and passes the matching listener field. Results come back to those listeners,
 * which show toasts. For logout and for failed or cancelled payments, they also post a JavaScript
 * call to the GL thread through Cocos2dxJavascriptJavaBridge. AppActivity.app must be set before
 * any entry point or listener runs.
 */
package org.cocos2dx.javascript.garvevio;

import android.util.Log;
import android.widget.Toast;

import com.garvevio.opensdk.GarveVioOpenSDK;
import com.garvevio.opensdk.common.PaymentCallback;
import com.garvevio.opensdk.common.GarveVioCallback;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class OpenSDK {
    /**
     * Created at class load, so the listener fields exist before any static method reaches them
     * through getInstance.
     */
    private static final OpenSDK instance = new OpenSDK();

    public static OpenSDK getInstance() {
        return instance;
    }


    /**
     * Login success shows the raw response string as a toast and logs it, while errors are only
     * logged, so neither outcome reaches script.
     */
    public GarveVioCallback loginListener = new GarveVioCallback() {
        @Override
        public void onSuccess(String response) {
            Toast.makeText(AppActivity.app, response, Toast.LENGTH_LONG).show();
            Log.i("----->", "response = " + response);

            AppActivity.app.runOnGLThread(new Runnable() {
                @Override
                public void run() {

                }
            });

        }

        @Override
        public void onError(String error) {
            Log.i("----->", "response = " + error);
        }
    };

    public GarveVioCallback loginOutListener = new GarveVioCallback() {
        @Override
        public void onSuccess(String response) {
            // The toast is shown here, on the thread that delivers the SDK callback (the GL thread
            // has no Looper to show one); the script call is posted to the GL thread, where the JS
            // engine runs.
            Toast.makeText(AppActivity.app, "用户注销成功", Toast.LENGTH_LONG).show();
            AppActivity.app.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("SdkMgr.instance.loginAccountOutResult()");
                }
            });
        }

        @Override
        public void onError(String error) {
            Toast.makeText(AppActivity.app, "用户注销失败", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Restore outcomes are shown only as toasts, and nothing is sent to script.
     */
    public GarveVioCallback restorePurchases = new GarveVioCallback() {
        @Override
        public void onSuccess(String response) {

            Toast.makeText(AppActivity.app, "恢复已购商品", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(String error) {
            Toast.makeText(AppActivity.app, "恢复商品失败", Toast.LENGTH_LONG).show();
        }
    };


    /**
     * The SDK call is posted to the UI thread, and its result arrives in loginOutListener.
     */
    public static void LoginOut() {

        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Log.i("----->", "账号注销");
                GarveVioOpenSDK.getInstance().logout(getInstance().loginOutListener, AppActivity.app);

            }
        });

    }


    /**
     * 恢复内购
     */
    public static void restore() {

        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Log.i("----->", "恢复内购");
                GarveVioOpenSDK.getInstance().restorePurchases(getInstance().restorePurchases);
            }
        });

    }



    /**
     * Error and cancel both post cc.PayMgr.CallPaymentResult(false) to the GL thread, so script
     * cannot tell them apart. Completion sends nothing back from here.
     */
    private PaymentCallback mPaymentCallback = new PaymentCallback() {
        @Override
        public void onComplete(String response) {

        }

        @Override
        public void onError(String error) {
            Log.i("----->", "支付失败"+error);
            AppActivity.app.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("----->游戏回调", "支付失败");
                    Cocos2dxJavascriptJavaBridge.evalString("cc.PayMgr.CallPaymentResult(false)");
                }
            });
        }

        @Override
        public void onCancel() {
            Log.i("----->", "支付取消");
            AppActivity.app.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("----->游戏回调", "支付取消");
                    Cocos2dxJavascriptJavaBridge.evalString("cc.PayMgr.CallPaymentResult(false)");
                }
            });
        }
    };


    /**
     * Only productId and cpOrderId are passed on to the SDK, with null as the final argument, and
     * the result goes to mPaymentCallback.
     */
    public static void purchase(
            String openid, String productId,

            String userId, String item, float singlePrice, int amountNum,

            String cpOrderId,
            String extra,
            int extraNum1,
            int extraNum2,
            String notifyUrl
    ) {

        AppActivity.app.runOnUiThread(new Runnable() {
            public void run() {

                Log.i("----->", "发起支付-----" + openid + "---" + userId + "---" + item + "---" + singlePrice + "---" + amountNum + "---" + cpOrderId + "---" + notifyUrl);

                GarveVioOpenSDK.getInstance().purchase(
                        getInstance().mPaymentCallback,
                        AppActivity.app,
                        productId,
                        cpOrderId,
                        null
                );
            }
        });
    }


    /**
     * Returns an empty string at once, before the UI-thread task runs. The SDK initialize call
     * takes loginListener, so the login result arrives there later.
     */
    public static String showLogin() {


        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("----->", "显示登录界面");
                GarveVioOpenSDK.initialize(getInstance().loginListener, AppActivity.app);

            }
        });
        return "";
    }


}
