package gallery2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dalvaria.nature.photo.frame.Activity.NormalMainActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Pages over the category titles: the first page is a {@link GalleryPageFragment},
 * every other page a {@link GalleryFragment} for its position.
 */
public final class GalleryPagerAdapter extends FragmentPagerAdapter {

    public GalleryPagerAdapter(final FragmentManager fm) {
        super(fm);
        Intrinsics.checkNotNullParameter(fm, "fm");
    }

    /** Returns the page at the given position. */
    @Override
    public Fragment getItem(final int position) {
        if (position == 0) {
            // Position 0 always gets a new GalleryPageFragment, which is not told its position.
            return new GalleryPageFragment();
        } else {
            // Other positions pass their index, so GalleryFragment only sees values from 1 upward.
            return GalleryFragment.Companion.newInstance(position);
        }
    }

    @Override
    public int getCount() {
        // Reads the shared static list, so the count follows whatever it holds at call time.
        return NormalMainActivity.categoryTitles.size();
    }

    /** Returns the title of the page at the given position. */
    @Override
    public CharSequence getPageTitle(final int position) {
        // position must be below the size of the title list.
        final String title = NormalMainActivity.categoryTitles.get(position);
        Intrinsics.checkNotNullExpressionValue(title, "get(...)");
        return title;
    }
}
