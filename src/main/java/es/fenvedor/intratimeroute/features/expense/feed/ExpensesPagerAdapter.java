/*
 * Supplies the two pages of the expenses pager: a summary fragment first and the expense list
 * second. getItem builds a new fragment instance each time it is called.
 */
package es.fenvedor.intratimeroute.features.expense.feed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import es.fenvedor.intratimeroute.features.expense.feed.fragments.feed.ExpensesFeedFragment;
import es.fenvedor.intratimeroute.features.expense.feed.fragments.summary.SummaryFragment;

/**
 * Adapts the {@link SummaryFragment} and the {@link ExpensesFeedFragment}
 */
public class ExpensesPagerAdapter extends FragmentPagerAdapter {

    ExpensesPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return SummaryFragment.newInstance();
            // The default label shares the second case, so any position other than 0 yields the
            // list fragment.
            default:
            case 1:
                return ExpensesFeedFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return 2;
    }
}
