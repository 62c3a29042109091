// Stand-in for a hosted publish/subscribe service (the chat channel the app's pubnub callbacks
// describe), which cannot be had here. It keeps channels in memory in this process: subscribe
// joins a channel as a user, publish delivers a message to every subscriber of the channel (the
// publisher too, if subscribed), and joins and leaves are reported to the channel's subscribers.
// Like a real SDK's callbacks, every event reaches the listener on the main thread. No message is
// kept: a subscriber gets only what is published after it subscribed. Anyone may publish to any
// channel, so a test can speak as the doctor's side with publish(channel, id, name, text).
package com.pubsub.stub;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PubSub {

    /** Receives a subscription's events, always on the main thread. */
    public interface Listener {
        /** The subscription's connection state: true once the channel is joined. */
        void connected(boolean connected);

        void message(String senderId, String senderName, String text, long time);

        /** A user is present: sent for each user already there on subscribing, then for each new one. */
        void join(String userId, String userName);

        void leave(String userId, String userName);
    }

    /** One listener's membership of one channel. */
    public static final class Subscription {
        private final String channel;
        private final String userId;
        private final String userName;
        private final Listener listener;

        private Subscription(String channel, String userId, String userName, Listener listener) {
            this.channel = channel;
            this.userId = userId;
            this.userName = userName;
            this.listener = listener;
        }

        /** Leaves the channel; the others hear a leave when this was the user's last subscription. */
        public void unsubscribe() {
            List<Subscription> others = new ArrayList<>();
            synchronized (CHANNELS) {
                List<Subscription> subs = CHANNELS.get(channel);
                if (subs == null || !subs.remove(this)) {
                    return;
                }
                if (subs.isEmpty()) {
                    CHANNELS.remove(channel);
                }
                if (present(subs, userId)) {
                    return;
                }
                others.addAll(subs);
            }
            for (final Subscription s : others) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        s.listener.leave(userId, userName);
                    }
                });
            }
        }
    }

    private static final Map<String, List<Subscription>> CHANNELS = new HashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private PubSub() {
    }

    /** Joins channel as the user; the listener hears connected(true), then who is present. */
    public static Subscription subscribe(String channel, final String userId, final String userName,
                                         final Listener listener) {
        final Subscription subscription = new Subscription(channel, userId, userName, listener);
        final List<Subscription> before = new ArrayList<>();
        boolean newUser;
        synchronized (CHANNELS) {
            List<Subscription> subs = CHANNELS.get(channel);
            if (subs == null) {
                subs = new ArrayList<>();
                CHANNELS.put(channel, subs);
            }
            newUser = !present(subs, userId);
            before.addAll(subs);
            subs.add(subscription);
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.connected(true);
                List<String> seen = new ArrayList<>();
                for (Subscription s : before) {
                    if (!seen.contains(s.userId)) {
                        seen.add(s.userId);
                        listener.join(s.userId, s.userName);
                    }
                }
                if (!seen.contains(userId)) {
                    listener.join(userId, userName);
                }
            }
        });
        if (newUser) {
            for (final Subscription s : before) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        s.listener.join(userId, userName);
                    }
                });
            }
        }
        return subscription;
    }

    /** Delivers text, sent by the given user, to every subscriber of channel. */
    public static void publish(String channel, final String senderId, final String senderName,
                               final String text) {
        final long time = System.currentTimeMillis();
        List<Subscription> subs;
        synchronized (CHANNELS) {
            List<Subscription> current = CHANNELS.get(channel);
            subs = current == null ? new ArrayList<Subscription>() : new ArrayList<>(current);
        }
        for (final Subscription s : subs) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    s.listener.message(senderId, senderName, text, time);
                }
            });
        }
    }

    private static boolean present(List<Subscription> subs, String userId) {
        for (Subscription s : subs) {
            if (s.userId.equals(userId)) {
                return true;
            }
        }
        return false;
    }
}
