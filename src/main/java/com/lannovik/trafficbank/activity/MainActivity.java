/*
 * Hosts four tab pages in R.id.content, with sliding menus on both sides. setTabSelection switches
 * tabs in one transaction: it hides every page already created, then adds the chosen page on first
 * use or shows it. The four page fields double as markers for pages already added, and
 * onAttachFragment refills them when FragmentManager restores pages after the activity is
 * recreated. onCreate must build the views and fragmentManager before it builds the sliding menus
 * and selects tab 0. The screen also runs the update check, preloads the head icon, exits on a
 * second Back press within 2 s, and offers a logout that clears stored user info and returns to
 * LoginActivity.
 */
package com.lannovik.trafficbank.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fentenix.mpay.ifmgr.SDKApi;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.custom.MenuButton;
import com.lannovik.trafficbank.fragment.AccountManageFragment;
import com.lannovik.trafficbank.fragment.LeftMenuFragment;
import com.lannovik.trafficbank.fragment.RechargeFragment;
import com.lannovik.trafficbank.fragment.RightMenuFragment;
import com.lannovik.trafficbank.fragment.ServiceFragment;
import com.lannovik.trafficbank.fragment.UserCenterFragment;
import com.lannovik.trafficbank.helper.NetWorkHelper;
import com.lannovik.trafficbank.impl.OnLogoutListener;
import com.lannovik.trafficbank.task.UpdateManager;
import com.lannovik.trafficbank.utils.DialogUtil;
import com.lannovik.trafficbank.utils.PreferencesUtil;
import com.lannovik.trafficbank.utils.Utils;

