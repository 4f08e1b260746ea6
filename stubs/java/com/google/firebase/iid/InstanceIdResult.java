// Stand-in for Firebase Instance ID (sign-in service): the id and token of this install.
package com.google.firebase.iid;

public class InstanceIdResult {

    private final String mId;

    InstanceIdResult(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    /** The token is the locally made id itself. */
    public String getToken() {
        return mId;
    }
}
