/*
 * Tests the mall list's four product tabs, held in a view pager of pull-to-refresh grids. tabs
 * maps each non-empty grid by its first product's name and appends every grid's count to a
 * builder, so sizes yields a digit string such as "8888". The test waits for the first pages and
 * loads more on the shown tab until it reports all loaded. It then searches a word that refilters
 * all four tabs, and clicks a product to check that the started activity carries it.
 */
package com.lannovik.trafficbank.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lannovik.trafficbank.App;
import com.lannovik.trafficbank.AppRunner;
import com.lannovik.trafficbank.bean.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.TreeMap;

@RunWith(AppRunner.class)
public class MallListActivityTest {
    /** The four tabs' grids by the name of their first product; their sizes go to sizes. */
    static Map<String, GridView> tabs(Activity a, StringBuilder sizes) {
        // TreeMap keeps the names sorted, so the asserted key order does not depend on the order
        // of the tabs.
        Map<String, GridView> m = new TreeMap<>();
        ViewGroup pager = (ViewGroup) App.view(a, "mall_list_viewpager");
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView g = ((PullToRefreshGridView) pager.getChildAt(i)).getRefreshableView();
            // Counts are joined with no separator, which reads unambiguously only while each count
            // is a single digit.
            sizes.append(g.getCount());
            if (g.getCount() > 0) m.put(((Product) g.getItemAtPosition(0)).getProductname(), g);
        }
        return m;
    }

    static String sizes(Activity a) {
        StringBuilder sb = new StringBuilder();
        tabs(a, sb);
        return sb.toString();
    }

    /** Scrolls the grid to its end and pulls up there. */
    static void pullUp(GridView g) {
        // Selecting the last item and waiting until it is visible puts the grid at its end. An
        // upward pull of 600 there asks for the next page.
        g.setSelection(g.getCount() - 1);
        App.waitUntil(() -> g.getLastVisiblePosition() == g.getCount() - 1);
        // Two getParent calls climb from the grid to the pull-to-refresh view that wraps it.
        App.pull((PullToRefreshGridView) g.getParent().getParent(), -600);
    }

    @Test
    public void fourSortedTabsLoadMoreSearchAndOpenAProduct() throws Exception {
        App.signUp();
        Activity list = new App(MallListActivity.class, null).current();
        App.waitUntil(() -> sizes(list).equals("8888"));
        Map<String, GridView> tabs = tabs(list, new StringBuilder());
        // by newest id (the tab shown), sales, price, date on sale
        assertEquals("[全国流量100M, 千元4G手机, 电信流量200M, 阅读会员季卡]", tabs.keySet().toString());

        GridView shown = tabs.get("阅读会员季卡");
        pullUp(shown);
        // 8 plus a further 4 gives 12. Waiting for refreshing to stop keeps the next pull from
        // overlapping this one.
        App.waitUntil(() -> shown.getCount() == 12 && !((PullToRefreshGridView) shown.getParent().getParent()).isRefreshing());
        assertEquals("畅享4G手机", ((Product) shown.getItemAtPosition(11)).getProductname());
        pullUp(shown);
        // A pull with nothing left to load only shows this toast and adds no items.
        assertEquals("已全部加载", ShadowToast.getTextOfLatestToast());

        ((EditText) App.view(list, "search_product_edit")).setText("流量");
        App.view(list, "search_product_btn").performClick();
        // The search word narrows every tab to 5 products.
        App.waitUntil(() -> sizes(list).equals("5555"));
        App.view(list, "search_product_btn").performClick(); // the same word again: nothing is cleared
        assertEquals("5555", sizes(list));

        // Clicks position 0 of the tab whose first product is the traffic pack; the click needs no
        // view or id.
        tabs(list, new StringBuilder()).get("全国流量100M").performItemClick(null, 0, 0);
        assertEquals("全国流量100M", ((Product) shadowOf(list).getNextStartedActivity().getSerializableExtra("product")).getProductname());
    }
}
