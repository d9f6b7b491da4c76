package com.dalvaria.nature.photo.frame.hd_frame.stickers;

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
    public static final Factory factory = new Factory();
    /**
     * This default of 2 applies only until n0 replaces it with the Apptype argument.
     */
    private int appType = 2;

    public RecyclerView recyclerView;

    public static final class Factory {
        private Factory() {
        }

        public final StickerFragment newInstance(int appType) {
            Bundle bundle = new Bundle();
            // The key "Apptype" must match the key that n0 reads.
            bundle.putInt("Apptype", appType);
            StickerFragment stickerFragment = new StickerFragment();
            stickerFragment.u1(bundle);
            return stickerFragment;
        }
    }

    public final RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void M0(View view, Bundle bundle) {
        super.M0(view, bundle);
        View foundView = view.findViewById(R.id.recycler_view);
        setRecyclerView((RecyclerView) foundView);
        // The adapter takes appType as it stands now, so a missing argument changes what it shows.
        StickerAdapter stickerAdapter = new StickerAdapter(k(), appType);
        // Three columns in portrait, six otherwise.
        GridLayoutManager gridLayoutManager = M().getConfiguration().orientation == 1 ? new GridLayoutManager(t(), 3) : new GridLayoutManager(t(), 6);
        getRecyclerView().setLayoutManager(gridLayoutManager);
        getRecyclerView().setItemAnimator(new androidx.recyclerview.widget.c_2());
        getRecyclerView().setAdapter(stickerAdapter);
    }

    @Override
    public void n0(Bundle bundle) {
        super.n0(bundle);
        Integer num;
        Bundle arguments = p();
        if (arguments != null) {
            num = Integer.valueOf(arguments.getInt("Apptype"));
        } else {
            num = null;
        }
        // With no arguments, num is null and unboxing throws. With arguments but no "Apptype" key,
        // getInt yields 0. Create instances through Factory.newInstance to avoid both cases.
        appType = num.intValue();
    }

    @Override
    public View r0(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false, so the caller attaches the returned view to its container.
        View root = layoutInflater.inflate(R.layout.activity_common_recyclerview, viewGroup, false);
        return root;
    }

    public final void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
