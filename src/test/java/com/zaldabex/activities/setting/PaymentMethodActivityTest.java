/*
 * Tests the payment method screen with the Braintree Drop-in. The add button starts Drop-in with a
 * client token from the server; the Drop-in result is then handed back through receiveResult, and
 * the patient record on the server is checked for a "paymentMethod" entry. A method that the
 * screen should list and then delete is stored by posting straight to the server.
 */
package com.zaldabex.activities.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.braintreepayments.api.dropin.DropInActivity;
import com.braintreepayments.api.dropin.DropInRequest;
import com.braintreepayments.api.dropin.DropInResult;
import com.zaldabex.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PaymentMethodActivityTest extends SettingsHarness {

    @Test
    public void theDropInAsTheAppStartsItEndsWithNothingStored() throws Exception {
        signIn();
        PaymentMethodActivity payment = launch(PaymentMethodActivity.class);
        // The no-card container shows once the screen has learned that no method is stored.
        await(() -> payment.findViewById(R.id.pay_method_container_nocard).getVisibility() == View.VISIBLE);
        payment.findViewById(R.id.pay_method_add).performClick();
        // The intent the add button started carries the client token that the assertion expects to
        // begin with "sandbox-token-".
        Intent request = nextStarted();
        assertTrue(request.getStringExtra(DropInRequest.EXTRA_CLIENT_TOKEN).startsWith("sandbox-token-"));

        // The real DropInActivity is started with that intent; the test expects it to finish at
        // once with RESULT_CANCELED.
        DropInActivity dropIn = Robolectric.buildActivity(DropInActivity.class, request).setup().get();
        assertTrue(dropIn.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dropIn).getResultCode());
        // The cancelled result is passed back to the screen as if Drop-in had returned it.
        shadowOf(payment).receiveResult(request, shadowOf(dropIn).getResultCode(), shadowOf(dropIn).getResultIntent());
        settle();
        // A cancelled Drop-in must not lead to any AddPaymentMethod request.
        assertNull(server.store.lastRequest("/mobilebraintreepaymentgateway/AddPaymentMethod"));
        assertFalse(patient().has("paymentMethod"));
        assertEquals(View.VISIBLE, payment.findViewById(R.id.pay_method_container_nocard).getVisibility());
    }

    @Test
    public void anUnverifiedNonceIsRefusedAndAStoredMethodIsShownThenDeleted() throws Exception {
        String session = signIn();
        PaymentMethodActivity payment = launch(PaymentMethodActivity.class);
        await(() -> payment.findViewById(R.id.pay_method_container_nocard).getVisibility() == View.VISIBLE);
        payment.findViewById(R.id.pay_method_add).performClick();
        // The DropInResult is placed under the extra key the screen reads, and it carries a nonce
        // the server does not recognise.
        shadowOf(payment).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().putExtra(
                "com.braintreepayments.api.dropin.EXTRA_DROP_IN_RESULT", new DropInResult("Visa", "made-up-nonce", "")));
        await(() -> "The payment method could not be verified".equals(ShadowToast.getTextOfLatestToast()));
        // The refused nonce left nothing stored on the patient record.
        assertFalse(patient().has("paymentMethod"));

        // A nonce the server accepts is posted directly, so the next screen finds a stored card.
        post("/mobilebraintreepaymentgateway/AddPaymentMethod",
                new JSONObject().put("SessionId", session).put("nonceFromTheClient", "fake-valid-mastercard-nonce"));
        PaymentMethodActivity stored = launch(PaymentMethodActivity.class);
        View card = stored.findViewById(R.id.pay_method_card_main_container);
        await(() -> card.getVisibility() == View.VISIBLE);
        // The card is described by its brand and last four digits.
        assertEquals("MasterCard ending in 4444", text(card, R.id.payment_method_text));

        stored.findViewById(R.id.pay_method_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> stored.findViewById(R.id.pay_method_container_nocard).getVisibility() == View.VISIBLE);
        // The card container is hidden once the no-card container is showing.
        assertEquals(View.GONE, card.getVisibility());
        assertFalse(patient().has("paymentMethod"));
    }
}
