/*
 * Stores a SavedStateRegistryOwner on a view as its tag under ViewTagIds.tagKey; only the view is
 * null-checked, and a null owner is stored as given.
 */
package savedstate;

import android.view.View;

import androidx.savedstate.SavedStateRegistryOwner;

import kotlin.jvm.internal.Intrinsics;

public abstract class ViewOwners {

    public static final void setViewOwner(final View view, final SavedStateRegistryOwner owner) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        view.setTag(ViewTagIds.tagKey, owner);
    }

}
