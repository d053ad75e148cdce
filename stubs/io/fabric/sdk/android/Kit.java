// Plain stand-in for the crash-reporting kit base, so this app runs under Robolectric; not the real
// library.
package io.fabric.sdk.android;

public abstract class Kit {
}
