package com.braintreepayments.api.dropin;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Braintree Drop-in's request (billing; Drop-in is not served). It builds the intent
 * for the stand-in DropInActivity, which answers cancelled: no card is ever taken here.
 */
public class DropInRequest {

    /** The extra that carries the client token to DropInActivity. */
    public static final String EXTRA_CLIENT_TOKEN = "com.braintreepayments.api.dropin.EXTRA_CLIENT_TOKEN";

    private String clientToken;

    public DropInRequest clientToken(String clientToken) {
        this.clientToken = clientToken;
        return this;
    }

    public Intent getIntent(Context context) {
        return new Intent(context, DropInActivity.class).putExtra(EXTRA_CLIENT_TOKEN, clientToken);
    }
}
