/*
 * Opens the my-products screen from the right menu after binding two SIMs. It checks that there is
 * one radio button per SIM, that only the chosen SIM's traffic packages are listed, and the row's
 * name, total text and progress bar. name gives the first row's package name, or "" while no row
 * is laid out.
 */
package com.lannovik.trafficbank.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lannovik.trafficbank.App;
import com.lannovik.trafficbank.AppRunner;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.fragment.RightMenuFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class MyProductActivityTest {

    /** The first row's package name, "" while the list shows none. */
    private static String name(ListView packages) {
        View row = packages.getChildAt(0);
        return row == null ? "" : ((TextView) row.findViewById(R.id.package_name)).getText().toString();
    }

    @Test
    public void oneRadioButtonPerBoundSimAndOnlyTheChosenSimsTrafficPackagesInMB() throws Exception {
        // The SIMs are bound after the right menu is up but before the products page is opened
        // from it.
        App app = RightMenuFragmentTest.rightMenu();
        App.bind("13800138001");
        App.bind("15900159002");
        app.current().findViewById(R.id.go_my_product_page).performClick();
        Activity products = app.settle();
        RadioGroup sims = (RadioGroup) products.findViewById(R.id.sim_radio_group);
        App.waitUntil(() -> sims.getChildCount() == 2);
        ListView packages = (ListView) products.findViewById(R.id.package_list);
        // SIM 1's call and SMS packs are not listed
        App.waitUntil(() -> packages.getChildCount() == 1);
        assertEquals("移动流量（总600.0M，剩余400.0M）", name(packages));
        sims.getChildAt(1).performClick();
        // Waits on the content, so the old first-SIM row still on screen cannot satisfy the check.
        App.waitUntil(() -> name(packages).contains("1024"));
        assertEquals(1, packages.getChildCount());
        View row = packages.getChildAt(0);
        assertEquals("移动流量（总1024.0M，剩余768.0M）", name(packages));
        assertEquals("总流量1024.0M", ((TextView) row.findViewById(R.id.package_total_text)).getText().toString());
        ProgressBar bar = (ProgressBar) row.findViewById(R.id.package_traffic_bar);
        // The bar works in KiB: 1024 M is 1048576, and 768 M is 768 × 1024 = 786432.
        assertEquals(1048576, bar.getMax());
        assertEquals(786432, bar.getProgress());
    }
}
