/*
 * Shows one card type's traffic totals and a list of its cards, fetched from the server for the
 * product user and card type id passed in the launching intent. onCreate looks up the views, reads
 * the extras and attaches the adapter, then starts GetCardTask on a background executor. The task
 * stores the totals, bill type and parsed card list in activity fields. onPostExecute then either
 * calls updateViews to copy those fields into the header texts and the adapter, or shows a toast
 * and may send the user to LoginActivity. findViews must run before initData, because initData
 * sets the adapter on the list view that findViews looks up.
 */
package com.lannovik.trafficbank.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.bean.Card;
import com.lannovik.trafficbank.helper.NetWorkHelper;
import com.lannovik.trafficbank.utils.DialogUtil;
import com.lannovik.trafficbank.utils.LogUtil;
import com.lannovik.trafficbank.utils.NetworkUtil;
import com.lannovik.trafficbank.utils.TimeUtil;
import com.lannovik.trafficbank.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardtypeDetailActivity extends Activity implements View.OnClickListener
{
	/**
	 * Header labels filled by updateViews through Utils.getCardTrafficLabel, with kinds 2 and 3
	 * and the bill type taken from the intent.
	 */
	private TextView mUsedTrafficLabel;
	private TextView mLeftTrafficLabel;
	// back button
	private ImageButton mBackBtn;
	// go list detail button
	private ImageButton mGoCardtypeDetailBtn;
	// refresh view
	private PullToRefreshScrollView mRefreshScrollView;
	// scrollView
	private ScrollView mScrollView;
	// card type name text
	private TextView mProductuserText;
	/**
	 * Header amounts: left is the converted server total left, and used is the converted total
	 * minus the converted left.
	 */
	private TextView mUsedTrafficText;
	private TextView mLeftTrafficText;
	// real product user
	private String mProductUser;
	/**card type id*/
	private long mCardtypeId;
	/**card type name*/
	private String mCardtypeName = "";
	/**card type bill type*/
	private int mCardtypeBillType = 1;
	/**
	 * Shows the cards through mCardAdapter.
	 */
	private ListView mCardListview;
	/**card total num*/
	private long mTotalall;
	/**card total left num*/
	private long mTotallast;
	/**card bill type*/
	private int mBilltype;
	/**card list*/
	private List<Card> mCardList;
	/**
	 * Keeps its own list, so assigning a new mCardList changes nothing on screen until updateViews
	 * calls setList.
	 */
	private CardAdapter mCardAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardtype_detail);
		findViews();
		initData();
		loadData();
	}

	/**
	 * Called once from onCreate; pull gestures are disabled in findViews, so nothing else triggers
	 * a load.
	 */
	private void loadData()
	{
		goRefresh();
	}

	/**<br>functions：initialize data</br> */ 
	private void initData()
	{
		mProductUser = getIntent().getStringExtra("product_user");
		// The -1 default, like a missing product_user, makes goRefresh skip the request.
		mCardtypeId = getIntent().getLongExtra("cardtype_id", -1);
		mCardtypeName = getIntent().getStringExtra("cardtype_name");
		// Defaults to 1, the bill type for which the adapter appends the M unit.
		mCardtypeBillType = getIntent().getIntExtra("cardtype_bill_type", 1);
		mCardList = new ArrayList<Card>();
		mCardAdapter = new CardAdapter(this);
		mCardListview.setAdapter(mCardAdapter);
	}
	
	/**<br>functions:update layout：</br> */
	public void updateViews()
	{
		mProductuserText.setText(mCardtypeName);
		mLeftTrafficText.setText(Utils.getCardTraffic(mBilltype, mTotallast)+"");
		// Both values use the server's bill type, so for converted values of 500 and 120 the used
		// text shows 380.
		long totalTraffic = Utils.getCardTraffic(mBilltype, mTotalall);
		long leftTraffic = Utils.getCardTraffic(mBilltype, mTotallast);
		mUsedTrafficText.setText((totalTraffic - leftTraffic)+"");
		mUsedTrafficLabel.setText(Utils.getCardTrafficLabel(this, 2, mCardtypeBillType));
		mLeftTrafficLabel.setText(Utils.getCardTrafficLabel(this, 3, mCardtypeBillType));
		// setList clears the adapter's list and copies mCardList in; notifyDataSetChanged then
		// makes the ListView redraw its rows.
		mCardAdapter.setList(mCardList);
		mCardAdapter.notifyDataSetChanged();
	}

	/**<br>functions：find views</br> */ 
	private void findViews()
	{
		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.refresh_scrollview);
		mScrollView = mRefreshScrollView.getRefreshableView();
		// DISABLED turns off pull-to-refresh, so the view only serves as a scroll container.
		mRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		mBackBtn = (ImageButton) findViewById(R.id.back_btn);
		mCardListview = (ListView) findViewById(R.id.card_listview);
		mProductuserText = (TextView) findViewById(R.id.productuser_text);
		mUsedTrafficText = (TextView) findViewById(R.id.used_traffic_text);
		mLeftTrafficText = (TextView) findViewById(R.id.left_traffic_text);
		mUsedTrafficLabel = (TextView) findViewById(R.id.used_traffic_label);
		mLeftTrafficLabel = (TextView) findViewById(R.id.left_traffic_label);
		mGoCardtypeDetailBtn = (ImageButton) findViewById(R.id.go_cardtype_detail_btn);
		
		mBackBtn.setOnClickListener(this);
		mGoCardtypeDetailBtn.setOnClickListener(this);
		// Starting at the top keeps the header visible rather than the list.
		mScrollView.smoothScrollTo(0, 0);
	}
	
	@Override
	public void onClick(View v)
	{
		// Only back_btn has a case; clicks on go_cardtype_detail_btn reach default and do nothing.
		switch (v.getId())
		{
			case R.id.back_btn:
				finish();
				break;
			default:
				break;
		}
	}
	
	private void goRefresh()
	{
		// With no product user or a negative id, no request is sent and the texts stay empty.
		if(TextUtils.isEmpty(mProductUser) || mCardtypeId < 0)
		{
			return;
		}
		// Returns with no retry when NetWorkHelper.checkNetwork reports false.
		if(!NetWorkHelper.checkNetwork(this))
		{
			return;
		}
		// The task reads mProductUser and mCardtypeId directly from the activity, so initData must
		// have run first.
		new GetCardTask().executeOnExecutor(Utils.exec, new Void []{});
	}
	
	class CardAdapter extends BaseAdapter
	{
		private Context mContext;
		private List<Card> mList;
		private final String [] SINGLE_DIGITS = {"零","一","二","三","四","五","六","七","八","九","十"};
		
		public CardAdapter(Context context)
		{
			mList = new ArrayList<Card>();
			mContext = context;
		}
		
		/**
		 * The list must not be null, because addAll would throw; addList ignores null instead.
		 */
		public void setList(List<Card> list)
		{
			if(!mList.isEmpty())
			{
				mList.clear();
			}
			mList.addAll(list);
		}
		
		public void addList(List<Card> list)
		{
			if(list != null)
			{
				mList.addAll(list);
			}
		}
		
		public List<Card> getList()
		{
			return mList;
		}
		
		public void clearAll()
		{
			if(!mList.isEmpty())
			{
				mList.clear();
			}
		}
		
		@Override
		public int getCount()
		{
			return mList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The position serves as the id, so ids change whenever the list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			// A new row is inflated only when there is no recycled view; otherwise the ViewHolder
			// stored in its tag is reused, which avoids repeated findViewById calls.
			if(convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.cardtype_detail_item, null);
				holder.trafficPackageText = (TextView) convertView.findViewById(R.id.traffic_package_text);
				holder.totalTrafficText = (TextView) convertView.findViewById(R.id.total_traffic_text);
				holder.leftTrafficText = (TextView) convertView.findViewById(R.id.left_traffic_text);
				holder.expiryDateText = (TextView) convertView.findViewById(R.id.expiry_date_text);
				holder.totalTrafficLabel = (TextView) convertView.findViewById(R.id.total_traffic_label);
				holder.leftTrafficLabel = (TextView) convertView.findViewById(R.id.left_traffic_label);
				convertView.setTag(holder);
			}else
				holder = (ViewHolder) convertView.getTag();
			
			// package number written as Chinese numerals
			String digitStr = "";
			// num is the 1-based position. A tens digit of 1 gives only SINGLE_DIGITS[10], a
			// larger tens digit gives that digit then index 10, and a nonzero units digit is
			// appended, so 10 gives [10], 15 gives [10][5] and 23 gives [2][10][3].
			int num = position + 1;
			if(num / 10 == 1)
			{
				digitStr += SINGLE_DIGITS[10];
			}else if(num / 10 > 1)
			{
				digitStr += SINGLE_DIGITS[num / 10] + SINGLE_DIGITS[10];
			}
			if(num % 10 > 0)
			{
				digitStr += SINGLE_DIGITS[num % 10];
			}
			holder.trafficPackageText.setText(String.format(getString(R.string.traffic_package), digitStr));
			Card card = mList.get(position);
			long totalTraffic = Utils.getCardTraffic(card.getBilltype(), card.getTotalnum());
			long leftTraffic = Utils.getCardTraffic(card.getBilltype(), card.getLastnum());
			// Only bill type 1 gets the M suffix; other types show the bare converted number.
			String unitStr = "";
			if(card.getBilltype() == 1)
			{
				unitStr = mContext.getString(R.string.M);
			}
			holder.totalTrafficText.setText(totalTraffic +unitStr);
			holder.leftTrafficText.setText(leftTraffic +unitStr);
			holder.expiryDateText.setText(String.format(getString(R.string.expiry_date_text), 
					TimeUtil.getLocalTimeString(card.getExpiredate(), "yyyy/MM/dd HH:mm")));
			// Label kind 1 is used for the total and kind 3 for the left amount, with each card's
			// own bill type.
			holder.totalTrafficLabel.setText(Utils.getCardTrafficLabel(mContext, 1, card.getBilltype()));
			holder.leftTrafficLabel.setText(Utils.getCardTrafficLabel(mContext, 3, card.getBilltype()));
			return convertView;
		}
		
		class ViewHolder
		{
			TextView trafficPackageText;
			TextView totalTrafficText;
			TextView leftTrafficText;
			TextView expiryDateText;
			TextView totalTrafficLabel;
			TextView leftTrafficLabel;
		}
		
	}
	
	/**
	 * <br>functions:get card info task</br>
	 * 
	 */
	private class GetCardTask extends AsyncTask<Void, Void, String>
	{
		/**
		 * The flag is set only after the whole success body has parsed. errorCode stays -1 on a
		 * null reply or an exception, so those failures never redirect to login.
		 */
		private boolean taskSuccessFlag;
		private int errorCode = -1;
		
		public GetCardTask()
		{}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Void ... params)
		{
			// This default message is returned on every failure path that does not reach
			// errordescription.
			String taskResult = getString(R.string.fail_get_data);
			try
			{
				JSONObject reqBodyJson = new JSONObject();
				reqBodyJson.put("productuser", mProductUser);
				reqBodyJson.put("cardtypeid", mCardtypeId);
				String result = NetworkUtil.sendRequest("https://api.provider.example/fossportal/jsonapi/app/getCardLeftNumByCardType", 
						Utils.getRequestStr(true, reqBodyJson), 1);
				if(result == null)
				{
					LogUtil.e("no return!");
				}else
				{
					// Expects msgBody.result; on success, msgContent holds totalall, totallast,
					// billtype and a cards array.
					JSONObject returnBody = new JSONObject(result).getJSONObject("msgBody");
					String resultStr = returnBody.getString("result");
					// Any result other than exactly "success" is handled as an error, which reads
					// errorcode and then errordescription.
					if(!TextUtils.isEmpty(resultStr) && resultStr.equals("success"))
					{
						JSONObject returnContent = returnBody.getJSONObject("msgContent");
						// These fields are written on the background thread; AsyncTask publishes
						// them to onPostExecute on the main thread. If a later key is missing,
						// earlier fields are already overwritten, but the flag stays false and the
						// views are not refreshed.
						mTotalall = returnContent.getLong("totalall");
						mTotallast = returnContent.getLong("totallast");
						mBilltype = returnContent.getInt("billtype");
						JSONArray cardsArray = returnContent.getJSONArray("cards");
						Gson gson = new Gson();
						// The TypeToken keeps the generic List<Card> type, so Gson builds Card
						// objects rather than maps.
						Type type = new TypeToken<List<Card>>(){}.getType();
						mCardList = gson.fromJson(cardsArray.toString(), type);
						taskSuccessFlag = true;
					}else
					{
						// If errordescription is missing, errorCode is already set and the default
						// message is kept.
						errorCode = returnBody.getInt("errorcode");
						taskResult = returnBody.getString("errordescription");
					}
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}catch (Exception e)
			{
				e.printStackTrace();
			}
			return taskResult;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			DialogUtil.dismissProgress();
			if(taskSuccessFlag)
			{
				// The flag is reset so the same task state cannot trigger a second update.
				taskSuccessFlag = false;
				updateViews();
			}else
			{
				// Shows either the server's errordescription or the fail_get_data text.
				Toast.makeText(CardtypeDetailActivity.this.getApplicationContext(), result, Toast.LENGTH_SHORT).show();
				// these error codes require logging in again
				if(errorCode == 3 || errorCode == 1)
				{
					Intent intent = new Intent(CardtypeDetailActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}
	}
	
}
