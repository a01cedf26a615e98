/*
 * Round-trips news items and top ads through DBNewsListManage's tables, reading each back by
 * category position. Every field is derived from the item id, so one read shows both which row
 * came back and that every column survived. sizes() reports the four category/table counts,
 * showing that each clear empties only its own table.
 */
package com.lannovik.trafficbank.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lannovik.trafficbank.AppRunner;
import com.lannovik.trafficbank.bean.MMTheme;
import com.lannovik.trafficbank.bean.OldTopAD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(AppRunner.class)
public class DBNewsListManageTest {
    private final Context c = RuntimeEnvironment.getApplication();

    /**
     * Every field is built from the id, so id 2 yields "t2", "w2" and so on, and a swapped column
     * shows up in the comparison.
     */
    private static MMTheme news(int id, int category) {
        MMTheme n = new MMTheme();
        n.setId(id);
        n.setTitle("t" + id);
        n.setWap_thumb("w" + id);
        n.setDescription("d" + id);
        n.setSource("s" + id);
        n.setCreate_time("c" + id);
        // For id 2 this is 12, the value the read-back assertion expects.
        n.setCommentCount(10 + id);
        n.setCategory_pos(category);
        n.setDetail_Link("l" + id);
        return n;
    }

    private static OldTopAD ad(int id, int category) {
        OldTopAD a = new OldTopAD();
        a.setId(id);
        a.setTitle("t" + id);
        a.setImage_s("i" + id);
        a.setLink("l" + id);
        a.setCategory_pos(category);
        return a;
    }

    @Test
    public void itemsComeBackForTheirCategoryAndClearEmptiesEachTable() {
        DBNewsListManage.addNewsList(Arrays.asList(news(1, 0), news(2, 3)), c);
        DBNewsListManage.addTopADList(Arrays.asList(ad(5, 0), ad(6, 3)), c);
        // Category 3 holds only item 2, so index 0 must be that item with all nine values intact.
        MMTheme n = DBNewsListManage.getNewss(c, 3).get(0);
        assertEquals(Arrays.asList(2, "t2", "w2", "d2", "s2", "c2", 12, 3, "l2"), Arrays.asList(n.getId(), n.getTitle(),
                n.getWapThumb(), n.getDescription(), n.getSource(), n.getCreate_time(), n.getCommentCount(), n.getCategory_pos(),
                n.getDetail_Link()));
        OldTopAD a = DBNewsListManage.getTopADs(c, 3).get(0);
        assertEquals(Arrays.asList(6, "t6", "i6", "l6", 3),
                Arrays.asList(a.getId(), a.getTitle(), a.getImage_s(), a.getLink(), a.getCategory_pos()));
        // Order is news in category 0, news in category 3, ads in category 0, ads in category 3;
        // each started with one item.
        assertEquals("[1, 1, 1, 1]", sizes());
        DBNewsListManage.clearNewsList(c);
        // Clearing news leaves both ad counts at 1.
        assertEquals("[0, 0, 1, 1]", sizes());
        DBNewsListManage.clearTopADList(c);
        assertEquals("[0, 0, 0, 0]", sizes());
    }

    private String sizes() {
        return Arrays.asList(DBNewsListManage.getNewss(c, 0).size(), DBNewsListManage.getNewss(c, 3).size(),
                DBNewsListManage.getTopADs(c, 0).size(), DBNewsListManage.getTopADs(c, 3).size()).toString();
    }
}
