/* Stand-in forwarding to the support library, like androidx.core.content.ContextCompat: TapTargetView 1.13.x calls ViewCompat.isLaidOut. */
package androidx.core.view;

import android.view.View;

public final class ViewCompat {
    private ViewCompat() {}

    public static boolean isLaidOut(View view) {
        return android.support.v4.view.ViewCompat.isLaidOut(view);
    }
}
