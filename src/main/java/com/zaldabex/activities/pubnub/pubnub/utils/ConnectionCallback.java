/*
 * Declares one callback that receives a Boolean connection status.
 */
package com.zaldabex.activities.pubnub.pubnub.utils;

public interface ConnectionCallback {
    void Connected(Boolean status);
}
