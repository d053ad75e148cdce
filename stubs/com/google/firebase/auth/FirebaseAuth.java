// Plain stand-in for the sign-in service, so this app runs under Robolectric; not the real library.
// State lives in memory only and is reset whenever a new Application is running (a new test).
package com.google.firebase.auth;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    /** One addAuthStateListener call; a posted notice is delivered only while it is active. */
    private static final class Registration {
        final AuthStateListener listener;
        boolean active = true;

        Registration(AuthStateListener listener) {
            this.listener = listener;
        }
    }

    private static FirebaseAuth instance;
    private static WeakReference<Object> instanceApp = new WeakReference<>(null);

    private final List<Registration> registrations = new ArrayList<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    /** One instance per running Application: a new Application means nobody signed in, no listeners. */
    public static synchronized FirebaseAuth getInstance() {
        Object app = currentApplication();
        if (instance == null || instanceApp.get() != app) {
            instance = new FirebaseAuth();
            instanceApp = new WeakReference<>(app);
        }
        return instance;
    }

    private static Object currentApplication() {
        try {
            return Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** The listener is told the current state later, on the main looper, never inside this call. */
    public void addAuthStateListener(AuthStateListener listener) {
        Registration registration = new Registration(listener);
        synchronized (this) {
            registrations.add(registration);
        }
        post(registration);
    }

    public synchronized void removeAuthStateListener(AuthStateListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration registration = registrations.get(i);
            if (registration.listener == listener) {
                registration.active = false;
                registrations.remove(i);
            }
        }
    }

    /** Stands in for the sign-in service: signs this user in and notifies the listeners. */
    public void signIn(String uid, String displayName, Uri photoUrl) {
        synchronized (this) {
            currentUser = new FirebaseUser(uid, displayName, photoUrl);
        }
        notifyAllListeners();
    }

    public void signOut() {
        synchronized (this) {
            currentUser = null;
        }
        notifyAllListeners();
    }

    private void notifyAllListeners() {
        List<Registration> copy;
        synchronized (this) {
            copy = new ArrayList<>(registrations);
        }
        for (Registration registration : copy) {
            post(registration);
        }
    }

    private void post(final Registration registration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseAuth.this) {
                    if (!registration.active) {
                        return;
                    }
                }
                registration.listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }
}
