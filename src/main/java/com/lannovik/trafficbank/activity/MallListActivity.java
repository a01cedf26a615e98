/*
 * Shows the products of one product type on four tabbed pages, each a pull-to-refresh grid.
 * onCreate finds the views, builds one grid, adapter and data slot per tab, then starts one
 * full-load GetMallListTask for each tab. Each task sends a JSON request with the tab index as
 * "orderby" and parses the returned page into that tab's slot of mDataList. On the UI thread it
 * then pushes the page into the tab's adapter through updateViews. Pulling a grid from its end
 * fetches the next page from the count already loaded. A search clears every tab and reloads all
 * four with the new keyword.
 */
package com.lannovik.trafficbank.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.adapter.MallListGridAdapter;
import com.lannovik.trafficbank.bean.Product;
import com.lannovik.trafficbank.custom.ClearEditText;
import com.lannovik.trafficbank.utils.DialogUtil;
import com.lannovik.trafficbank.utils.LogUtil;
import com.lannovik.trafficbank.utils.NetworkUtil;
import com.lannovik.trafficbank.utils.Utils;
import com.viewpagerindicator.TabPageIndicator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模块中产品列表
 *
 */
public class MallListActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Page size: sent as "num", while the start offset of a load-more is the adapter's current
	 * count.
	 */
	public static final int LOAD_NUM = 8;// 每页条目数量

	private static final int MSG_LOAD_MORE_FINISH = 16;

	private ImageButton mBackBtn; // 返回按钮
	private ImageButton mSearchProductBtn; // 搜索产品按钮
	private ClearEditText mSearchProductEdit; // 产品关键字编辑框
	private TabPageIndicator mPageIndicator; // 标签
	private ViewPager mViewPager;
	private MainPagerAdapter mPagerAdapter;// 标签页适配器
	/**
	 * Holds the pages in tab order, so a ViewPager position, a list index and the "orderby" value
	 * all name the same tab.
	 */
	private List<View> mPageViewList = new ArrayList<View>();// 标签页列表
	
	/**
	 * These four lists run in parallel and are indexed by tab position; initData fills them in the
	 * same loop, so their order must stay identical.
	 */
	private List<PullToRefreshGridView> mRefreshGridViewList;
	private List<GridView> mGridViewList;// 存储所有标签的gridview
	private List<MallListGridAdapter> mGridAdapterList;// 存储所有标签的gridview对应的Adapter
	private List<List<Product>> mDataList;// 存储所有标签里产品数据列表
	private TextView mEmptyTextView;// 用于显示加载错误信息
	
	/**
	 * Read from the "producttype" intent extra (default 0) and sent with every request.
	 */
	private int mProductType;// 产品类别类型码
	
	// 当前已生效的搜索关键字
	private String mCurKey = "";

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			default:
				return;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_list_layout);
		findViews();// 查找所有控件
		initData();// 初始化其他数据
		loadData();// 加载数据
	}

	// 加载数据
	private void loadData() {
		// 加载所有标签数据
		for (int i = 0; i < 4; i++) {
			// Parameters are producttype, tab index, desc, start and num, in that order; loadMode
			// 1 with no search key loads the first LOAD_NUM items of each tab.
			new GetMallListTask(1).execute(mProductType, i, 1, 0, LOAD_NUM);
		}
	}

	/**
	 * 初始化所需数据
	 */
	private void initData() {
		mProductType = getIntent().getIntExtra("producttype", 0);
		// A limit of 3 keeps all four pages attached, so a grid keeps its scroll position and data
		// when the user swipes away.
		mViewPager.setOffscreenPageLimit(3);

		// One empty view is shared by all four grids, so any task's text change shows on whichever
		// grid is empty.
		View emptyView = LayoutInflater.from(this).inflate(R.layout.is_loading,
				null);
		mEmptyTextView = (TextView) emptyView.findViewById(R.id.empty_text);
		
		mRefreshGridViewList = new ArrayList<PullToRefreshGridView>();
		mGridViewList = new ArrayList<GridView>();
		mGridAdapterList = new ArrayList<MallListGridAdapter>();
		mDataList = new ArrayList<List<Product>>();
		// 每个标签所有的初始化都在里面
		for (int i = 0; i < 4; i++) {
			// 添加数据链表
			List<Product> productList = new ArrayList<Product>();
			// Placeholder slot; a successful task replaces it with mDataList.set(orderBy, ...).
			mDataList.add(productList);

			final PullToRefreshGridView refreshGrid = (PullToRefreshGridView) LayoutInflater.from(this).inflate(R.layout.mall_viewpager_gridview, null);
			LayoutInflater.from(this).inflate(R.layout.gridview_footer, null);

			refreshGrid.setEmptyView(emptyView);
			// Only pulling from the end is enabled, so a pull means "load more" and never a
			// refresh from the top.
			refreshGrid.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			GridView gridView = refreshGrid.getRefreshableView();
			// Always-scroll transcript mode moves the grid to its bottom when appended items
			// arrive.
			gridView.setTranscriptMode(GridView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			MallListGridAdapter adapter = new MallListGridAdapter(this);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(this);
			mGridViewList.add(gridView);
			mGridAdapterList.add(adapter);
			mPageViewList.add(refreshGrid);
			mRefreshGridViewList.add(refreshGrid);
			
			new ProgressBar(this);

			refreshGrid.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading_text));
			refreshGrid.getLoadingLayoutProxy(false, true).setPullLabel(getString((R.string.pull_from_end)));
			refreshGrid.getLoadingLayoutProxy(false, true).setReleaseLabel(getString((R.string.release_load_more)));
			
			refreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

				@Override
				public void onRefresh(PullToRefreshBase<GridView> refreshView) {
					// This relies on the pulled grid being the visible page.
					int pageIndex = mViewPager.getCurrentItem();
					int totalNum = mGridAdapterList.get(pageIndex).getTotalNum();
					int curNum = mGridAdapterList.get(pageIndex).getCount();
					
					// With 20 items in total and 8 loaded, the request uses start 8. The next pull
					// at 16 uses start 16 and gets 4. At 20, total is no longer greater, so the
					// toast shows.
					if (totalNum >  curNum) {//还有更多，则加载更多数据
						// Passes mCurKey so paging continues the same search results, and uses
						// loadMode 2 so the page is added to what is already shown.
						new GetMallListTask(mCurKey,2).execute(mProductType, pageIndex, 1, curNum, LOAD_NUM);//从已加载数量之后开始加载
					}else {
						// No task runs on this branch, so the pull spinner must be closed here.
						refreshGrid.onRefreshComplete();
						Toast.makeText(MallListActivity.this, R.string.has_load_all, Toast.LENGTH_SHORT).show();
					}
					
				}
			});
		}

		// 设置每个标签的标题
		String[] titleArray = getResources().getStringArray(R.array.mall_list_title_array);
		List<String> titleList = Arrays.asList(titleArray);
		
		// 初始化标签页适配器
		mPagerAdapter = new MainPagerAdapter(mPageViewList, titleList);
		mViewPager.setAdapter(mPagerAdapter);
		mPageIndicator.setViewPager(mViewPager);
		mPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}

	/**
	 * 找控件
	 */
	private void findViews() {
		mBackBtn = (ImageButton) findViewById(R.id.back_btn);
		mSearchProductBtn = (ImageButton) findViewById(R.id.search_product_btn);
		mSearchProductEdit = (ClearEditText) findViewById(R.id.search_product_edit);
		mPageIndicator = (TabPageIndicator) findViewById(R.id.mall_list_indicator);
		mViewPager = (ViewPager) findViewById(R.id.mall_list_viewpager);// contains four
		
		mBackBtn.setOnClickListener(this);
		mSearchProductBtn.setOnClickListener(this);
	}

	/**
	 * 更新界面
	 * 
	 * @param pageIndex
	 *            标签序号
	 * @param loadMode
	 *            加载方式
	 * @param totalNum
	 *            产品总数
	 */
	private void updateViews(int pageIndex,int loadMode,int totalNum) {
		MallListGridAdapter gridAdapter = mGridAdapterList.get(pageIndex);
		// The tab's freshly fetched page goes to the adapter together with loadMode, which tells
		// it whether this was a full load or a load-more.
		gridAdapter.setOrAddProductList(mDataList.get(pageIndex),loadMode);
		gridAdapter.setTotalNum(totalNum);
		gridAdapter.notifyDataSetChanged();
		mGridViewList.get(pageIndex).requestLayout();
		// Because getItemPosition returns POSITION_NONE, this makes the pager drop and re-add its
		// pages so they show the new contents.
		mPagerAdapter.notifyDataSetChanged();
	}

	// 点击图片时执行的代码
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.search_product_btn://进行搜索
			String key = mSearchProductEdit.getText().toString().trim();
			// Pressing search with the same keyword does nothing. An empty keyword that differs
			// from the current one reloads all tabs without a keyword.
			if (!key.equals(mCurKey)) {//有新条目进入
					clearAllData();
					
					int pageIndex = mViewPager.getCurrentItem();
					// The visible tab's request is started first; the loop below then skips that
					// tab.
					new GetMallListTask(key,1).execute(mProductType, pageIndex, 1, 0, LOAD_NUM);
					
					for (int i = 0; i < mPagerAdapter.getCount(); i++) {
						if (pageIndex != i) {
							new GetMallListTask(key,1).execute(mProductType, i, 1, 0, LOAD_NUM);
						}
					}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 清除所有标签的数据
	 */
	private void clearAllData() {
		// Only the adapters are emptied; the mDataList slots are left until a task overwrites
		// them.
		for (int i = 0; i < mGridAdapterList.size(); i++) {
			mGridAdapterList.get(i).clearAll();
			mGridAdapterList.get(i).notifyDataSetChanged();
		}
		mPagerAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The grid adapter supplies Product items, which are passed to the product page.
		Product product = (Product) parent.getItemAtPosition(position);
		Utils.goProductPage(this, product);
	}

	/**
	 * 获得产品列表任务
	 * 
	 */
	private class GetMallListTask extends AsyncTask<Integer, Void, String> {
		private int errorCode = -1;// 错误代码
		/**
		 * Empty means the request carries no "searchkey" field.
		 */
		private String searchKey = "";
		private boolean taskSuccessFlag = false;// 是否任务成功执行
		/**
		 * Taken from params[1]; onPostExecute uses it to choose which tab's grid, adapter and
		 * spinner to update.
		 */
		private int orderBy = -1;// 区分当前执行的是哪一个标签
		private int total = 0;
		private int loadMode = 1;//1,full load,2,load more
		public GetMallListTask(int loadMode) {
			this.loadMode = loadMode;
		}
		public GetMallListTask(String searchKey,int loadMode) {
			this.searchKey = searchKey;
			this.loadMode = loadMode;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The empty text is shared, so it reads "loading" while any tab's task is running.
			mEmptyTextView.setText(getString(R.string.is_loading));
		}

		@Override
		protected String doInBackground(Integer... params) {
			// Default message; it is returned and shown when there is no response or JSON parsing
			// throws.
			String task_result = getString(R.string.fail_get_data);

			JSONObject bodyJson = new JSONObject();
			// Set before the try so onPostExecute still has a valid tab index when the request
			// fails.
			orderBy = params[1];// 标签的序号
			try {
				bodyJson.put("producttype", params[0].intValue());// 所属模块的值
				bodyJson.put("orderby", orderBy);// 标签的类型
				bodyJson.put("desc", params[2].intValue());
				bodyJson.put("start", params[3].intValue());// 开始序号
				bodyJson.put("num", params[4].intValue());// 请求的条目数量
				if (!TextUtils.isEmpty(searchKey)) {// 有搜索关键字时才带上
					bodyJson.put("searchkey", searchKey);
				}
				
				
				String result = NetworkUtil.sendRequest("https://api.example/fossportal/jsonapi/app/getProductList",Utils.getRequestStr(true, bodyJson), 1);
				if (result == null) {
					LogUtil.e("no return!");
				} else {
					// The reply must hold msgBody.result. On "success" it carries msgContent with
					// totalnum and a products array; otherwise it carries errorcode and
					// errordescription.
					JSONObject returnBody = new JSONObject(result).getJSONObject("msgBody");
					String resultStr = returnBody.getString("result");
					if (!TextUtils.isEmpty(resultStr)&& resultStr.equals("success")) {
						JSONObject returnContent = returnBody.getJSONObject("msgContent");
						total = returnContent.getInt("totalnum");
						JSONArray productArray = returnContent.getJSONArray("products");
						Gson gson = new Gson();
						Type type = new TypeToken<List<Product>>() {
						}.getType();
						List<Product> products = gson.fromJson(productArray.toString(), type);
						// Written on the background thread into this tab's slot only; updateViews
						// reads it on the UI thread after doInBackground returns.
						mDataList.set(orderBy, products);
						taskSuccessFlag = true;
					} else {
						errorCode = returnBody.getInt("errorcode");
						task_result = returnBody.getString("errordescription");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return task_result;
		}

		@Override
		protected void onPostExecute(String result) {
			DialogUtil.dismissProgress();
			if (taskSuccessFlag) {
				taskSuccessFlag = false;
				// 加载数据到内存成功
				mCurKey = searchKey;
				updateViews(orderBy,loadMode,total);// 更新界面
			} else {
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
			}
			// Only a load-more (mode 2) started from a pull has a spinner to close.
			if (loadMode == 2) {
				mRefreshGridViewList.get(orderBy).onRefreshComplete();
			}
			// When the tab still has no items, clearing the text leaves the shared empty view
			// blank instead of saying "loading".
			if (mGridAdapterList.get(orderBy).getCount() == 0) {
				mEmptyTextView.setText("");
			}
		}
	}

	/**
	 * 标签页数据接口
	 */
	class MainPagerAdapter extends PagerAdapter {
		List<View> viewList;
		List<String> titleList;

		public MainPagerAdapter(List<View> viewList,List<String> titleList) {
			this.viewList = viewList;
			this.titleList = titleList;
		}
		@Override
		public int getCount() {
			// A null view list reports zero pages.
			return viewList == null ? 0 : viewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The prebuilt page view is added each time; views are never inflated here, so the
			// same grid instance is reused.
			container.addView(viewList.get(position), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return viewList.get(position);
		}
		/**
		 * 通过该方法添加tab页的名称,或者直接给mPageIndicator即可
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			// Falls back to the default title when fewer titles than pages were supplied.
			return (titleList != null && position < titleList.size() ? titleList.get(position) : super.getPageTitle(position));
		}
		
		/**
		 * Notify Adapter Data Set Changed, return POSITION_NONE;
		 */
		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes every notifyDataSetChanged destroy and re-instantiate
			// all pages, which is how the grids get re-added after updates.
			return PagerAdapter.POSITION_NONE;
		}

	}
	

}
