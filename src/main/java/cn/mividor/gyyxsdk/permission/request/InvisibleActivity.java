/*
 * A transparent Activity that turns the names in the intent's "permission" list into Android
 * permissions, requests only those not yet granted, and then closes. onCreate finishes at once
 * when nothing is missing. Otherwise onRequestPermissionsResult runs, and if any permission was
 * refused and the "init" extra is true, it stores the time in seconds through InitDataModel before
 * finishing.
 */
package cn.mividor.gyyxsdk.permission.request;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import cn.mividor.gyyxsdk.model.InitDataModel;

/**
 * 透明页面，申请 "permission" 中的权限。"init" 为 true（初始化时的申请）且用户拒绝时记下拒绝时间，一小时内不再申请。
 */
public class InvisibleActivity extends Activity {
    private static final int REQUEST_CODE = 1024;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> needRequest = new ArrayList<>();
        ArrayList<String> names = getIntent().getStringArrayListExtra("permission");
        if (names != null) {
            for (String name : names) {
                for (String permission : toPermissions(name)) {
                    if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        needRequest.add(permission);
                    }
                }
            }
        }
        // Without finish here, the invisible Activity would stay on top with no permission dialog
        // to end it.
        if (needRequest.isEmpty()) {
            finish();
            return;
        }
        requestPermissions(needRequest.toArray(new String[0]), REQUEST_CODE);
    }

    /**
     * 权限组名（PHONE_STATE、STORAGE）或权限名
     */
    private static String[] toPermissions(String name) {
        if ("PHONE_STATE".equals(name)) {
            return new String[]{"android.permission.READ_PHONE_STATE"};
        }
        if ("STORAGE".equals(name)) {
            return new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        }
        // Any other name is used as is when it contains a dot, and is prefixed otherwise, e.g.
        // CAMERA becomes android.permission.CAMERA.
        return new String[]{name.contains(".") ? name : "android.permission." + name};
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which Android returns when the request is interrupted, counts as
        // a refusal.
        boolean denied = grantResults.length == 0;
        for (int result : grantResults) {
            denied |= result != PackageManager.PERMISSION_GRANTED;
        }
        if (denied && getIntent().getBooleanExtra("init", false)) {
            // The time is stored in seconds, e.g. 1700000000000 ms becomes 1700000000.
            new InitDataModel(this).savePermissionDisagreeTime(System.currentTimeMillis() / 1000);
        }
        finish();
    }
}
