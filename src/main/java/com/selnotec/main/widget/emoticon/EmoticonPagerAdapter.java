/*
 * Creates one emoticon fragment per entry of pageTypes for the panel's ViewPager and gives each
 * fragment the panel so it can forward picks.
 */
package com.selnotec.main.widget.emoticon;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selnotec.main.activity.BaseActivity;

import java.util.ArrayList;

class EmoticonPagerAdapter extends FragmentStatePagerAdapter {

    private int count;
    private EmoticonPanel panel;
    private ArrayList<Integer> pageTypes;

    EmoticonPagerAdapter(BaseActivity activity, EmoticonPanel panel, ArrayList<Integer> pageTypes) {
        super(activity.getSupportFragmentManager());
        this.panel = panel;
        this.pageTypes = pageTypes;
        // The page count is fixed here; later changes to the list do not change getCount.
        count = this.pageTypes.size();
    }

    @Override
    public Fragment getItem(int position) {
        BaseEmoticonFragment fragment;
        // Type 0 is the face grid, 1 the emoji grid and 2 the custom grid; any other value falls
        // back to the face grid, as the tab icon choice in EmoticonPanel.TabHolder does.
        switch (pageTypes.get(position)) {
            case 0:
                fragment = new BaoZiEmoticonFragment();
                break;
            case 1:
                fragment = new EmojiEmoticonFragment();
                break;
            case 2:
                fragment = new CustomEmotionFragment();
                break;
            default:
                fragment = new BaoZiEmoticonFragment();
                break;
        }
        fragment.setPanel(panel);
        return fragment;
    }

    @Override
    public int getCount() {
        return count;
    }
}
