/*
 * Declares one callback method that is handed a received Message object.
 */
package com.zaldabex.activities.pubnub.pubnub.utils;

import com.zaldabex.activities.pubnub.model.Message;

public interface MessageCallback {
    void received(Message message);
}
