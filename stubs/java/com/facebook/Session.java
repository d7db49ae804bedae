/*
 * Stand-in for the Facebook SDK 3 (a sign-in service and its Graph API, which can't be reached
 * here): sessions open at once, requested permissions are granted, and a request is not sent but
 * kept, and answered on the main thread.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private static Session sActiveSession;

    private final List<String> mPermissions = new ArrayList<String>();
    private SessionState mState = SessionState.CREATED;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {
        final List<String> mPermissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            mPermissions = permissions;
        }
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    /** Opens (or reuses) the active session; the sign-in succeeds at once. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI,
            StatusCallback callback) {
        if (sActiveSession == null) {
            sActiveSession = new Session();
        }
        sActiveSession.mState = SessionState.OPENED;
        callback.call(sActiveSession, sActiveSession.mState, null);
        return sActiveSession;
    }

    public List<String> getPermissions() {
        return mPermissions;
    }

    public boolean isOpened() {
        return mState.isOpened();
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        mPermissions.addAll(request.mPermissions);
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
