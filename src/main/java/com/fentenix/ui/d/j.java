/*
 * Builds a login dialog around a view of type p, with a title, register and login buttons and a
 * back-key listener. It then fills the view from the first account returned by AccountCacheHelper.
 * When that account has a saved dc value, the view shows a masked placeholder, the real value is
 * kept in c and b is set to true, so later handling can tell a saved value from typed input.
 * Callers attach a listener of type a with a(a), detach it with b(), and close the dialog with
 * a().
 */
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
    private static final String TAG = j.class.getSimpleName();
    public boolean a = true;
    public boolean b = false;
    public String c;
    b dialog;
    Context context;
    p loginView; // 登录弹框View
    ArrayList<AccountBean> cachedAccounts; // 帐号缓存

    public j(Context context, boolean enabled) {
        this.context = context;
        b.a aBuilder = new b.a(this.context);
        this.loginView = new p(this.context, 0);
        // accountWatcher and passwordTouchListener are field initializers, which Java runs before
        // this constructor body, so both are non-null here even though they are declared further
        // down.
        this.loginView.a(this.accountWatcher); //增加监听器
        this.loginView.a(this.passwordTouchListener);
        aBuilder.c("爱贝登录");
        aBuilder.a(this.loginView);
        aBuilder.a(!enabled);
        aBuilder.b(" 注册", new RegisterClickListener(this));
        aBuilder.a("登录", new LoginClickListener(this));
        dialog = aBuilder.b();

        dialog.setOnKeyListener(new BackKeyListener(this));
        //获取所有的账户缓存
        cachedAccounts = AccountCacheHelper.getInstance().getAcccountList(this.context);
        //将最后登录的用户名和密码显示
        if (cachedAccounts != null && cachedAccounts.size() > 0) {
            String userName = cachedAccounts.get(0).getusername();
            String userDc = cachedAccounts.get(0).getUserDc();
            if (userDc != null) {
                this.loginView.a(userName);
                this.loginView.b("************");
                b = true;
                c = userDc;
            } else {
                this.loginView.a(userName);
                this.loginView.b("");
                b = false;
            }
            f.a("userName:" + userName);
        }
    }

    public final void a() {
        // Dismisses only when the dialog exists and is showing, so a second call does nothing.
        if ((this.dialog != null)
                && (this.dialog.isShowing())) {
            this.dialog.dismiss();
        }
    }

    public final void a(a loginListener) {
        this.loginListener = loginListener;
    }

    public final void b() {
        this.loginListener = null;
    }

    private TextWatcher accountWatcher = new AccountTextWatcher(this);

    private View.OnTouchListener passwordTouchListener = new PasswordTouchListener(this);

    a loginListener = null;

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
