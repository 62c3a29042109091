/*
 * Drives the service subscription flow end to end. A first attempt without a stored payment method
 * is refused with an offer to add one. A card result is then handed back to the payment screen,
 * and a second attempt succeeds. The subscribe helper waits for the two services to load, picks
 * the first period of the first service with auto-renew on, and returns the dialog that follows
 * the server's reply. After success the test reads the stored subscription and payment records and
 * checks that the services and payment history screens show the same amount, method and
 * transaction id.
 */
package com.zaldabex.activities.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.braintreepayments.api.dropin.DropInActivity;
import com.braintreepayments.api.dropin.DropInResult;
import com.zaldabex.R;
import com.zaldabex.activities.SettingNew_Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SubscribeServicesActivityTest extends SettingsHarness {

    @Test
    public void refusedWithoutAPaymentMethodThenAcceptedAndListedOnceOneIsAdded() throws Exception {
        signIn();
        launch(SettingNew_Activity.class).findViewById(R.id.subscribeService).performClick();
        SubscribeServicesActivity services = follow(SubscribeServicesActivity.class);
        Dialog offer = subscribe(services);
        assertEquals("Add Payment Method", text(offer.getWindow().getDecorView(), R.id.two_buttons_dialog_title));
        assertEquals("No payment method is stored\nWant to add one?", text(offer.getWindow().getDecorView(), R.id.two_buttons_dialog_message));
        // The subscription count is read from the server's store, so this proves the refusal
        // happened before anything was saved, not merely that the screen hid it.
        assertEquals(0, stored("serviceSubscriptions").length());

        offer.findViewById(R.id.two_buttons_dialog_ok).performClick();
        PaymentMethodActivity payment = follow(PaymentMethodActivity.class);
        // The no-card container only becomes visible once the payment screen knows no method is
        // stored, so the add button is pressed after that wait.
        await(() -> payment.findViewById(R.id.pay_method_container_nocard).getVisibility() == View.VISIBLE);
        payment.findViewById(R.id.pay_method_add).performClick();
        // The add button must start the Drop-in activity; the intent it started is kept so its
        // result can be delivered to the same request below.
        Intent dropIn = nextStarted();
        assertEquals(DropInActivity.class.getName(), dropIn.getComponent().getClassName());
        // The card is taken by Braintree's Drop-in, which is not here: the test hands back its nonce.
        shadowOf(payment).receiveResult(dropIn, Activity.RESULT_OK, new Intent().putExtra(
                "com.braintreepayments.api.dropin.EXTRA_DROP_IN_RESULT", new DropInResult("Visa", "fake-valid-visa-nonce", "")));
        // The result is handled asynchronously, so the test waits until the patient record holds a
        // paymentMethod before it subscribes again.
        awaitTrue(() -> patient().has("paymentMethod"));

        // A fresh screen is launched for the second attempt, which now passes the payment check
        // and reaches the server.
        subscribe(launch(SubscribeServicesActivity.class));
        awaitMessage("Subscribed to Chronic care follow-up");
        assertEquals(1, stored("serviceSubscriptions").length());
        JSONObject payment1 = stored("payments").getJSONObject(0);
        // The payment stores the period's price as the string 20, and its method label combines
        // the card type with the last four digits, giving Visa ending in 1111.
        assertEquals("20", payment1.getString("Amount"));
        assertEquals("Visa ending in 1111", payment1.getString("MethodAccount"));

        MyServicesActivity mine = launch(MyServicesActivity.class);
        RecyclerView subscribed = mine.findViewById(R.id.my_services_recycler);
        // Waiting for exactly one item shows that the single subscription is listed, and only
        // once.
        await(() -> subscribed.getAdapter() != null && subscribed.getAdapter().getItemCount() == 1);
        View row = rows(subscribed).get(0);
        assertEquals("Chronic care follow-up", text(row, R.id.subscribed_service_name));
        assertEquals("20 USD", text(row, R.id.subscribed_amount));

        PaymentHistoryActivity history = launch(PaymentHistoryActivity.class);
        RecyclerView payments = history.findViewById(R.id.payment_history_recycler);
        await(() -> payments.getAdapter() != null && payments.getAdapter().getItemCount() == 1);
        View paid = rows(payments).get(0);
        assertEquals("20", text(paid, R.id.paymenthistory_amount));
        assertEquals("Visa ending in 1111", text(paid, R.id.paymenthistory_paymentmethod));
        // The purpose line joins the service name with the period length: Chronic care follow-up
        // and 30 days.
        assertEquals("Chronic care follow-up for 30 days", text(paid, R.id.paymenthistory_purpose));
        // The history row shows the transaction id that the store recorded for the payment,
        // linking the two records.
        assertEquals(payment1.getString("TransactionId"), text(paid, R.id.paymenthistory_tx_refund_id));
    }

    @Test
    public void aProfileWithoutEmailIsOfferedTheProfileScreen() throws Exception {
        signIn();
        // An empty email on the stored patient is enough to stop the subscribe step at a profile
        // prompt instead of the payment one.
        patient().put("email", "");
        Dialog offer = subscribe(launch(SubscribeServicesActivity.class));
        assertEquals("Add your email address to your profile before subscribing",
                text(offer.getWindow().getDecorView(), R.id.two_buttons_dialog_message));
        offer.findViewById(R.id.two_buttons_dialog_ok).performClick();
        // OK on the prompt opens the profile screen; only the class of the started activity is
        // checked.
        assertEquals(ProfileManagerActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aSubscriptionThatCannotReachTheServerSaysSo() throws Exception {
        signIn();
        SubscribeServicesActivity services = launch(SubscribeServicesActivity.class);
        RecyclerView list = services.findViewById(R.id.services_recycler);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // The server is stopped only after the list has loaded, so only the subscribe request
        // fails, and its exception's own text is shown to the user.
        server.stop();
        subscribe(services);
        awaitMessage("java.net.ConnectException: Connection refused");
    }

    /** Subscribes to the first service's first period with auto-renew; returns the dialog after the reply. */
    private static Dialog subscribe(SubscribeServicesActivity services) {
        RecyclerView list = services.findViewById(R.id.services_recycler);
        // Both services must be present; the first card is expected to be the chronic care service
        // priced at 20 USD for 30 days.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        View card = rows(list).get(0);
        assertEquals("Chronic care follow-up", text(card, R.id.service_name));
        // Clicking the first row of the card's inner period list opens the subscribe dialog
        // checked below.
        rows(card.findViewById(R.id.services_periodprice_recycler)).get(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("20 USD", text(dialog.getWindow().getDecorView(), R.id.subscribe_service_dialog_amount));
        assertEquals("30 Days", text(dialog.getWindow().getDecorView(), R.id.subscribe_service_dialog_duration));
        ((CheckBox) dialog.findViewById(R.id.subscribe_service_dialog_autorenew)).setChecked(true);
        dialog.findViewById(R.id.subscribe_service_dialog_ok).performClick();
        // The confirm dialog is passed in so that the dialog that replaces it after the reply is
        // returned: an offer, a prompt or a message.
        return nextDialog(dialog);
    }
}
