package com.dalvaria.nature.photo.frame.hd_frame.stickers;

import java.util.List;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentManager;

import com.dalvaria.nature.photo.frame.Activity.AdvanceMainActivity;
import com.dalvaria.nature.photo.frame.Activity.NormalMainActivity;
import com.dalvaria.nature.photo.frame.Activity.PortraitMainActivity;

public final class StickerPagerAdapter extends FragmentPagerAdapter {
    // Tab names depend on the app type: 1 normal, 2 advance, otherwise portrait.
    @Override
    public int getCount() {
        // The page count here and the titles in getPageTitle both use this same choice of list, so
        // page count and titles always agree.
        List<String> titles = HDStickerActivity.Companion.getAppType() == 1 ? NormalMainActivity.categoryTags
                : HDStickerActivity.Companion.getAppType() == 2 ? AdvanceMainActivity.stickerCategoryNames : PortraitMainActivity.stickerCategoryNames;
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        List<String> titles = HDStickerActivity.Companion.getAppType() == 1 ? NormalMainActivity.categoryTags
                : HDStickerActivity.Companion.getAppType() == 2 ? AdvanceMainActivity.stickerCategoryNames : PortraitMainActivity.stickerCategoryNames;
        // A position at or past the list size throws.
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        // Page 0 always uses StickerFragment. Every later page uses StickersFragment and is given
        // its own position.
        if (position == 0) {
            return StickerFragment.factory.newInstance(HDStickerActivity.Companion.getAppType());
        }
        return StickersFragment.Companion.newInstance(position, HDStickerActivity.Companion.getAppType());
    }

    public StickerPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
