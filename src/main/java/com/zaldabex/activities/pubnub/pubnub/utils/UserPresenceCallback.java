/*
 * Declares four callbacks for users joining or leaving, each given either a User object or a user
 * id string.
 */
package com.zaldabex.activities.pubnub.pubnub.utils;

import com.zaldabex.activities.pubnub.model.User;

public interface UserPresenceCallback {
    void userJoin(User user);
    void userLeave(User user);
    void userJoinById(String userId);
    void userLeaveById(String userId);
}
