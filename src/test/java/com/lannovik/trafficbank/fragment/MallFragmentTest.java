/*
 * Tests the mall page of the recharge tab: three grids filled from the stub, rows that still show
 * their product when asked for again, and links that open product lists by type or one product's
 * detail. The test waits on the first grid only, then reads the counts of all three.
 */
package com.lannovik.trafficbank.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lannovik.trafficbank.App;
import com.lannovik.trafficbank.AppRunner;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.activity.MainActivity;
import com.lannovik.trafficbank.bean.Product;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class MallFragmentTest {
    @Test
    public void mallShowsThreeGridsAndOpensListsAndProducts() throws Exception {
        App.signUp();
        App app = new App(MainActivity.class, null);
        Activity main = app.current();
        App.view(main, "recharge_page").performClick();
        app.settle();
        ((ViewPager) App.view(main, "recharge_pager")).setCurrentItem(3);
        GridView mobiles = (GridView) App.view(main, "cheap_buy_gridview");
        // Waiting for the first grid to fill is taken as the signal that the mall's data has
        // arrived; the other two counts are read right after.
        App.waitUntil(() -> mobiles.getCount() > 0);
        assertEquals(4, mobiles.getCount());
        assertEquals(5, ((GridView) App.view(main, "recharge_gridview")).getCount());
        GridView recommends = (GridView) App.view(main, "recommend_gridview");
        assertEquals(3, recommends.getCount());
        for (int i = 0; i < 2; i++) { // row 0 asked for again, as a measure does, shows its product too
            // A null convertView makes the adapter build a new row each pass, so both passes must
            // bind the name.
            View row = mobiles.getAdapter().getView(0, null, mobiles);
            assertEquals(((Product) mobiles.getItemAtPosition(0)).getProductname(),
                    ((TextView) row.findViewById(R.id.cheap_buy_name)).getText().toString());
        }

        App.view(main, "more_mobiles").performClick();
        // More mobiles opens the list for product type 1, more business for type 3.
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("producttype", 0));
        App.view(main, "more_business").performClick();
        assertEquals(3, shadowOf(main).getNextStartedActivity().getIntExtra("producttype", 0));
        // Position 1 of the recommend grid is the second product, whose detail screen gets that
        // product in its intent.
        recommends.performItemClick(null, 1, 1);
        Intent product = shadowOf(main).getNextStartedActivity();
        assertEquals(".activity.ProductDetailActivity", product.getComponent().getShortClassName());
        assertEquals("音乐会员月卡", ((Product) product.getSerializableExtra("product")).getProductname());
    }
}
