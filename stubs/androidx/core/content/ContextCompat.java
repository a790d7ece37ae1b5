/*
 * TapTargetView 1.13.x (the only versions on Maven Central) is built against AndroidX and calls
 * androidx.core.content.ContextCompat.getColor; androidx.core is not on Maven Central and this
 * app uses the old support library, so forward to android.support.v4.content.ContextCompat.
 */
package androidx.core.content;

import android.content.Context;

public final class ContextCompat {
    private ContextCompat() {}

    public static int getColor(Context context, int id) {
        return android.support.v4.content.ContextCompat.getColor(context, id);
    }
}
