/*
 * Supplies the category tabs: their count and titles come from the static
 * AdvanceMainActivity.frameCategoryNames list, the first page is a ThumbnailFragment of built-in
 * images and every other page is a PhotoFrameFragment created with its tab position.
 */
package gallery;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dalvaria.nature.photo.frame.Activity.AdvanceMainActivity;

public final class TabPagerAdapter extends FragmentPagerAdapter {
    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return AdvanceMainActivity.frameCategoryNames.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return AdvanceMainActivity.frameCategoryNames.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new ThumbnailFragment();
        } else {
            return PhotoFrameFragment.Companion.newInstance(position);
        }
    }
}
