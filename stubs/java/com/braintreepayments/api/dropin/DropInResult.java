package com.braintreepayments.api.dropin;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for Braintree Drop-in's result (billing; Drop-in is not served). The app reads it from
 * the "com.braintreepayments.api.dropin.EXTRA_DROP_IN_RESULT" extra of a RESULT_OK result. The
 * stand-in DropInActivity never produces one; a test may build one with a nonce and put it in the
 * result intent itself.
 */
public class DropInResult implements Parcelable {

    /** The one-time nonce that stands for the chosen payment method. */
    public static class PaymentMethodNonce {
        private final String nonce;

        public PaymentMethodNonce(String nonce) {
            this.nonce = nonce;
        }

        public String getNonce() {
            return nonce;
        }
    }

    private final String paymentMethodType;
    private final PaymentMethodNonce paymentMethodNonce;
    private final String deviceData;

    public DropInResult(String paymentMethodType, String nonce, String deviceData) {
        this.paymentMethodType = paymentMethodType;
        this.paymentMethodNonce = new PaymentMethodNonce(nonce);
        this.deviceData = deviceData;
    }

    protected DropInResult(Parcel in) {
        paymentMethodType = in.readString();
        paymentMethodNonce = new PaymentMethodNonce(in.readString());
        deviceData = in.readString();
    }

    public String getPaymentMethodType() {
        return paymentMethodType;
    }

    public PaymentMethodNonce getPaymentMethodNonce() {
        return paymentMethodNonce;
    }

    public String getDeviceData() {
        return deviceData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(paymentMethodType);
        dest.writeString(paymentMethodNonce.getNonce());
        dest.writeString(deviceData);
    }

    public static final Creator<DropInResult> CREATOR = new Creator<DropInResult>() {
        @Override
        public DropInResult createFromParcel(Parcel in) {
            return new DropInResult(in);
        }

        @Override
        public DropInResult[] newArray(int size) {
            return new DropInResult[size];
        }
    };
}
