// Plain stand-in for the sign-in screens library, so this app runs under Robolectric; not the real
// library. The sign-in intent only names an action; a test answers its result.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.FirebaseAuth;

public class AuthUI {
    /** Action of the intent returned by createSignInIntentBuilder().build(). */
    public static final String ACTION_SIGN_IN = "com.obbenor.stub.action.SIGN_IN";

    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    /** Signs out through FirebaseAuth; the returned task is already complete and successful. */
    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static final class SignInIntentBuilder {
        private SignInIntentBuilder() {
        }

        public Intent build() {
            return new Intent(ACTION_SIGN_IN);
        }
    }
}
