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
    /** The four tabs' grids by the name of their first product, with their sizes. */
    static Map<String, PullToRefreshGridView> tabs(Activity a, StringBuilder sizes) {
        Map<String, PullToRefreshGridView> m = new TreeMap<>();
        ViewGroup pager = (ViewGroup) App.view(a, "mall_list_viewpager");
        for (int i = 0; i < pager.getChildCount(); i++) {
            PullToRefreshGridView g = (PullToRefreshGridView) pager.getChildAt(i);
            GridView grid = g.getRefreshableView();
            sizes.append(grid.getCount());
            if (grid.getCount() > 0) m.put(((Product) grid.getItemAtPosition(0)).getProductname(), g);
        }
        return m;
    }

    static String sizes(Activity a) {
        StringBuilder sb = new StringBuilder();
        tabs(a, sb);
        return sb.toString();
    }

    @Test
    public void fourSortedTabsLoadMoreSearchAndOpenAProduct() throws Exception {
        App.signUp();
        Activity list = new App(MallListActivity.class, null).current();
        App.waitUntil(() -> sizes(list).equals("8888"));
        Map<String, PullToRefreshGridView> tabs = tabs(list, new StringBuilder());
        // newest id, best seller, dearest, newest on sale
        assertEquals("[全国流量100M, 千元4G手机, 电信流量200M, 阅读会员季卡]", tabs.keySet().toString());

        PullToRefreshGridView first = tabs.get("阅读会员季卡"); // the tab shown
        GridView gv = first.getRefreshableView();
        gv.setSelection(7); // scrolled to the end
        App.waitUntil(() -> gv.getLastVisiblePosition() == 7);
        App.pull(first, -600);
        App.waitUntil(() -> gv.getCount() == 12 && !first.isRefreshing());
        assertEquals("畅享4G手机", ((Product) gv.getItemAtPosition(11)).getProductname());
        gv.setSelection(11);
        App.waitUntil(() -> gv.getLastVisiblePosition() == 11);
        App.pull(first, -600);
        assertEquals("已全部加载", ShadowToast.getTextOfLatestToast());

        ((EditText) App.view(list, "search_product_edit")).setText("流量");
        App.view(list, "search_product_btn").performClick();
        App.waitUntil(() -> sizes(list).equals("5555"));
        App.view(list, "search_product_btn").performClick();
        assertEquals("5555", sizes(list));

        GridView grid = tabs(list, new StringBuilder()).get("全国流量100M").getRefreshableView();
        grid.performItemClick(null, 0, 0);
        assertEquals("全国流量100M", ((Product) shadowOf(list).getNextStartedActivity().getSerializableExtra("product")).getProductname());
    }
}
