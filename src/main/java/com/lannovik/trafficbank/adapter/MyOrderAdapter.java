/*
 * Lists the user's orders: mList is filled by setList (replace) or addList (append), and getView
 * binds each Order to a recycled row with its number, product, quantity, description, state label,
 * dates and image. The state code also controls the row's actions. Code 0 shows cancel and pay
 * buttons, which start an UnOrderTask or open PayActivity and hand over mHandler, the order and
 * its position. Callers refresh the view themselves, and getList exposes the live list rather than
 * a copy, so edits made through it change what the adapter shows.
 */
package com.lannovik.trafficbank.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.activity.PayActivity;
import com.lannovik.trafficbank.bean.Order;
import com.lannovik.trafficbank.task.UnOrderTask;
import com.lannovik.trafficbank.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MyOrderAdapter extends BaseAdapter {
    private static final String TAG = MyOrderAdapter.class.getSimpleName();
    private Context mContext;
    private Handler mHandler;
    private List<Order> mList = new ArrayList<Order>();
    /**
     * Held as a long for callers; nothing in this adapter reads it.
     */
    private long mTotalNum = 0;
    /**
     * Order state labels, loaded once from deal_result_array and indexed by the order's result
     * code.
     */
    private String[] dealResultArr;

    public MyOrderAdapter(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        dealResultArr = mContext.getResources().getStringArray(R.array.deal_result_array);
    }

    /**
     * 设置我的订单内容
     * 
     * @param list
     */
    public void setList(List<Order> list) {
        // Expects a non-null list; addAll(null) throws NullPointerException, while addList skips
        // null.
        if (!mList.isEmpty()) {
            mList.clear();
        }
        mList.addAll(list);
    }

    public void addList(List<Order> list) {
        if (list != null) {
            mList.addAll(list);
        }
    }

    public List<Order> getList() {
        return mList;
    }

    public void clearAll() {
        if (!mList.isEmpty()) {
            mList.clear();
        }
    }

    public long getTotalNum() {
        return mTotalNum;
    }

    public void setTotalNum(long totalNum) {
        this.mTotalNum = totalNum;
    }

    public int getCount() {
        return mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * position is final so the click listeners below can capture it; it is the row's index at bind
     * time.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.my_order_item, null);
            holder.orderNoText = (TextView) convertView
                    .findViewById(R.id.order_no_text);
            holder.productImg = (ImageView) convertView
                    .findViewById(R.id.product_img);
            holder.productName = (TextView) convertView
                    .findViewById(R.id.product_name);
            holder.buyNumText = (TextView) convertView
                    .findViewById(R.id.buy_num_text);
            holder.productDescText = (TextView) convertView
                    .findViewById(R.id.product_desc_text);
            holder.orderStateText = (TextView) convertView
                    .findViewById(R.id.order_state_text);
            holder.viewDetailBtn = (Button) convertView
                    .findViewById(R.id.view_detail_btn);
            holder.cancelOrderBtn = (Button) convertView
                    .findViewById(R.id.cancel_order_btn);
            holder.payNowBtn = (Button) convertView
                    .findViewById(R.id.pay_now_btn);
            holder.orderEndDateText = (TextView) convertView
                    .findViewById(R.id.order_end_date_text);
            holder.orderBuyDateText = (TextView) convertView
                    .findViewById(R.id.order_buy_date_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Order order = mList.get(position);
        holder.orderNoText.setText(order.getOrdernum());
        // Concatenating with an empty string always passes text, never a number or null; a null
        // field shows as the word null.
        holder.productName.setText("" + order.getProductname());
        holder.buyNumText.setText("" + order.getBuynum());
        holder.productDescText.setText("" + order.getProductdescribe());
        int dealResult = order.getResult();
        // Only codes within the array get a label, e.g. with 4 labels, codes 0 to 3; others show none.
        if (dealResult >= 0 && dealResult < dealResultArr.length) {
            holder.orderStateText.setText(dealResultArr[dealResult]);
        } else {
            holder.orderStateText.setText("");
        }
        // Only result code 0 offers cancelling and paying; every other code, out-of-range ones
        // included, hides both buttons.
        if (dealResult == 0) {
            holder.cancelOrderBtn.setVisibility(View.VISIBLE);
            holder.payNowBtn.setVisibility(View.VISIBLE);
        } else {
            holder.cancelOrderBtn.setVisibility(View.GONE);
            holder.payNowBtn.setVisibility(View.GONE);
        }
        // Listeners are set on every bind because rows are recycled; each new listener captures
        // this row's order and position instead of the ones the view last showed.
        holder.cancelOrderBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 取消订单
                UnOrderTask unOrderTask = new UnOrderTask(mContext, mHandler,
                        81, order.getOrdernum(), position);
                unOrderTask.execute();
            }

        });
        holder.payNowBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 立即付款
                Intent intent = new Intent(mContext, PayActivity.class);
                // putExtra takes the order as a Serializable or Parcelable, so Order must be one
                // of these.
                intent.putExtra("order", order);
                intent.putExtra("order_pos", position);
                // Only an Activity context can wait for a result under request code 32; any other
                // context just starts PayActivity and gets no result back.
                if (mContext instanceof Activity) {
                    ((Activity) mContext).startActivityForResult(intent, 32);
                } else {
                    mContext.startActivity(intent);
                }
            }

        });
        // 早于该时间的结束日期视为无效，不显示
        if (order.getEnddate() < 315360000000L) {
            holder.orderEndDateText.setText("");
        } else {
            holder.orderEndDateText.setText(Utils
                    .convertGMTtoLocal(order.getEnddate()));
        }
        // Unlike the end date, the order date gets no range check and is always converted.
        holder.orderBuyDateText.setText(Utils.convertGMTtoLocal(
                order.getOrderdate()));
        String fullImgPath = Utils.getFullImgPath(order.getLogopicurl());
        // Loads the product image on every bind so recycled rows show the current order's picture.
        ImageLoader.getInstance().displayImage(fullImgPath, holder.productImg);
        return convertView;
    }

    /**
     * Holds the row's child views, found once per inflated view and reused through the view's tag.
     */
    class ViewHolder {
        TextView orderNoText;
        ImageView productImg;
        TextView productName;
        TextView buyNumText;
        TextView productDescText;
        TextView orderStateText;
        Button viewDetailBtn;
        Button cancelOrderBtn;
        Button payNowBtn;
        TextView orderEndDateText;
        TextView orderBuyDateText;
    }

}
