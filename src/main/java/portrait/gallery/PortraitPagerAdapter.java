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
        // One page per entry in filterNames, so the tabs and the titles below always match in
        // count.
        return PortraitMainActivity.filterNames.size();
    }

    @Override
    public CharSequence getPageTitle(int i9) {
        // Entries must be CharSequence values or this cast throws.
        Object obj = PortraitMainActivity.filterNames.get(i9);
        return (CharSequence) obj;
    }

    @Override
    public Fragment getItem(int i9) {
        // Position 0 is the built-in grid; every other page is built from its own index.
        return i9 == 0 ? new PortraitGridFragment() : PortraitPageFragment.Companion.newInstance(i9);
    }
}