/**
 * 功能描述： app主容器界面 包含4个主界面
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener,OnLogoutListener
{
    
    private MenuButton servicePage;
    
    private MenuButton accountManagePage;
    
    private MenuButton rechargePage;
    
    private MenuButton morePage;
    
    private ImageButton accountBtn;
    
    private TextView mTitleTextView;
    
    /**
     * 用于对Fragment进行管理
     */
    private FragmentManager fragmentManager;
    
    /**
     * Time of the last Back press in ms. Starting at 0 means the first press is always more than
     * TIME_INTERVAL away, so it only shows the hint.
     */
    private Long preTime = 0L;
    
    /**
     * 定义一个时间，如果在短时间2s内再次点击退出键，就退出应用
     */
    private static final int TIME_INTERVAL = 2000;
    
    // ====子界面
    /**
     * 服务查询界面
     */
    private ServiceFragment serviceFragment;
    /**
     * 账户管理界面
     */
    private AccountManageFragment accountManageFragment;
    /**
     * 充值界面
     */
    private RechargeFragment rechargeFragment;
    /**
     * 个人中心界面
     */
    private UserCenterFragment userCenterFragment;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 取消标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.activity_main);
        
        initViews();
        
        initData();
        
        // Must follow initData, since the sliding menu's fragment transaction uses
        // fragmentManager.
        initSlidingMenu();
        
        // 第一次启动时选中第0个tab
        setTabSelection(0);
        
        /**************** 爱贝支付 初始化 *********************/
        SDKApi.init(this, 1, "YOUR_APP_ID");
        
        loadData();
    }
    
    private void initData()
    {
        fragmentManager = getSupportFragmentManager();
    }
    
    /**
     * 左侧菜单和右侧菜单，右侧菜单打开时刷新账户信息
     */
    private void initSlidingMenu()
    {
        // The two replace calls target frames from the layouts set just before them.
        // rightMenuFragment is also passed to setSecondaryOnOpenListner, so it is told each time
        // the right menu opens.
        SlidingMenu menu = new SlidingMenu(this);
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(R.layout.menu_frame_left);
        menu.setSecondaryMenu(R.layout.menu_frame_right);
        RightMenuFragment rightMenuFragment = new RightMenuFragment();
        fragmentManager.beginTransaction().replace(R.id.left_menu_frame, new LeftMenuFragment())
                .replace(R.id.right_menu_frame, rightMenuFragment).commit();
        menu.setSecondaryOnOpenListner(rightMenuFragment);
    }
    
    /**
     * Same message protocol as the login screen: 83 starts checkUpdate on a new thread, and 84 to
     * 86 call UpdateManager's steps on the main thread.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 83:
                    // 检查升级操作需要耗时，所以在线程里处理
                    new Thread()
                    {
                        public void run()
                        {
                            mUpdateManager.checkUpdate();
                        };
                    }.start();
                    break;
                case 84: // 提示版本升级
                    mUpdateManager.showNoticeDialog();
                    break;
                case 85:
                    mUpdateManager.updateProgress();
                    break;
                case 86:
                    mUpdateManager.installApk();
                    break;
                default:
                    break;
            }
        }
    };
    
    private UpdateManager mUpdateManager; // 升级处理类
    
    private void loadData()
    {
        // Shares the static flag with LoginActivity, so if the login screen already ran the check,
        // it is skipped here.
        if (Utils.isFirstEnterPage)
        {
            Utils.isFirstEnterPage = false;
            
            if (NetWorkHelper.isNetworkAvailable(MainActivity.this))
            {
                mUpdateManager = new UpdateManager(this, mHandler);// 升级
                // Unlike the login screen, the check is posted with an 800 ms delay instead of at
                // once.
                mHandler.sendEmptyMessageDelayed(83,
                        800L);
            }
        }
        
        // 准备加载头像
        String headIconUrl = Utils.getUserInfo().getIconUrl();
        // The image is loaded only for a non-empty URL, and with a null listener, so nothing here
        // uses the result.
        if (!TextUtils.isEmpty(headIconUrl))
            ImageLoader.getInstance().loadImage(Utils.getFullImgPath(headIconUrl),
                    null);
    }
    
    /**
     * 获取到主界面中的各个布局,以及设置事件的监听
     */
    private void initViews()
    {
        mTitleTextView = (TextView) findViewById(R.id.top_bar_title);
        accountBtn = (ImageButton) findViewById(R.id.account_btn);
        
        servicePage = (MenuButton) findViewById(R.id.service_page);
        accountManagePage = (MenuButton) findViewById(R.id.account_manage_page);
        rechargePage = (MenuButton) findViewById(R.id.recharge_page);
        morePage = (MenuButton) findViewById(R.id.more_page);
        
        accountBtn.setOnClickListener(this);
        
        servicePage.setOnClickListener(this);
        accountManagePage.setOnClickListener(this);
        rechargePage.setOnClickListener(this);
        morePage.setOnClickListener(this);
    }
    
    /**
     * 界面重建时FragmentManager会恢复已添加的子界面，记下它们以免重复添加
     */
    @Override
    public void onAttachFragment(Fragment fragment)
    {
        super.onAttachFragment(fragment);
        // Called for each fragment, including pages restored after recreation. Without this, the
        // fields would stay null and setTabSelection would add a second copy of a page. The
        // side-menu fragments match none of the checks.
        if (fragment instanceof ServiceFragment)
            serviceFragment = (ServiceFragment) fragment;
        else if (fragment instanceof AccountManageFragment)
            accountManageFragment = (AccountManageFragment) fragment;
        else if (fragment instanceof RechargeFragment)
            rechargeFragment = (RechargeFragment) fragment;
        else if (fragment instanceof UserCenterFragment)
            userCenterFragment = (UserCenterFragment) fragment;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Only calls super, so saved state is what FragmentActivity stores, including the attached
        // fragments.
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.service_page:
                setTabSelection(0);
                break;
            case R.id.account_manage_page:
                setTabSelection(1);
                break;
            case R.id.recharge_page:
                setTabSelection(2);
                break;
            case R.id.more_page:
                setTabSelection(3);
                break;
            // The account button opens the same page as the more tab, index 3.
            case R.id.account_btn:
                setTabSelection(3);
                break;
            default:
                break;
        }
    }
    
    /**
     * 根据传入的index参数来设置选中的tab页。
     * 
     * @param index
     *            每个tab页对应的下标。0表示服务查询，1表示账号管理，2表示充值，3表示个人中心。
     */
    @SuppressLint("CommitTransaction")
    public void setTabSelection(int index)
    {
        // 每次选中之前先清楚掉上次的选中状态
        clearSelection();
        // One transaction per call: everything is hidden, then one page is added or shown, and all
        // of it is committed together at the end.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 先隐藏掉所有的Fragment,以免出现多个界面重叠的情况
        hideFragments(transaction);
        // Any index other than 0 to 2 falls to default and opens the user center; for example 3 or
        // 7 both show userCenterFragment.
        switch (index)
        {
            case 0:
                // 当点击了服务查询tab时，改变相关内容
                mTitleTextView.setText(getString(R.string.service_query));
                servicePage.setSelected(true);
                // A null field means the page was never added, so it is created and added once.
                // From then on it is only shown or hidden, which keeps its state between tab
                // switches.
                if (serviceFragment == null)
                {
                    // 如果serviceFragment为空，则创建一个并添加到界面上
                    serviceFragment = new ServiceFragment();
                    transaction.add(R.id.content, serviceFragment);
                } else
                {
                    // 如果serviceFragment不为空，则直接将它显示出来
                    transaction.show(serviceFragment);
                }
                break;
            case 1:
                // 当点击了账户管理tab时，改变相关内容
                mTitleTextView.setText(getString(R.string.account_manage_page));
                accountManagePage.setSelected(true);
                if (accountManageFragment == null)
                {
                    accountManageFragment = new AccountManageFragment();
                    transaction.add(R.id.content, accountManageFragment);
                } else
                    transaction.show(accountManageFragment);
                break;
            case 2:
                // 当点击了充值tab时，改变相关内容
                mTitleTextView.setText(getString(R.string.recharge_page));
                rechargePage.setSelected(true);
                if (rechargeFragment == null)
                {
                    rechargeFragment = new RechargeFragment();
                    transaction.add(R.id.content, rechargeFragment);
                } else
                {
                    transaction.show(rechargeFragment);
                }
                break;
            default:
                mTitleTextView.setText(getString(R.string.me));
                morePage.setSelected(true);
                if (userCenterFragment == null)
                {
                    userCenterFragment = new UserCenterFragment();
                    transaction.add(R.id.content, userCenterFragment);
                } else
                    transaction.show(userCenterFragment);
                break;
        }
        // commit schedules the transaction rather than applying it at once, so the pages change
        // after this method returns.
        transaction.commit();
    }
    
    /**
     * 清除掉所有的选中状态。
     */
    private void clearSelection()
    {
        servicePage.setSelected(false);
        accountManagePage.setSelected(false);
        rechargePage.setSelected(false);
        morePage.setSelected(false);
    }
    
    /**
     * 将所有的Fragment都置为隐藏状态。
     * 
     * @param transaction
     *            用于对Fragment执行操作的事务
     */
    @SuppressLint("CommitTransaction")
    private void hideFragments(FragmentTransaction transaction)
    {
        // Pages never opened are still null and not in the manager, so only existing ones are
        // hidden.
        if (serviceFragment != null)
        {
            transaction.hide(serviceFragment);
        }
        if (accountManageFragment != null)
        {
            transaction.hide(accountManageFragment);
        }

        if (rechargeFragment != null)
            transaction.hide(rechargeFragment);

        if (userCenterFragment != null)
        {
            transaction.hide(userCenterFragment);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returning true for Back consumes the key, so the activity is never closed by the default
        // Back handling.
        boolean result = true;
        
        // Only the first key-down counts. Repeats from holding Back fall to the else branch and go
        // to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            Long curTime = System.currentTimeMillis();
            // Example: with preTime 0, a press at 10000 ms shows the hint. A press at 11500 is
            // 1500 ms later, which is not over 2000, so the process exits. A press at 13000 would
            // be 3000 ms later and show the hint again.
            if (curTime - preTime > TIME_INTERVAL)
            {// 如果两次按下的时间差大于2秒，则不退出
                Toast.makeText(
                        getApplicationContext(),
                        getString(R.string.exit_hint) + getString(R.string.app_name),
                        Toast.LENGTH_LONG).show();
            } else
            {// 两次按下的时间差小于2秒，则退出应用
            	System.exit(0);
            }
            // Updated on every counted press, so each hint restarts the 2 s window.
            preTime = curTime;
        } else
        {
            result = super.onKeyDown(keyCode, event);
        }
        
        return result;
    }

	@Override
	public void onLogout() {
		// OnLogoutListener callback; it only opens the confirmation dialog, and nothing is cleared
		// until the dialog's listener runs.
		logOut();
	}
	
	
	private void logOut()
    {
        // The cleanup runs only inside the listener passed here. The last argument is null.
        DialogUtil.showDialog(this, getString(R.string.dialog_title),
                getString(R.string.dialog_logout_msg),
                new DialogInterface.OnClickListener()
                {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    	// Clears the in-memory user first, then the stored account, userid (set to
                    	// -1) and accesskey, so the next screen finds no logged-in user.
                    	Utils.getUserInfo().reset();
                        
                        // 清空当前用户信息
                        PreferencesUtil.putString(getApplicationContext(),
                                "account", "");
                        PreferencesUtil.putLong(getApplicationContext(),
                                "userid", -1L);
                        PreferencesUtil.putString(getApplicationContext(),
                                "accesskey", "");
                        
                        // Leaves this screen for LoginActivity once the user info is cleared.
                        Utils.goActivity(MainActivity.this,
                                LoginActivity.class, true);
                    }
                }, null);
    }
}
