/*
 * Stand-in for the Fabric crash-report service, which is not rebuilt here: it keeps the kits it is
 * given and sends nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Object[] kits;

    public static void with(Context context, Object... givenKits) {
        kits = givenKits;
    }
}
