// Plain stand-in for the crash-reporting set-up, so this app runs under Robolectric; not the real
// library. It records nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private static final Fabric INSTANCE = new Fabric();

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return INSTANCE;
    }
}
