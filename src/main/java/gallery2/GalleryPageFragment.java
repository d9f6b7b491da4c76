/*
 * Shows one gallery page as a grid. onCreateView inflates the layout, and onViewCreated then finds
 * the RecyclerView, stores it, and attaches a grid layout manager, an item animator and a
 * GalleryAdapter built from the hosting activity. getRecyclerView throws if it is read before
 * onViewCreated has run.
 */
package gallery2;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvaria.nature.photo.frame.R;

import kotlin.jvm.internal.Intrinsics;

public final class GalleryPageFragment extends Fragment {

    public RecyclerView recyclerView;

    /**
     * Reading before onViewCreated has set the field goes to Intrinsics.throwUninitialized.
     */
    public final RecyclerView getRecyclerView() {
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) return recyclerView;
        Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
        // Unreachable, because the preceding call throws; it only completes the method's return
        // path.
        return null;
    }

    public final void setRecyclerView(final RecyclerView recyclerView) {
        // Rejects a null view with an exception.
        Intrinsics.checkNotNullParameter(recyclerView, "<set-?>");
        this.recyclerView = recyclerView;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.activity_common_recyclerview, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        final View foundView = view.findViewById(R.id.recycler_view);
        Intrinsics.checkNotNullExpressionValue(foundView, "findViewById(...)");
        setRecyclerView((RecyclerView) foundView);
        final GalleryAdapter adapter = new GalleryAdapter(getActivity());
        // Three columns in portrait, five for any other orientation.
        final GridLayoutManager gridLayoutManager = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? new GridLayoutManager(getContext(), 3) : new GridLayoutManager(getContext(), 5);
        getRecyclerView().setLayoutManager(gridLayoutManager);
        getRecyclerView().setItemAnimator(new DefaultItemAnimator());
        // The adapter is set after the layout manager, so the first layout pass already uses the
        // grid.
        getRecyclerView().setAdapter(adapter);
    }
}
