/*
 * Feeds a grid of products: callers load or append Product lists into mList, and getView binds
 * each entry to a recycled item view showing name, price, sales count and an image fetched by
 * ImageLoader. setOrAddProductList picks between replacing (mode 1) and appending (mode 2). None
 * of these methods call notifyDataSetChanged, so the caller must do it after any change. mTotalNum
 * is only stored and returned for callers.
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
import com.lannovik.trafficbank.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MallListGridAdapter extends BaseAdapter {
    private static final String TAG = MallListGridAdapter.class
            .getSimpleName();
    private Context mContext;
    /**
     * Owned by the adapter: incoming lists are copied in with addAll, so later additions or
     * removals on the caller's list are not seen here.
     */
    private List<Product> mList = new ArrayList<Product>();
    private int mTotalNum = 0;

    public MallListGridAdapter(Context context) {
        mContext = context;
    }

    /**
     * 设置商品列表内容
     *
     * @param list
     */
    public void setProductList(List<Product> list) {
        // Expects a non-null list; only addProductList checks for null, and addAll(null) throws
        // NullPointerException.
        if (!mList.isEmpty()) {
            mList.clear();
        }
        mList.addAll(list);
    }

    public void addProductList(List<Product> list) {
        if (list != null) {
            mList.addAll(list);
        }
    }

    public void clearAll() {
        if (!mList.isEmpty()) {
            mList.clear();
        }
    }

    /**
     * 设置商品list或添加到list
     *
     * @param list
     * @param load_mode
     */
    public void setOrAddProductList(List<Product> list, int load_mode) {
        // Any mode other than 1 or 2 leaves the list untouched; for example, mode 0 does nothing.
        switch (load_mode) {
            case 1:
                // 刷新
                setProductList(list);
                break;
            case 2:
                // 加载更多
                addProductList(list);
                break;
        }
    }

    public int getTotalNum() {
        return mTotalNum;
    }

    public void setTotalNum(int totalNum) {
        this.mTotalNum = totalNum;
    }

    public int getCount() {
        return mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        // Ids are plain positions, so an id does not stay with a product once the list is
        // replaced.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a freshly inflated view looks up its children; a recycled one reuses the holder
        // kept in its tag, so findViewById runs once per view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.mall_viewpager_grid_item, null);
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.product_img);
            holder.nameTextView = (TextView) convertView
                    .findViewById(R.id.product_name_text);
            holder.priceTextView = (TextView) convertView
                    .findViewById(R.id.product_price_text);
            holder.salesTextView = (TextView) convertView
                    .findViewById(R.id.product_sales_num_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameTextView.setText(mList.get(position).getProductname());
        holder.priceTextView.setText("" + mList.get(position).getPriceStr());
        // Fills the sales_num_text format string with the sales count converted to text.
        holder.salesTextView.setText(String.format(
                mContext.getString(R.string.sales_num_text), ""
                        + mList.get(position).getSellnum()));
        String fullImgPath = Utils.getFullImgPath(mList.get(position).getLogopicurl());
        // The image is requested on every bind, recycled views included, so a reused cell is
        // pointed at this row's picture.
        ImageLoader.getInstance().displayImage(fullImgPath, holder.imageView);
        return convertView;
    }

    /**
     * Caches the item's child views; it is stored with setTag and read back in getView.
     */
    class ViewHolder {
        ImageView imageView;
        TextView nameTextView;
        TextView priceTextView;
        TextView salesTextView;
    }

}
