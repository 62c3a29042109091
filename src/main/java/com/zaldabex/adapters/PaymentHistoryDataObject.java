/*
 * Plain mutable holder for one payment history row, filled through its setters and read by
 * PaymentHistoryRecyclerAdapter when a card is bound. Every field is a string except the refund
 * flag. Nothing is validated or defaulted, so any field left unset stays null.
 */
package com.zaldabex.adapters;

/**
 *
 * This is the payment history data object
 *
 * */
public class PaymentHistoryDataObject {

    /**
     * PaymentHistoryRecyclerAdapter compares this case-insensitively with "Sale" and "Credit" to
     * pick the id caption, amount color and card side. It must be non-null before the row is
     * bound.
     */
    private String payHistoryTxRefundIDTextviewLabel;
    private String payHistoryTxRefundID;
    private String payHistoryTimeDate;
    private String payHistoryAmount;
    private String payHistoryStatus;
    private String payHistoryPayMethodString;
    /**
     * Holds a payment method name such as "Visa" or "PayPal", which the adapter matches
     * case-insensitively to choose an icon. It must be non-null when the row is bound.
     */
    private String paymentHistoryPayMethodIcon;
    private String payHistoryPayPurpose;
    /**
     * Boxed, so it stays null until setRefund is called; PaymentHistoryRecyclerAdapter does not
     * read it.
     */
    private Boolean isRefund;

    public Boolean getRefund() {
        return isRefund;
    }

    public void setRefund(Boolean refund) {
        isRefund = refund;
    }

    public String getPaymentHistoryPayMethodIcon() {
        return paymentHistoryPayMethodIcon;
    }

    public void setPaymentHistoryPayMethodIcon(String paymentHistoryPayMethodIcon) {
        this.paymentHistoryPayMethodIcon = paymentHistoryPayMethodIcon;
    }

    public String getPayHistoryTxRefundIDTextviewLabel() {
        return payHistoryTxRefundIDTextviewLabel;
    }

    public void setPayHistoryTxRefundIDTextviewLabel(String payHistoryTxRefundIDTextviewLabel) {
        this.payHistoryTxRefundIDTextviewLabel = payHistoryTxRefundIDTextviewLabel;
    }

    public String getPayHistoryTxRefundID() {
        return payHistoryTxRefundID;
    }

    public void setPayHistoryTxRefundID(String payHistoryTxRefundID) {
        this.payHistoryTxRefundID = payHistoryTxRefundID;
    }

    public String getPayHistoryTimeDate() {
        return payHistoryTimeDate;
    }

    public void setPayHistoryTimeDate(String payHistoryTimeDate) {
        this.payHistoryTimeDate = payHistoryTimeDate;
    }

    public String getPayHistoryAmount() {
        return payHistoryAmount;
    }

    public void setPayHistoryAmount(String payHistoryAmount) {
        this.payHistoryAmount = payHistoryAmount;
    }

    public String getPayHistoryStatus() {
        return payHistoryStatus;
    }

    public void setPayHistoryStatus(String payHistoryStatus) {
        this.payHistoryStatus = payHistoryStatus;
    }

    public String getPayHistoryPayMethodString() {
        return payHistoryPayMethodString;
    }

    public void setPayHistoryPayMethodString(String payHistoryPayMethodString) {
        this.payHistoryPayMethodString = payHistoryPayMethodString;
    }

    public String getPayHistoryPayPurpose() {
        return payHistoryPayPurpose;
    }

    public void setPayHistoryPayPurpose(String payHistoryPayPurpose) {
        this.payHistoryPayPurpose = payHistoryPayPurpose;
    }

}
