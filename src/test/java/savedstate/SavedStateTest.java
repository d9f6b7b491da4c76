/*
 * Robolectric tests of this package's SavedStateController and ViewOwners, and of MainDispatcher's
 * main-thread handlers. Owner is a minimal SavedStateRegistryOwner whose registry is its own
 * controller's. In the first test, one owner registers a provider and saves into a Bundle, and a
 * second owner restored from that Bundle reads the value back.
 */
package savedstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryOwner;
import androidx.savedstate.ViewTreeSavedStateRegistryOwner;

import app.dispatch.MainDispatcher;
import kotlin.coroutines.EmptyCoroutineContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SavedStateTest {
    private static final class Owner implements SavedStateRegistryOwner {
        /**
         * Declared before controller, so lifecycle is already set if SavedStateController.create
         * reads getLifecycle() from this.
         */
        final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
        final SavedStateController controller = SavedStateController.create(this);

        @Override public Lifecycle getLifecycle() { return lifecycle; }

        @Override public SavedStateRegistry getSavedStateRegistry() { return controller.getRegistry(); }
    }

    @Test
    public void controllerSavesProvidersAndRestoresThem() {
        Owner first = new Owner();
        // Both owners restore before ON_CREATE; null restores nothing.
        first.controller.restore(null);
        first.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        first.getSavedStateRegistry().registerSavedStateProvider("k", () -> {
            Bundle state = new Bundle();
            state.putInt("n", 5);
            return state;
        });
        Bundle out = new Bundle();
        // save calls the provider at this point, putting n=5 under key "k" into out.
        first.controller.save(out);

        Owner second = new Owner();
        second.controller.restore(out);
        second.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        assertEquals(5, second.getSavedStateRegistry().consumeRestoredStateForKey("k").getInt("n"));
    }

    @Test
    public void viewOwnerIsStoredUnderTheLibraryTag() {
        View view = new View(RuntimeEnvironment.getApplication());
        Owner owner = new Owner();
        ViewOwners.setViewOwner(view, owner);
        // Passes only if setViewOwner writes the same view tag that AndroidX's
        // ViewTreeSavedStateRegistryOwner.get reads.
        assertSame(owner, ViewTreeSavedStateRegistryOwner.get(view));
    }

    @Test
    public void mainDispatcherMessagesPassSyncBarriers() {
        Looper looper = Looper.getMainLooper();
        // A sync barrier holds back the synchronous messages behind it, while asynchronous ones
        // still run.
        int barrier = looper.getQueue().postSyncBarrier();
        boolean[] ran = {false, false};
        MainDispatcher.main.dispatch(EmptyCoroutineContext.INSTANCE, () -> ran[0] = true);
        MainDispatcher.createMainHandler(looper, false).post(() -> ran[1] = true);
        shadowOf(looper).idle();
        // Only the dispatcher's message ran, so MainDispatcher.main posts asynchronous messages,
        // and createMainHandler(looper, false) gives a handler whose messages wait at the barrier.
        assertTrue(ran[0]);
        assertFalse(ran[1]);
        looper.getQueue().removeSyncBarrier(barrier);
        shadowOf(looper).idle();
        assertTrue(ran[1]);
    }
}
