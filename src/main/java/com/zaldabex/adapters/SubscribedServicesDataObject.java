/*
 * Holds one subscribed service as separate fields: ids, name, subscription date, start and end
 * dates, amount, benefit, terms and an auto-renew flag. Every field except the flag is a String,
 * so dates and amounts are stored in whatever text form the setters receive. Callers create the
 * object empty and fill it field by field through the setters.
 */
package com.zaldabex.adapters;

public class SubscribedServicesDataObject {

    /**
     * These fields stay null until they are set, and no setter checks or converts its argument.
     */
    private String id, serviceId, subscribedServiceName, subscribeDate, subscribedStartDate, subscribedEndDate,
    subscribedAmount, subscribedBenefit, subscribedTerms;

    /**
     * Stays false until it is set, and unlike the text fields it can never be null.
     */
    private boolean subscibedAutoRenew;

    /**
     * Creates an empty object; callers fill it through the setters.
     */
    public SubscribedServicesDataObject() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getSubscribedServiceName() {
        return subscribedServiceName;
    }

    public void setSubscribedServiceName(String subscribedServiceName) {
        this.subscribedServiceName = subscribedServiceName;
    }

    public String getSubscribeDate() {
        return subscribeDate;
    }

    public void setSubscribeDate(String subscribeDate) {
        this.subscribeDate = subscribeDate;
    }

    public String getSubscribedStartDate() {
        return subscribedStartDate;
    }

    public void setSubscribedStartDate(String subscribedStartDate) {
        this.subscribedStartDate = subscribedStartDate;
    }

    public String getSubscribedEndDate() {
        return subscribedEndDate;
    }

    public void setSubscribedEndDate(String subscribedEndDate) {
        this.subscribedEndDate = subscribedEndDate;
    }

    public String getSubscribedAmount() {
        return subscribedAmount;
    }

    public void setSubscribedAmount(String subscribedAmount) {
        this.subscribedAmount = subscribedAmount;
    }

    public String getSubscribedBenefit() {
        return subscribedBenefit;
    }

    public void setSubscribedBenefit(String subscribedBenefit) {
        this.subscribedBenefit = subscribedBenefit;
    }

    public String getSubscribedTerms() {
        return subscribedTerms;
    }

    public void setSubscribedTerms(String subscribedTerms) {
        this.subscribedTerms = subscribedTerms;
    }

    /**
     * Accessor names keep the field's spelling, so callers must use these exact names.
     */
    public boolean isSubscibedAutoRenew() {
        return subscibedAutoRenew;
    }

    public void setSubscibedAutoRenew(boolean subscibedAutoRenew) {
        this.subscibedAutoRenew = subscibedAutoRenew;
    }

}
