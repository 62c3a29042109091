package com.braintreepayments.api.dropin;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Braintree Drop-in's payment screen (billing; Drop-in is not served). It shows
 * nothing and at once answers RESULT_CANCELED, as if the user backed out: it never hands back a
 * payment method nonce. Only a test that builds the result intent itself can hand one over.
 */
public class DropInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
