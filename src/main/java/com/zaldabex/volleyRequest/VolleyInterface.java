package com.zaldabex.volleyRequest;

/**
 * Both callbacks carry only the request type string, with no response data.
 */
public interface VolleyInterface {
    void notifySuccess(String requestType);
    void notifyError(String requestType);
}
