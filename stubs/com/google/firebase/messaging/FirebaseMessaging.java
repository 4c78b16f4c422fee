// Stand-in for Firebase Cloud Messaging, whose tokens come from Google's push service, which can't be had here:
// getToken() hands back a token of its own making, the same one each time, through a completed Task.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();
    /**
     * A new token on each run here; Firebase keeps a token across app restarts.
     */
    private final String token = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
