/*
 * Holds the resource id used as the view tag key for the saved-state registry owner.
 */
package savedstate;

import androidx.savedstate.R;

public abstract class ViewTagIds {
    public static final int tagKey = R.id.view_tree_saved_state_registry_owner;
}
