/*
 * Tests the subscribed-services screen. One test adds a payment method and a subscription by
 * posting straight to the server, then flips the auto-renew switch twice: it first backs out of
 * the confirmation, then confirms it, and checks both the stored subscription and the switch. The
 * other test checks the empty state for a patient with no subscriptions.
 */
package com.zaldabex.activities.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.R;
import com.zaldabex.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

public class MyServicesActivityTest extends SettingsHarness {

    @Test
    public void theAutoRenewSwitchTurnsRenewalOffAtTheServer() throws Exception {
        // The session id returned by signIn is what the setup posts send.
        String session = signIn();
        // A payment method is added first, as a setup step for the subscription below.
        post("/mobilebraintreepaymentgateway/AddPaymentMethod",
                new JSONObject().put("SessionId", session).put("nonceFromTheClient", "fake-valid-visa-nonce"));
        // A "success" value of 0 is what this reply is expected to carry for an accepted
        // subscription.
        assertEquals(0, post("/mobileservice/SubscribeService", new JSONObject().put("SessionId", session)
                .put("ServiceId", "12").put("Duration", "30").put("AmountPaid", "35")
                .put("start_date", Utils.serverDateFormat.format(new Date())).put("Autorenew", true)).getInt("success"));

        MyServicesActivity mine = launch(MyServicesActivity.class);
        RecyclerView list = mine.findViewById(R.id.my_services_recycler);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // rows() runs a layout pass first so that a view holder exists for each position.
        CompoundButton renew = rows(list).get(0).findViewById(R.id.subscribed_service_autoRenew);
        assertTrue(renew.isChecked());
        // Leaving the question with Back puts the switch back.
        renew.performClick();
        // Back cancels the confirmation without pressing either button.
        ShadowDialog.getLatestDialog().onBackPressed();
        settle();
        // The switch is read again after a new layout pass, because the row may have been rebound.
        renew = rows(list).get(0).findViewById(R.id.subscribed_service_autoRenew);
        assertTrue(renew.isChecked());

        renew.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure want to turn off automatic renewal of Family doctor on call?",
                text(confirm.getWindow().getDecorView(), R.id.two_buttons_dialog_message));
        // Confirming sends the change, and the message dialog awaited next reports that it
        // succeeded.
        confirm.findViewById(R.id.two_buttons_dialog_ok).performClick();
        awaitMessage("Automatic renewal turned off");
        assertFalse(stored("serviceSubscriptions").getJSONObject(0).getBoolean("Autorenew"));
        assertFalse(((CompoundButton) rows(list).get(0).findViewById(R.id.subscribed_service_autoRenew)).isChecked());
    }

    @Test
    public void withoutSubscriptionsTheEmptyTextShows() throws Exception {
        signIn();
        MyServicesActivity mine = launch(MyServicesActivity.class);
        await(() -> mine.findViewById(R.id.noService).getVisibility() == View.VISIBLE);
        // The empty state also shows a toast with the same meaning.
        assertEquals("No subscribed services", ShadowToast.getTextOfLatestToast());
    }
}
