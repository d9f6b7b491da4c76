/*
 * Page fragment that inflates a layout holding a RecyclerView and fills it with a grid of
 * BuiltInPortraitAdapter thumbnails. The fragment lifecycle calls onCreateView before
 * onViewCreated, so the RecyclerView is already in the view when onViewCreated looks it up.
 */
package portrait.gallery;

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

import java.util.ArrayList;

public final class PortraitGridFragment extends Fragment {

    private ArrayList selections = new ArrayList();
    private ArrayList items = new ArrayList();
    /**
     * This field is public and also has accessors; it is set only in onViewCreated and is null
     * before that.
     */
    public RecyclerView recyclerView;

    public final RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    public final void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        setRecyclerView(view.findViewById(R.id.recycler_view));
        // The activity passed here is the one the adapter finishes after a portrait is picked.
        BuiltInPortraitAdapter builtInPortraitAdapter = new BuiltInPortraitAdapter(getActivity());
        // Configuration.ORIENTATION_PORTRAIT gets 3 columns; any other orientation gets 5.
        GridLayoutManager gridLayoutManager = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? new GridLayoutManager(getContext(), 3) : new GridLayoutManager(getContext(), 5);
        getRecyclerView().setLayoutManager(gridLayoutManager);
        getRecyclerView().setItemAnimator(new DefaultItemAnimator());
        getRecyclerView().setAdapter(builtInPortraitAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Passing false lets the fragment manager attach the returned view to viewGroup itself.
        return layoutInflater.inflate(R.layout.activity_common_recyclerview, viewGroup, false);
    }
}
