/*
 * Lists the card types of one ProductUser, chosen from mList by the current SIM index. Each row
 * shows the name with its remaining amount, the total, and a bar of the remaining share.
 * setProductList fills the data, and setCurSim switches which user is shown and redraws. Rows are
 * disabled, so they only display.
 */
package com.lannovik.trafficbank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.bean.Card;
import com.lannovik.trafficbank.bean.ProductUser;
import com.lannovik.trafficbank.utils.LogUtil;
import com.lannovik.trafficbank.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TrafficPackageAdapter extends BaseAdapter {

    private static final String TAG = TrafficPackageAdapter.class.getSimpleName();

    /**
     * Index into mList; when it is out of range, the list shows as empty.
     */
    private int mCurSimIndex = 0;
    private int posZeroCount = 0;
    private Context mContext;
    private List<ProductUser> mList = new ArrayList<ProductUser>();

    public TrafficPackageAdapter(Context context) {
        mContext = context;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // With isEnabled also returning false, no row can be clicked or selected.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Replaces contents in place without notifying; a later setCurSim or notifyDataSetChanged
     * redraws.
     */
    public void setProductList(List<ProductUser> list) {
        if (!mList.isEmpty()) {
            mList.clear();
        }
        mList.addAll(list);
    }

    public void setCurSim(int index) {
        mCurSimIndex = index;
        notifyDataSetChanged();
    }

    public int getCurSimIndex() {
        return mCurSimIndex;
    }

    /**
     * Returns the live list, so callers' changes show up on the next redraw.
     */
    public List<ProductUser> getList() {
        return mList;
    }

    @Override
    public int getCount() {
        // Returns 0 when the index is beyond mList or the chosen user has no card types.
        return mCurSimIndex < mList.size() && mList.get(mCurSimIndex).getCardtypes() != null ? mList.get(mCurSimIndex).getCardtypes().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(mCurSimIndex).getCardtypes().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.traffic_package_item, null);
            holder.packageNameText = (TextView) convertView.findViewById(R.id.package_name);
            holder.packageTotalText = (TextView) convertView.findViewById(R.id.package_total_text);
            holder.packageTrafficBar = (ProgressBar)convertView.findViewById(R.id.package_traffic_bar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Card card = mList.get(mCurSimIndex).getCardtypes().get(position);
        // The card type name is followed by the left_traffic text, filled with the total and
        // remaining amounts from Utils.getTrafficMB.
        String nameStr = (card.getCardtypename() + String.format(mContext.getString(R.string.left_traffic), Utils.getTrafficMB(card.getTotalnum()) + "", Utils.getTrafficMB(card.getLastnum()) + ""));
        holder.packageNameText.setText(nameStr);
        holder.packageTotalText.setText(String.format(mContext.getString(R.string.package_total_traffic), Utils.getTrafficMB(card.getTotalnum()) + ""));
        
        // The bar counts in units of value/1024, cast to int: total 1048576 and last 524288 give
        // max 1024 and progress 512, a half-full bar. It shows what is left, not what is used.
        holder.packageTrafficBar.setMax((int)(card.getTotalnum()/1024));
        holder.packageTrafficBar.setProgress((int)(card.getLastnum()/1024));

        LogUtil.d("pos:" + position);

        return convertView;
    }

     class ViewHolder {
     TextView packageNameText;
     TextView packageTotalText;
     ProgressBar packageTrafficBar;

     }

}
