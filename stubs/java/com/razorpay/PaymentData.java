package com.razorpay;

import org.json.JSONObject;

/**
 * Stand-in for the Razorpay checkout's payment data (billing). The stand-in Checkout hands it only
 * with a cancelled payment, which carries no payment or order id.
 */
public class PaymentData {

    public JSONObject getData() {
        return new JSONObject();
    }
}
