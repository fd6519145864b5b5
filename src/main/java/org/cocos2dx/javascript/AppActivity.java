/*
 * Main game activity: on create it stores itself in the static app field, runs the version check
 * on the app's files directory, registers the unified SDK's logout listener before initialising
 * that SDK, and initialises the payment helper; resume, pause and destroy are forwarded to the
 * unified SDK.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;

import cn.mividor.platform.GyyxSDKUnify;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 游戏主界面：启动时清理过期热更资源，初始化各 SDK
 */
public class AppActivity extends Cocos2dxActivity {

    public static AppActivity app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = this;
        VersionUtil.validateVersion(this, getFilesDir().getAbsolutePath());
        GyyxSDKUnify.getInstance().setExtendListener("logout", GyyxSdk.getInstance().loginOutListener);
        GyyxSDKUnify.getInstance().init(this, GyyxSdk.getInstance().initListener);
        FirebaseSdk.instance.initGooglePay();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GyyxSDKUnify.getInstance().resume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GyyxSDKUnify.getInstance().pause();
    }

    @Override
    protected void onDestroy() {
        // The SDK is torn down before the activity's own destruction runs.
        GyyxSDKUnify.getInstance().destroy();
        super.onDestroy();
    }
}
