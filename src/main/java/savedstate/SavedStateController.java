package savedstate;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.savedstate.Recreator;
import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryOwner;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Ties a {@link SavedStateRegistry} to the lifecycle of its owner: attaches it together with a
 * {@link Recreator} while the owner is still being initialized, then restores and saves it
 * from and to bundles.
 */
public final class SavedStateController {

    private final SavedStateRegistryOwner owner;
    private boolean restored;
    private final SavedStateRegistry registry;

    /**
     * Factory method to create a new {@link SavedStateController}
     * @param owner a source of lifecycle and registry.
     * @return an instance of {@link SavedStateController}
     */
    public static final SavedStateController create(final SavedStateRegistryOwner owner) {
        // Goes through the factory, which checks the owner for null first.
        return factory.create(owner);
    }

    private SavedStateController(final SavedStateRegistryOwner owner) {
        super();
        this.owner = owner;
        // Each controller owns a fresh registry, held for its whole life.
        this.registry = new SavedStateRegistry();
    }

    /**
     * The marker is unused; it only gives this constructor a signature distinct from the private
     * one.
     */
    public SavedStateController(final SavedStateRegistryOwner owner, final DefaultConstructorMarker marker) {
        this(owner);
    }

    /** Factory used by {@link #create}. */
    public static final Factory factory = new Factory(null);

    public static final class Factory {
        public Factory(final DefaultConstructorMarker marker) {
            this();
        }

        private Factory() {
            // nothing
        }

        public final SavedStateController create(final SavedStateRegistryOwner owner) {
            Intrinsics.checkNotNullParameter(owner, "owner");
            return new SavedStateController(owner, null);
        }
    }

    /**
     * Returns the {@link SavedStateRegistry} managed by this controller.
     */
    public final SavedStateRegistry getRegistry() {
        return registry;
    }

    /**
     * Attaches the registry; must be called while the owner's lifecycle is still INITIALIZED.
     */
    public final void attach() {
        final Lifecycle lifecycle = owner.getLifecycle();
        // Only INITIALIZED is accepted; once the owner has moved past it, attaching throws.
        if (lifecycle.getCurrentState() != Lifecycle.State.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during "
                    + "owner's initialization stage");
        }
        lifecycle.addObserver(new Recreator(owner));

        registry.performAttach$savedstate_release(lifecycle);
        // Marks attachment done so restore does not attach a second time.
        restored = true;
    }

    /**
     * Call this method to restore state in a given <var>bundle</var>.
     * It will automatically call {@link #attach()} if it hasn't been called
     * before.
     *
     * @param bundle Saved state bundle.
     */
    public final void restore(Bundle bundle) {
        // A first restore attaches here, which throws unless the owner is still INITIALIZED.
        if (!restored) {
            attach();
        }
        final Lifecycle lifecycle = owner.getLifecycle();
        // Restoring is accepted only below STARTED; in STARTED or RESUMED it throws naming the
        // current state.
        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            throw new IllegalStateException("performRestore cannot be called when owner is "
                    + lifecycle.getCurrentState().toString());
        }
        // The bundle is passed on without the null check that save applies.
        registry.performRestore$savedstate_release(bundle);
    }

    /**
     * Call this method to save state to a <var>outBundle</var>.
     * @param outBundle Bundle for saved state.
     */
    public final void save(final Bundle outBundle) {
        // outBundle must not be null.
        Intrinsics.checkNotNullParameter(outBundle, "outBundle");
        this.registry.performSave(outBundle);
    }
}
