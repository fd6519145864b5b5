/*
 * Single entry point of the SDK. initialize reads APP_ID, PUBLIC_KEY and an optional CHANNEL_NAME
 * from the manifest meta-data, and reports an error by throwing or through the callback. Otherwise
 * it builds the instance, which wires SdkContext, the payment dialog, the license checker, the
 * auth manager and the network client, and loads stored auth info. It then runs the init request
 * and login, first on a pooled thread when no advertising id is stored yet. The instance methods
 * work on shared static state in SdkContext and first pass checkInit, which needs a user id in the
 * auth info; the query methods refresh the token and retry when it is not valid.
 */
package com.garvevio.opensdk;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.garvevio.opensdk.common.PaymentCallback;
import com.garvevio.opensdk.common.GarveVioCallback;
import com.garvevio.opensdk.common.model.ResponseThrowable;
import com.garvevio.opensdk.network.HttpClient;
import com.garvevio.opensdk.network.NetworkClient;
import com.garvevio.opensdk.network.NetworkSetup;
import com.garvevio.opensdk.util.Checks;
import com.garvevio.opensdk.util.Logger;
import com.garvevio.opensdk.util.OpenSdkUtils;
import com.garvevio.opensdk.util.SdkConfig;
import com.garvevio.opensdk.util.SdkContext;
import com.garvevio.opensdk.util.AuthApi;

import org.json.JSONException;
import org.json.JSONObject;

public class GarveVioOpenSDK {

  public static final String SIGN_METHOD_SHA1 = "sha1";
  public static final String SIGN_METHOD_SHA256 = "sha256";

  private static GarveVioOpenSDK instance;
  /**
   * Read only in the constructor, so setSignMethod takes effect only when called before
   * initialize.
   */
  private static String signMethod = SIGN_METHOD_SHA256;

  private PaymentDialog paymentDialog;

  private LicenseChecker licenseChecker;

  private AuthManager authManager;

  private static final Object instanceLock = new Object();
  /**
   * Guards lazy creation of networkClient, so each instance builds one client.
   */
  private Object networkClientLock = new Object();
  private NetworkClient networkClient;

  private GarveVioOpenSDK(Activity context) {
    // SdkContext is set up first because every later step reads from or writes to it.
    SdkContext.init(context);
    paymentDialog = PaymentDialog.newInstance();
    licenseChecker = new LicenseChecker(context.getApplicationContext());
    authManager = new AuthManager(context);
    SdkContext.getSettings().init(context, signMethod);
    NetworkClient.setEnabled(true);
    NetworkClient.setMaxConnections(20);
    NetworkSetup.setClient(getNetworkClient());
    // A fresh AuthInfo gets the app id before AuthStorage.load fills in the stored values.
    SdkContext.setAuthInfo(new AuthInfo());
    SdkContext.getAuthInfo().setAppId(SdkContext.getAppId());
    AuthStorage.load(context, SdkContext.getAuthInfo());
    SdkConfig.setAppId(SdkContext.getAppId());
  }

  private NetworkClient getNetworkClient() {
    synchronized (networkClientLock) {
      if (networkClient == null) {
        // Created once with the value 10000 and then reused.
        networkClient = NetworkClient.create(10000);
      }
      return networkClient;
    }
  }

  private static void loginWithDevice(Context context, final GarveVioCallback callback,
      boolean forceLogin) {
    // Stores the advertising id so the next initialize can skip the pooled-thread path.
    AuthStorage.saveAdvertisingId(context, OpenSdkUtils.getAdvertisingId(context));
    initSdkAndLogin(callback, forceLogin);
  }

