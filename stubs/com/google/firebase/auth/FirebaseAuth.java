// Stand-in for Firebase Auth with Google sign-in (a sign-in service, not served here). It has no
// Google account of its own: it signs in the account named by the system property
// standin.account, with a uid derived from it, and fails like a cancelled sign-in when none is set.
package com.google.firebase.auth;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        String email = System.getProperty("standin.account", "");
        if (email.isEmpty()) {
            return new Task<>(null, new Exception("sign-in cancelled"));
        }
        // Gives a stable 32-hex-digit uid from provider and email, where Firebase assigns the uid
        // itself.
        String uid = UUID.nameUUIDFromBytes((provider.getProviderId() + ":" + email).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        return new Task<>(new AuthResult(new FirebaseUser(uid, email, email.split("@")[0])), null);
    }
}
