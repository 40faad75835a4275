/*
 * Stand-in for Fabric (the crash-reporting SDK's start-up), which no registry serves: it starts
 * nothing and reports nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
