// Plain stand-in for the crash reporter, so this app runs under Robolectric; not the real library.
// It records nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public static void setUserIdentifier(String identifier) {
    }
}
