package com.fentenix.ui.d;

import android.content.Context;
import android.text.TextWatcher;
import android.view.View;

import com.fentenix.openid.AccountBean;
import com.fentenix.openid.AccountCacheHelper;
import com.fentenix.pay.mobile.iapppaysecservice.utils.f;

import java.util.ArrayList;

public class j {
    /**
     * 日志TAG
     */
    private static final String e = j.class.getSimpleName();
    public boolean a = true;
    public boolean b = false;
    public String c;
    b g;
    Context h;
    p f_2; // 登录弹框View
    ArrayList<AccountBean> d; // 帐号缓存

    public j(Context context, boolean enabled) {
        this.h = context;
        b.a aBuilder = new b.a(this.h);
        this.f_2 = new p(this.h, 0);
        this.f_2.a(this.i); //增加监听器
        this.f_2.a(this.j);
        aBuilder.c("爱贝登录");
        aBuilder.a(this.f_2);
        aBuilder.a(!enabled);
        aBuilder.b(" 注册", new l(this));
        aBuilder.a("登录", new k(this));
        g = aBuilder.b();

        g.setOnKeyListener(new m(this));
        //获取所有的账户缓存
        d = AccountCacheHelper.getInstance().getAcccountList(this.h);
        //将最后登录的用户名和密码显示
        if (d != null && d.size() > 0) {
            String userName = d.get(0).getusername();
            String userDc = d.get(0).getUserDc();
            if (userDc != null) {
                this.f_2.a(userName);
                this.f_2.b("************");
                b = true;
                c = userDc;
            } else {
                this.f_2.a(userName);
                this.f_2.b("");
                b = false;
            }
            f.a("userName:" + userName);
        }
    }

    public final void a() {
        if ((this.g != null)
                && (this.g.isShowing())) {
            this.g.dismiss();
        }
    }

    public final void a(a loginListener) {
        this.k = loginListener;
    }

    public final void b() {
        this.k = null;
    }

    private TextWatcher i = new n(this);

    private View.OnTouchListener j = new o(this);

    a k = null;

    public static abstract interface a {
        /**
         * 登录回调
         *
         * @param flag      登入、注册
         * @param account   帐号
         * @param dc        密码
         * @param hasSavedDc 是否为自动登录
         */
        public abstract void login(int flag, String account, String dc,
                                   boolean hasSavedDc);
    }
}
