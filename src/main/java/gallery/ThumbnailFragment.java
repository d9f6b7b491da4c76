/*
 * Hosts the grid of built-in backgrounds: onCreateView inflates the shared recycler-view layout,
 * and onViewCreated, which runs after it, finds the RecyclerView and attaches a grid layout
 * manager and a ThumbnailAdapter bound to the hosting activity.
 */
package gallery;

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

public final class ThumbnailFragment extends Fragment {
    public RecyclerView recyclerView;
    private ArrayList<Integer> items = new ArrayList();
    private ArrayList<Integer> extraItems = new ArrayList();

    public final RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    public final void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The lookup must happen here, after onCreateView has returned the layout; the public
        // field and its accessors expose this same RecyclerView.
        this.setRecyclerView(view.findViewById(R.id.recycler_view));
        ThumbnailAdapter adapter = new ThumbnailAdapter(this.getActivity());
        // three columns in portrait, five otherwise
        GridLayoutManager manager = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ?
                new GridLayoutManager(this.getContext(), 3) :
                new GridLayoutManager(this.getContext(), 5);
        // The column count is chosen once, from the orientation at the moment the view is created.
        this.getRecyclerView().setLayoutManager(manager);
        this.getRecyclerView().setItemAnimator(new DefaultItemAnimator());
        this.getRecyclerView().setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_common_recyclerview, container, false);
    }
}
