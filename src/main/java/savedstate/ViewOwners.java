package savedstate;

import android.view.View;

import runtime.Checks;

public abstract class ViewOwners {

    public static final void setViewOwner(final View $this$viewTreeSavedStateRegistryOwner, final SavedStateOwner owner) {
        Checks.checkNotNullParameter($this$viewTreeSavedStateRegistryOwner, "<this>");
        // Stores the owner under the fixed tag key; a later call replaces the stored owner.
        $this$viewTreeSavedStateRegistryOwner.setTag(ViewTagIds.tagKey, owner);
    }

}