  private static void initSdkAndLogin(GarveVioCallback callback, final boolean refresh) {

    // On init success, login runs only when a callback exists, while SdkContext.onInitialized runs
    // either way; on init failure only the callback's onError is called.
    GarveVioCallback internelCallback = new GarveVioCallback() {
      @Override
      public void onSuccess(String result) {
        if (callback != null) {
          // getInstance does not throw here because initialize assigns instance before starting
          // this flow.
          getInstance().authManager.login(callback, refresh);
        } else {
          Logger.log("callback == null");
        }
        SdkContext.onInitialized();
      }

      @Override
      public void onError(String message) {
        Logger.log("first error: " + message);
        if (callback != null) {
          callback.onError(message);
        }
      }
    };
    HttpClient.getInstance().initSdk(internelCallback);
  }

  /**
   * Returns true when the auth info holds a user id; otherwise a null callback causes an
   * IllegalStateException, and a non-null one gets a 401 ResponseThrowable string and a false
   * result.
   */
  private static boolean checkInit(GarveVioCallback callback) {
    if (SdkContext.getAuthInfo() == null || SdkContext.getAuthInfo().getUserId() == null) {
      Logger.log("checkInit UserId == null");
      if (callback == null) {
        throw new IllegalStateException(
            "must be invoked after GarveVioOpenSDK#initialize(Context)");
      } else {
        callback.onError(new ResponseThrowable(401,
            "must be invoked after GarveVioOpenSDK#initialize(Context)")
            .toString());
        return false;
      }
    }

    return true;
  }

  private static void loginAsync(final Context context, final GarveVioCallback callback,
      final boolean forceLogin) {
    ThreadPool.getExecutor().execute(() -> {
      loginWithDevice(context, callback, forceLogin);
    });
  }

  /**
   * instance is assigned only after the meta-data checks in initialize pass, so a failed
   * initialize leaves the earlier value in place.
   */
  public static GarveVioOpenSDK getInstance() {
    if (instance == null) {
      throw new IllegalStateException(
          "GarveVioOpenSDK#getInstance() must be invoked after GarveVioOpenSDK#initialize(Context)");
    } else {
      synchronized (instanceLock) {
        return instance;
      }
    }
  }

  public static GarveVioOpenSDK initialize(Activity context) {
    return initialize(null, context);
  }

  public static GarveVioOpenSDK initialize(GarveVioCallback callback, final Activity context) {
    return initialize(callback, context, false);
  }

  /**
   * Returns null after reporting an error through the callback, and throws a RuntimeException when
   * there is no callback.
   */
  public static GarveVioOpenSDK initialize(GarveVioCallback callback, final Activity context,
      final boolean forceLogin) {
    String errMsg = null;
    Bundle packageMetaData = OpenSdkUtils.getMetaData(context);

    // Meta-data is read only while SdkContext has no app id; logout clears it, so the next
    // initialize reads the manifest again.
    if (SdkContext.getAppId() == null) {
      if (packageMetaData != null) {
        if (packageMetaData.containsKey("com.garvevio.APP_ID") && Checks.isNotEmpty(
            packageMetaData.getString("com.garvevio.APP_ID"))) {
          SdkContext.setAppId(packageMetaData.getString("com.garvevio.APP_ID"));
          if (packageMetaData.containsKey("com.garvevio.PUBLIC_KEY") && Checks.isNotEmpty(
              packageMetaData.containsKey("com.garvevio.PUBLIC_KEY"))) {
            // Any non-null result from setPublicKey becomes errMsg and stops initialization.
            errMsg = SdkContext.setPublicKey(
                String.valueOf(packageMetaData.getString("com.garvevio.PUBLIC_KEY")));
          } else {
            errMsg = SdkConfig.getPublicKeyError();
          }
        } else {
          // Example: with no APP_ID entry, a caller that passes a callback gets onError with code
          // 1000 and this text, and initialize returns null.
          errMsg = "APP_ID not defined. You must provide APP_ID in AndroidManifest.xml.\n" +
              "<meta-data\n" +
              "    android:name=\"com.garvevio.APP_ID\"\n" +
              "    android:value=\"<Your App Id>\" />";
        }

        // CHANNEL_NAME is optional; leaving it out produces no error.
        if (packageMetaData.containsKey("CHANNEL_NAME") && Checks.isNotEmpty(
            packageMetaData.getString("CHANNEL_NAME"))) {
          SdkContext.getSettings().setChannelName(packageMetaData.getString("CHANNEL_NAME"));
        }
      } else {
        errMsg = "Can\\'t get Application metadata";
      }
    }

    if (errMsg != null) {
      if (callback == null) {
        throw new RuntimeException(errMsg);
      } else {
        callback.onError(
            new ResponseThrowable(1000, errMsg).toString());
      }
      return null;
    }

    instance = new GarveVioOpenSDK(context);

    // With no stored advertising id, loginAsync fetches and saves one on the ThreadPool executor
    // before the init request; otherwise the init request starts on the calling thread.
    if (TextUtils.isEmpty(AuthStorage.getAdvertisingId())) {
      loginAsync(context, callback, forceLogin);
    } else {
      initSdkAndLogin(callback, forceLogin);
    }

    return instance;
  }

