package com.razorpay;

/** Stand-in for the Razorpay checkout's result listener (billing), which the paying activity implements. */
public interface PaymentResultWithDataListener {

    void onPaymentSuccess(String paymentId, PaymentData paymentData);

    void onPaymentError(int code, String description, PaymentData paymentData);
}
