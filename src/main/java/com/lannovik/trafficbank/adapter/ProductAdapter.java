/*
 * Binds a list of Product entries to one of three item layouts, chosen by the productType given at
 * construction. Types 1 and 3 show image, name and price; type 2 shows only an image.
 * setProductList replaces the contents. getView inflates or recycles a row, then skips rebinding
 * when position 0 is requested again right after it was just bound, which posZeroCount tracks.
 * Images come from ImageLoader, using the path built by Utils.getFullImgPath.
 */
package com.lannovik.trafficbank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.bean.Product;
import com.lannovik.trafficbank.utils.LogUtil;
import com.lannovik.trafficbank.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends BaseAdapter {
    private static final String TAG = ProductAdapter.class
            .getSimpleName();
    private Context mContext;
    private List<Product> mList = new ArrayList<Product>();
    /**
     * Counts consecutive getView calls for position 0 since the last call for any other position,
     * a new list or a newly inflated view.
     */
    private int posZeroCount = 0;
    /**
     * Fixed for the adapter's lifetime; it picks the layout at inflate time and the fields filled
     * at bind time, so both switches must agree.
     */
    private int productType = -1;

    public ProductAdapter(Context context, int producttype) {
        mContext = context;
        productType = producttype;
    }

    /**
     * 设置商品内容
     *
     * @param list
     */
    public void setProductList(List<Product> list) {
        if (!mList.isEmpty()) {
            mList.clear();
        }
        mList.addAll(list);
        // Resetting here makes the first position-0 bind after new data always run.
        posZeroCount = 0;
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

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            posZeroCount = 0; // 新建的视图总要绑定
            // Type 2 inflates a layout with only an image, leaving the name and price fields
            // unset; its bind case below uses only imageView.
            switch (productType) {
                case 1:
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.cheap_buy_item, null);
                    holder.imageView = (ImageView) convertView
                            .findViewById(R.id.cheap_buy_img);
                    holder.nameTextView = (TextView) convertView
                            .findViewById(R.id.cheap_buy_name);
                    holder.priceTextView = (TextView) convertView
                            .findViewById(R.id.cheap_buy_price);
                    break;
                case 2:
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.recharge_item, null);
                    holder.imageView = (ImageView) convertView
                            .findViewById(R.id.recharge_img);
                    break;
                case 3:
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.recommend_item, null);
                    holder.imageView = (ImageView) convertView
                            .findViewById(R.id.recommend_img);
                    holder.nameTextView = (TextView) convertView
                            .findViewById(R.id.recommend_name);
                    holder.priceTextView = (TextView) convertView
                            .findViewById(R.id.recommend_price);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 同一视图、同一数据上位置0的重复绑定只处理一次
        if (position != 0 || posZeroCount <= 0) {
            if (position == 0) {
                posZeroCount++;
            } else {
                posZeroCount = 0;
            }
            String fullImgPath = "";
            switch (productType) {
                case 1:
                case 3:
                    // Types 1 and 3 share this case because both layouts have name and price
                    // views; the price is turned into text by string concatenation.
                    holder.nameTextView.setText(mList.get(position)
                            .getProductname());
                    holder.priceTextView.setText(""
                            + mList.get(position).getPriceStr());
                    LogUtil.d("recommend price:" + holder.priceTextView.getText().toString());
                    fullImgPath = Utils.getFullImgPath(mList.get(position)
                            .getLogopicurl());
                    ImageLoader.getInstance().displayImage(fullImgPath,
                            holder.imageView);
                    break;
                case 2:
                    fullImgPath = Utils.getFullImgPath(mList.get(position)
                            .getLogopicurl());
                    ImageLoader.getInstance().displayImage(fullImgPath,
                            holder.imageView);
                    break;
            }
            // Logged for every bind that runs; skipped position-0 calls log nothing.
            LogUtil.d("pos:" + position);
            LogUtil.d("fullImgPath" + fullImgPath);
        }
        return convertView;
    }

    /**
     * Holds the child views found when the row was inflated; the name and price fields stay null
     * for type 2.
     */
    class ViewHolder {
        ImageView imageView;
        TextView nameTextView;
        TextView priceTextView;
    }

}
