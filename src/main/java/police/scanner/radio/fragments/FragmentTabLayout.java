/*
 * Hosts a four-page swipeable tab bar. onCreateView inflates the layout, keeps the tab strip and
 * pager in static fields, and gives the pager an adapter built on the child fragment manager. The
 * adapter makes a new page fragment from each page class's builder for positions 0 to 3, and it
 * reads the tab titles from string resources. The tab strip is linked to the pager in a Runnable
 * posted to the strip, so the link runs after onCreateView has returned.
 */
package police.scanner.radio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import police.scanner.radio.R;

public class FragmentTabLayout extends Fragment {
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    /**
     * getCount returns this value as the page count. getItem and getPageTitle handle only
     * positions 0 to 3, so any larger value would give null pages and titles.
     */
    public static int int_items = 4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View x = inflater.inflate(R.layout.tab_layout, container, false);
        tabLayout = x.findViewById(R.id.tabs);
        viewPager = x.findViewById(R.id.viewpager);
        //set an adapter
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));

        // setupWithViewPager runs later, from the tab strip's message queue. By then the adapter
        // is set, so the tabs it builds from getPageTitle match the four pages.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });
        return x;
    }

    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            switch (position){
                case 0 : return FragmentListRadio_.builder().build(); //MAIN RADIO LIST
                case 1 : return FragmentCategory_.builder().build(); //CATEGORY LIST
                case 2 : return FragmentBrowse_.builder().build();//BROWSE
                case 3 : return FragmentLocal_.builder().build();

            }
            return null;
        }

        @Override
        public int getCount() {

            return int_items;
        }

        // This method returns the title of the tab according to the position
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position){
                case 0 :
                    return getResources().getString(R.string.tab1);
                case 1 :
                    return getResources().getString(R.string.tab2);
                case 2 :
                    return getResources().getString(R.string.tab3);
                case 3 :
                    return getResources().getString(R.string.tab4);
            }
            return null;
        }
    }
}
