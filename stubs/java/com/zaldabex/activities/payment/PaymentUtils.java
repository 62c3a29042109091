package com.zaldabex.activities.payment;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

/**
 * Stand-in for the app's PayUmoney launcher (billing: the PayUmoney SDK it would start is not
 * served). It starts no payment and answers unpaid: it tells the user that the payment service
 * is not available and returns. No payment result ever comes back, so the booking or approval
 * that waits for one is not sent.
 */
public class PaymentUtils {

    private static final String TAG = "PaymentUtils";

    private PaymentUtils() {
    }

    public static void launchPayUMoneyFlow(Activity activity, String amount, String phone, String email,
                                           String fullName, String patientId) {
        Log.w(TAG, "PayUmoney is not available; no payment of " + amount + " started for patient " + patientId);
        Toast.makeText(activity, "The payment service is not available", Toast.LENGTH_LONG).show();
    }
}