  public static void setSignMethod(String signMethod) {
    GarveVioOpenSDK.signMethod = signMethod;
  }

  /**
   * @param userId 关联账号id
   */
  public void bindUserId(String userId) {
    // Checks only that auth info exists, unlike checkInit, which also needs a user id.
    if (SdkContext.getAuthInfo() == null) {
      Logger.log("no init");
      throw new IllegalStateException("must be invoked after GarveVioOpenSDK#initialize(Context)");
    }
    AuthApi.bindUserId(userId);
  }

  /**
   * license 校验
   */
  public void checkLicense(GarveVioCallback callback) {
    if (!checkInit(callback)) {
      return;
    }
    licenseChecker.check(callback);
  }

  public void checkReward(GarveVioCallback callback) {
    if (!checkInit(callback)) {
      return;
    }
    // After bindedReward is 1, the answer comes from SdkContext without a request.
    if (SdkContext.bindedReward != 1) {
      HttpClient.getInstance().queryReward(SdkContext.getAuthInfo().getToken(), new GarveVioCallback() {

        @Override
        public void onSuccess(String result) {
          Logger.log("what s1: " + result);
          try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject jsonData = jsonObject.optJSONObject("data");
            if (jsonData != null) {
              // Example: {"data":{"type":"SUCCESS","result":{"bindedReward":1}}} sets bindedReward
              // to 1, so later calls skip the query.
              if ("SUCCESS".equals(jsonData.optString("type"))) {
                JSONObject jsonInfo = jsonData.optJSONObject("result");
                if (Checks.isNotEmpty(jsonInfo)) {
                  SdkContext.bindedReward = jsonInfo.optInt("bindedReward");
                }
              }
            }
          } catch (JSONException e) {
            // A parse failure is only printed; the callback still gets the current reward result
            // below.
            e.printStackTrace();
          }
          Logger.log("what s2: " + SdkContext.bindedReward);

          callback.onSuccess(SdkContext.getRewardResult());
        }

        @Override
        public void onError(String message) {
          Logger.log("what s3: " + message);
          callback.onError(message);
        }
      });
    } else {
      callback.onSuccess(SdkContext.getRewardResult());
    }
  }

  public void getOrderInfoById(GarveVioCallback callback, String orderId) {
    if (!checkInit(callback)) {
      return;
    }
    AuthApi.getOrderInfo(callback, orderId);
  }

  public void consume(GarveVioCallback callback, String orderCode, String productId) {
    if (!checkInit(callback)) {
      return;
    }
    HttpClient.getInstance()
        .consume(orderCode, productId, new GarveVioCallback() {
      @Override
      public void onSuccess(String result) {
        callback.onSuccess(result);
      }

      @Override
      public void onError(String message) {
        callback.onError(message);
      }
    });
  }

  public void logout(GarveVioCallback callback, Context context) {
    if (!checkInit(callback)) {
      return;
    }

    // Clearing the app id makes the next initialize read the manifest again, and AuthStorage.clear
    // drops the stored auth data.
    SdkContext.setAppId(null);
    SdkContext.setPublicKey(null);
    AuthStorage.clear(context);

    if (callback != null) {
      callback.onSuccess("{\"code\":200,\"message\":\"success\"}");
    }

    SdkContext.onLogout();
  }

  public void purchase(PaymentCallback callback, Activity context, String tag) {
    // Passes empty strings for uuid and gUid.
    purchase(callback, context, tag, "", "");
  }

  public void purchase(PaymentCallback callback, Activity context, String tag, String uuid,
      String gUid) {
    if (!checkInit(null)) {
      return;
    }

    // Stored in SdkContext static fields before the dialog opens.
    SdkContext.purchaseUuid = uuid;
    SdkContext.purchaseGUid = gUid;

    if (paymentDialog != null) {
      paymentDialog.setProductId(tag);
      paymentDialog.setPaymentCallback(callback);
      FragmentManager fragmentManager = context.getFragmentManager();
      try {
        // Removes the reused dialog fragment before show adds it again; commit throws
        // IllegalStateException once the activity has saved its state, so the removal is retried
        // with commitAllowingStateLoss.
        fragmentManager.beginTransaction().remove(paymentDialog).commit();
      } catch (IllegalStateException e) {
        fragmentManager.beginTransaction().remove(paymentDialog).commitAllowingStateLoss();
      }
      paymentDialog.show(fragmentManager, "PaymentDialog");
    }
  }

  public void restorePurchases(GarveVioCallback callback) {
    // Same request as queryPurchases with no product or date filter.
    queryPurchases(callback, "", "");
  }

  public void restorePurchases(GarveVioCallback callback, String productId) {
    queryPurchases(callback, productId, "");
  }

  public void queryPurchases(GarveVioCallback callback) {
    queryPurchases(callback, "", "");
  }

  public void queryPurchases(GarveVioCallback callback, String productId) {
    queryPurchases(callback, productId, "");
  }

  public void queryPurchases(GarveVioCallback callback, final String productId,
      final String purchaseDate) {
    if (!checkInit(callback)) {
      return;
    }

    // With no valid token, refreshToken runs first, and on success this method calls itself again
    // with the same arguments.
    if (SdkContext.getAuthInfo() != null && SdkContext.getAuthInfo().hasValidToken()) {
      HttpClient.getInstance()
          .queryPurchases(productId, purchaseDate, new GarveVioCallback() {
            @Override
            public void onSuccess(String result) {
              callback.onSuccess(result);
            }

            @Override
            public void onError(String message) {
              callback.onError(message);
            }
          });
    } else {
      GarveVioCallback tokenKeeper = new GarveVioCallback() {
        @Override
        public void onSuccess(String result) {
          queryPurchases(callback, productId, purchaseDate);
        }

        @Override
        public void onError(String message) {
          callback.onError(message);
        }
      };
      AuthApi.refreshToken(tokenKeeper);
    }
  }

  public void queryProducts(GarveVioCallback callback) {
    if (!checkInit(callback)) {
      return;
    }

    // Same refresh-then-retry pattern as queryPurchases.
    if (SdkContext.getAuthInfo() != null && SdkContext.getAuthInfo().hasValidToken()) {
      HttpClient.getInstance()
          .queryProducts(new GarveVioCallback() {
            @Override
            public void onSuccess(String result) {
              callback.onSuccess(result);
            }

            @Override
            public void onError(String message) {
              callback.onError(message);
            }
          });
    } else {
      GarveVioCallback tokenKeeper = new GarveVioCallback() {
        @Override
        public void onSuccess(String result) {
          queryProducts(callback);
        }

        @Override
        public void onError(String message) {
          callback.onError(message);
        }
      };
      AuthApi.refreshToken(tokenKeeper);
    }
  }

  public void closePaymentUI() {
    // Passing null makes checkInit throw instead of returning false when the SDK has no user id.
    if (!checkInit(null)) {
      return;
    }
    if (paymentDialog != null) {
      paymentDialog.dismissSafely();
    }
  }
}
