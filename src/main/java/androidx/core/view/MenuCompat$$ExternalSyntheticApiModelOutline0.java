/*
 * Static helpers that cast an object to an unhandled-key-event listener and create WindowInsets
 * builders, either empty or started from existing insets; none of them keeps state.
 */
package androidx.core.view;

import android.view.View.OnUnhandledKeyEventListener;
import android.view.WindowInsets;
import android.view.WindowInsets.Builder;

public final /* synthetic */ class MenuCompat$$ExternalSyntheticApiModelOutline0 {
    public static OnUnhandledKeyEventListener asOnUnhandledKeyEventListener(Object listener) {
        // A non-null object of another type throws ClassCastException here, while null is returned
        // as null.
        return (OnUnhandledKeyEventListener) listener;
    }

    public static /* synthetic */ void noop() {
    }

    public static /* synthetic */ Builder newWindowInsetsBuilder() {
        return new Builder();
    }

    public static /* synthetic */ Builder newWindowInsetsBuilderFrom(WindowInsets windowInsets) {
        return new Builder(windowInsets);
    }
}
