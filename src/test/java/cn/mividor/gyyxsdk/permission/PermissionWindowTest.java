/*
 * Checks the permission request that InitDataModel.initUserInformation starts after init, and what
 * a denial stores. The init request goes to InvisibleActivity with short names and an init flag;
 * denying it stores the time in seconds, and a later init only asks again once an hour has passed
 * since then. A game's own request, denied, stores no time.
 */
package cn.mividor.gyyxsdk.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

import cn.mividor.gyyxsdk.model.InitDataModel;
import cn.mividor.gyyxsdk.permission.request.InvisibleActivity;
import cn.mividor.gyyxsdk.utils.data.nativedata.SharepreferenceEnum;

/** The first permission request after init, and the hour without asking after a denial. */
@RunWith(RobolectricTestRunner.class)
public class PermissionWindowTest {

    /**
     * Clears activities started earlier so the returned intent comes only from this init; saves a
     * denial time only when positive, then idles so the posted start happens, returning null when
     * nothing was started.
     */
    private Intent requestAfterInit(Activity game, long disagreeTime) {
        shadowOf(game).clearNextStartedActivities();
        InitDataModel model = new InitDataModel(game);
        if (disagreeTime > 0) {
            model.savePermissionDisagreeTime(disagreeTime);
        }
        model.initUserInformation();
        ShadowLooper.idleMainLooper();
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void deniedInitRequestIsNotRepeatedWithinAnHour() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Seconds, the unit in which the denial time is stored and compared.
        long now = System.currentTimeMillis() / 1000;

        // 0 stores no denial time, so the request is made.
        Intent intent = requestAfterInit(game, 0);
        assertEquals(InvisibleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Arrays.asList("PHONE_STATE", "STORAGE"), intent.getStringArrayListExtra("permission"));
        assertTrue(intent.getBooleanExtra("init", false));

        // the player denies: the time is stored
        InvisibleActivity invisible = Robolectric.buildActivity(InvisibleActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(invisible).getLastRequestedPermission();
        // The short names from the intent are requested as full names, such as
        // android.permission.READ_PHONE_STATE.
        assertTrue(Arrays.asList(request.requestedPermissions).contains("android.permission.READ_PHONE_STATE"));
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        invisible.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertTrue(invisible.isFinishing());
        long stored = Long.parseLong(new InitDataModel(game).getSystemData(SharepreferenceEnum.DISAGREE_TIME));
        // The stored time is at least now, so the denial was recorded during this test.
        assertTrue(stored >= now);

        // 3590 s ago is inside the hour, so no request; 3602 s ago is past it, so the request
        // starts again.
        assertNull(requestAfterInit(game, now - 3590));
        assertEquals(InvisibleActivity.class.getName(), requestAfterInit(game, now - 3602).getComponent().getClassName());
    }

    @Test
    public void aGameRequestDeniedDoesNotStartTheWindow() {
        // Without the init extra, this is a game request; CAMERA is requested as
        // android.permission.CAMERA.
        Intent intent = new Intent().putStringArrayListExtra("permission", new ArrayList<>(Arrays.asList("CAMERA")));
        InvisibleActivity invisible = Robolectric.buildActivity(InvisibleActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(invisible).getLastRequestedPermission();
        assertEquals(Arrays.asList("android.permission.CAMERA"), Arrays.asList(request.requestedPermissions));
        invisible.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Denying a game request leaves DISAGREE_TIME unset, so the init window is unaffected.
        assertNull(new InitDataModel(invisible).getSystemData(SharepreferenceEnum.DISAGREE_TIME));
    }
}
