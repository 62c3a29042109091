package com.razorpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Stand-in for the Razorpay checkout (billing; no payment can be taken here). It opens no payment
 * page: open() answers as a checkout that the user backed out of, handing the activity's
 * onPaymentError a cancelled payment on the main thread. It never reports a success.
 */
public class Checkout {

    /** The error code of a payment that the user cancelled. */
    private static final int PAYMENT_CANCELED = 0;

    /** The account's key id; nothing is charged here, so it is not used. */
    public void setKeyID(String keyId) {
    }

    /** The logo shown on the payment page; no page is shown here. */
    public void setImage(int image) {
    }

    /** The activity must be the PaymentResultWithDataListener that hears the result. */
    public void open(Activity activity, JSONObject options) {
        final PaymentResultWithDataListener listener = (PaymentResultWithDataListener) activity;
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onPaymentError(PAYMENT_CANCELED, "Payment cancelled by user", new PaymentData()));
    }
}
