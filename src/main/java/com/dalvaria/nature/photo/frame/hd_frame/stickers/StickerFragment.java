/*
 * Shows a grid of stickers for one app type. The Factory puts the type into the arguments, and
 * onCreate reads it back into appType. onCreateView inflates the shared recycler layout, and
 * onViewCreated finds the RecyclerView there and attaches a StickerAdapter built from the activity
 * and that type. The lifecycle runs onCreate before onViewCreated, so the adapter gets the passed
 * type rather than the default.
 */
package com.dalvaria.nature.photo.frame.hd_frame.stickers;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.StickerAdapter;

import com.dalvaria.nature.photo.frame.R;

public final class StickerFragment extends Fragment {
    /**
     * The Factory constructor is private, so this field holds the only Factory instance.
     */
    public static final Factory factory = new Factory();
    /**
     * This default of 2 applies only until onCreate replaces it with the Apptype argument.
     */
    private int appType = 2;

    public RecyclerView recyclerView;

    public static final class Factory {
        private Factory() {
        }

        public final StickerFragment newInstance(int appType) {
            Bundle bundle = new Bundle();
            // The key "Apptype" must match the key that onCreate reads.
            bundle.putInt("Apptype", appType);
            StickerFragment stickerFragment = new StickerFragment();
            stickerFragment.setArguments(bundle);
            return stickerFragment;
        }
    }

    public final RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The layout must contain a view with id recycler_view, because the layout manager and
        // adapter are set on it right after this lookup.
        setRecyclerView(view.findViewById(R.id.recycler_view));
        StickerAdapter stickerAdapter = new StickerAdapter(getActivity(), appType);
        // Three columns in portrait, six otherwise.
        GridLayoutManager gridLayoutManager = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? new GridLayoutManager(getContext(), 3) : new GridLayoutManager(getContext(), 6);
        getRecyclerView().setLayoutManager(gridLayoutManager);
        getRecyclerView().setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        getRecyclerView().setAdapter(stickerAdapter);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Integer num;
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A non-null bundle without the Apptype key makes getInt return 0, so appType then
            // becomes 0 rather than keeping 2.
            num = Integer.valueOf(arguments.getInt("Apptype"));
        } else {
            num = null;
        }
        appType = num.intValue();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to its
        // container itself.
        return layoutInflater.inflate(R.layout.activity_common_recyclerview, viewGroup, false);
    }

    public final void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
