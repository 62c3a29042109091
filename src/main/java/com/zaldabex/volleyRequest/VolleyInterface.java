package com.zaldabex.volleyRequest;

/**
 * notifySuccess carries the raw body of the server's reply; notifyError a message to show.
 */
public interface VolleyInterface {
    void notifySuccess(String response);
    void notifyError(String error);
}
