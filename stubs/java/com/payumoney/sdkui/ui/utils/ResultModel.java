package com.payumoney.sdkui.ui.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the PayUmoney SDK's result model (billing; the SDK is not served). The app reads it
 * from the "result" extra of a payment result and logs the transaction response of its error.
 * This stand-in never produces a payment result; a test may build one.
 */
public class ResultModel implements Parcelable {

    /** The error part of a result: the response text the payment service gave. */
    public static class Error {
        private final String transactionResponse;

        public Error(String transactionResponse) {
            this.transactionResponse = transactionResponse;
        }

        public String getTransactionResponse() {
            return transactionResponse;
        }
    }

    private final Error error;

    public ResultModel(Error error) {
        this.error = error;
    }

    protected ResultModel(Parcel in) {
        String response = in.readString();
        error = in.readInt() == 1 ? new Error(response) : null;
    }

    public Error getError() {
        return error;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(error == null ? null : error.getTransactionResponse());
        dest.writeInt(error == null ? 0 : 1);
    }

    public static final Creator<ResultModel> CREATOR = new Creator<ResultModel>() {
        @Override
        public ResultModel createFromParcel(Parcel in) {
            return new ResultModel(in);
        }

        @Override
        public ResultModel[] newArray(int size) {
            return new ResultModel[size];
        }
    };
}
