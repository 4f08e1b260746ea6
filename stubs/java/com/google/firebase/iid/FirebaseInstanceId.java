// Stand-in for Firebase Instance ID (sign-in service): the token is a locally made id, a random
// UUID created once and kept in the app's SharedPreferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {

    private final Context mContext;

    private FirebaseInstanceId(Context context) {
        mContext = context;
    }

    /** Throws IllegalStateException when FirebaseApp.initializeApp has not been called. */
    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
    }

    public Task<InstanceIdResult> getInstanceId() {
        SharedPreferences pref = mContext.getSharedPreferences("instance_id", Context.MODE_PRIVATE);
        String id = pref.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            pref.edit().putString("id", id).commit();
        }
        return Tasks.forResult(new InstanceIdResult(id));
    }
}
