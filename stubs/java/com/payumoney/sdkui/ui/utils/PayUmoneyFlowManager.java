package com.payumoney.sdkui.ui.utils;

/**
 * Stand-in for the PayUmoney SDK's flow manager (billing; the SDK is not served). It holds only the
 * request code and the result extra name that the app's onActivityResult checks. Nothing here
 * starts a payment, so no result with RESULT_OK ever comes back from it.
 */
public class PayUmoneyFlowManager {

    /** The request code under which a PayUmoney payment result would return. */
    public static final int REQUEST_CODE_PAYMENT = 10000;

    /** The extra that would carry the TransactionResponse in a payment result. */
    public static final String INTENT_EXTRA_TRANSACTION_RESPONSE = "INTENT_EXTRA_TRANSACTION_RESPONSE";

    private PayUmoneyFlowManager() {
    }
}
