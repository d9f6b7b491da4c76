package portrait.gallery;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dalvaria.nature.photo.frame.Activity.PortraitMainActivity;

public final class PortraitPagerAdapter extends FragmentPagerAdapter {

    public PortraitPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // One page per entry in frameCategoryNames, so the tabs and the titles below always match in
        // count.
        return PortraitMainActivity.frameCategoryNames.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return PortraitMainActivity.frameCategoryNames.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 is the built-in grid; every other page is built from its own index.
        return position == 0 ? new PortraitGridFragment() : PortraitPageFragment.Companion.newInstance(position);
    }
}
