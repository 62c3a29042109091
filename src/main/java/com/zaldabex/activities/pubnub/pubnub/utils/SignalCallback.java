/*
 * Declares one callback method that receives a session identifier string.
 */
package com.zaldabex.activities.pubnub.pubnub.utils;

public interface SignalCallback {
    void Status(String SessionId);
}
