/*
 * Checks that the payment history screen shows its no-data text for a patient without payments,
 * and that a stored session id the server does not accept sends the user to LoginViaMedicalId when
 * the screen opens again.
 */
package com.zaldabex.activities.setting;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.zaldabex.R;
import com.zaldabex.activities.loginActivities.LoginViaMedicalId;
import com.zaldabex.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PaymentHistoryActivityTest extends SettingsHarness {

    @Test
    public void withoutPaymentsTheNoDataTextShowsAndALostSessionSignsOut() throws Exception {
        signIn();
        PaymentHistoryActivity history = launch(PaymentHistoryActivity.class);
        await(() -> history.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);

        // "S-gone" was never issued by the sign-in, so the next request from the screen carries a
        // session the server does not accept.
        new AppPreferences(RuntimeEnvironment.getApplication()).setSessionId("S-gone");
        launch(PaymentHistoryActivity.class);
        assertEquals(LoginViaMedicalId.class.getName(), nextStarted().getComponent().getClassName());
    }
}
