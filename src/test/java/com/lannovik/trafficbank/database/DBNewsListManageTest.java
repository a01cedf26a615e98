package com.lannovik.trafficbank.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lannovik.trafficbank.AppRunner;
import com.lannovik.trafficbank.bean.MMTheme;
import com.lannovik.trafficbank.bean.OldTopAD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(AppRunner.class)
public class DBNewsListManageTest {
    private final Application context = RuntimeEnvironment.getApplication();

    private static MMTheme news(int id, int category) {
        MMTheme n = new MMTheme();
        n.setId(id);
        n.setTitle("title" + id);
        n.setWap_thumb("thumb" + id + ".png");
        n.setDescription("desc" + id);
        n.setSource("source" + id);
        n.setCreate_time("2014-06-0" + id);
        n.setCommentCount(10 + id);
        n.setCategory_pos(category);
        return n;
    }

    private static OldTopAD ad(int id, int category) {
        OldTopAD a = new OldTopAD();
        a.setId(id);
        a.setTitle("ad" + id);
        a.setImage_s("ad" + id + ".png");
        a.setLink("http://link/" + id);
        a.setCategory_pos(category);
        return a;
    }

    @Test
    public void itemsComeBackForTheirCategoryAndClearEmptiesEachTable() {
        DBNewsListManage.addNewsList(Arrays.asList(news(1, 0), news(2, 3)), context);
        DBNewsListManage.addTopADList(Arrays.asList(ad(5, 0), ad(6, 3)), context);

        List<MMTheme> newss = DBNewsListManage.getNewss(context, 3);
        assertEquals(1, newss.size());
        MMTheme n = newss.get(0);
        assertEquals(Arrays.asList(2, "title2", "thumb2.png", "desc2", "source2", "2014-06-02", 12, 3),
                Arrays.asList(n.getId(), n.getTitle(), n.getWapThumb(), n.getDescription(), n.getSource(),
                        n.getCreate_time(), n.getCommentCount(), n.getCategory_pos()));
        assertEquals("title1", DBNewsListManage.getNewss(context, 0).get(0).getTitle());

        List<OldTopAD> ads = DBNewsListManage.getTopADs(context, 3);
        assertEquals(1, ads.size());
        OldTopAD a = ads.get(0);
        assertEquals(Arrays.asList(6, "ad6", "ad6.png", "http://link/6", 3),
                Arrays.asList(a.getId(), a.getTitle(), a.getImage_s(), a.getLink(), a.getCategory_pos()));
        assertEquals(1, DBNewsListManage.getTopADs(context, 0).size());

        DBNewsListManage.clearNewsList(context);
        assertTrue(DBNewsListManage.getNewss(context, 0).isEmpty() && DBNewsListManage.getNewss(context, 3).isEmpty());
        assertEquals(2, DBNewsListManage.getTopADs(context, 0).size() + DBNewsListManage.getTopADs(context, 3).size());
        DBNewsListManage.clearTopADList(context);
        assertTrue(DBNewsListManage.getTopADs(context, 0).isEmpty() && DBNewsListManage.getTopADs(context, 3).isEmpty());
    }
}
