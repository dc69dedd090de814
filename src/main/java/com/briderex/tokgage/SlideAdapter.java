/*
 * Supplies the pager with two pages: position 0 builds Calculo1Fragment and position 1 builds
 * ComparaFragment.
 */
package com.briderex.tokgage;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class SlideAdapter extends FragmentPagerAdapter {
    public SlideAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        // Any position outside 0 and 1 returns null; a getCount of 2 keeps the pager from asking
        // for one.
        Fragment selectedFragment = null;
        switch (i) {
            case 0:
                selectedFragment = new Calculo1Fragment();
                break;
            case 1:
                selectedFragment = new ComparaFragment();
                break;
        }
        return selectedFragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
