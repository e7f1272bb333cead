/*
 * Hosts the launcher's ViewPager: the fake-call form on page 0 and the call log on page 1, each
 * titled from a string resource. FragmentPagerAdapter asks getItem for a page only when the
 * fragment manager does not hold it yet.
 */
package fakecall.fakecall.com.fakecall.view.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import fakecall.fakecall.com.fakecall.R;
import fakecall.fakecall.com.fakecall.view.fragment.FragmentCallLog;
import fakecall.fakecall.com.fakecall.view.fragment.FragmentFakeCall;

/**
 * The launcher: the fake-call form and the call log as two titled pages.
 */
public class MainActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Only position 0 is the form and every other position gives the call log, so
                // adding a page means changing this choice together with getCount and
                // getPageTitle.
                return position == 0 ? new FragmentFakeCall() : new FragmentCallLog();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.fake_call : R.string.call_log);
            }
        });
    }
}
