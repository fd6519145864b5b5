/*
 * Inflates the screens that contain the agreement layout and checks the checkbox's starting state
 * on each, the change reports to its listener, and the two terms links. The find-password screen
 * starts unchecked, while the account login starts checked. Each link starts
 * GyAgreeContentActivity with its own service_terms_type extra.
 */
package cn.mividor.gyyxsdk.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.CheckBox;

import cn.mividor.gyyxsdk.R;
import cn.mividor.gyyxsdk.view.activity.GyAgreeContentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The agreement gate: the box's starting state per screen, the reported changes, and the terms links.
 */
@RunWith(RobolectricTestRunner.class)
public class GyCommonUserProtocolLayoutTest {
    /**
     * A started activity, so that links can start screens and the next started intent can be read
     * from its shadow.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Inflates without a parent and finds the shared agreement layout by id in the result.
     */
    private GyCommonUserProtocolLayout protocolOf(int layout) {
        return (GyCommonUserProtocolLayout) LayoutInflater.from(activity).inflate(layout, null)
                .findViewById(R.id.gy_common_user_protocol_layout);
    }

    @Test
    public void agreementStartsCheckedExceptOnFindPasswordAndReportsEachChange() {
        // The find-password screen is the one that starts with the box unchecked.
        CheckBox findPasswordBox = (CheckBox) protocolOf(R.layout.flypig_activity_find_password_input_password)
                .findViewById(R.id.gy_cb_user_protocol);
        assertFalse(findPasswordBox.isChecked());

        GyCommonUserProtocolLayout login = protocolOf(R.layout.flypig_activity_account_login);
        CheckBox box = login.findViewById(R.id.gy_cb_user_protocol);
        assertTrue(box.isChecked());
        final List<Boolean> reported = new ArrayList<>();
        login.setOnCheckedChangeListener(new GyCommonUserProtocolLayout.OnCheckedChangeListener() {
            @Override
            public void onAgreeContentChecked(boolean checked) {
                reported.add(checked);
            }
        });
        // setClickOff unchecks the box and reports false; the click then reports true, so every
        // change is reported once and in order.
        login.setClickOff();
        assertFalse(box.isChecked());
        box.performClick();
        assertEquals(Arrays.asList(false, true), reported);
    }

    @Test
    public void termsLinksOpenTheAgreementPageWithTheirTerms() {
        GyCommonUserProtocolLayout protocol = protocolOf(R.layout.flypig_activity_account_register);
        // The privacy link passes user_privacy_protocol as the terms type.
        protocol.findViewById(R.id.gy_tv_user_privacy).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(GyAgreeContentActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("user_privacy_protocol", privacy.getStringExtra("service_terms_type"));

        protocol.findViewById(R.id.gy_tv_user_service).performClick();
        Intent service = shadowOf(activity).getNextStartedActivity();
        assertEquals(GyAgreeContentActivity.class.getName(), service.getComponent().getClassName());
        // The service link starts the same page with a different terms type.
        assertFalse("user_privacy_protocol".equals(service.getStringExtra("service_terms_type")));
    }
}
