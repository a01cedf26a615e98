/*
 * Shows the bound card numbers held as ProductUser entries and lets the user rename or unbind each
 * one. getView fills a recycled row with the alias, the number and the binding date, then wires
 * two buttons. One opens an input dialog whose confirmed, validated alias goes to
 * ChangeProductAliasTask; the other asks for confirmation and then runs UnBindTask. Both tasks
 * receive mHandler and the row's position along with the card number. The list methods do not
 * refresh the view, so callers call notifyDataSetChanged themselves.
 */
package com.lannovik.trafficbank.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.bean.ProductUser;
import com.lannovik.trafficbank.task.ChangeProductAliasTask;
import com.lannovik.trafficbank.task.UnBindTask;
import com.lannovik.trafficbank.utils.DialogUtil;
import com.lannovik.trafficbank.utils.ToastUtil;
import com.lannovik.trafficbank.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MyProductUserAdapter extends BaseAdapter {
    private static final String TAG = MyProductUserAdapter.class
            .getSimpleName();
    private Context mContext;
    private Handler mHandler;
    private List<ProductUser> mList = new ArrayList<ProductUser>();

    /**
     * The handler is only passed on to the tasks started from the row buttons.
     */
    public MyProductUserAdapter(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    /**
     * 设置我的已绑定/激活的卡号内容
     *
     * @param list
     */
    public void setList(List<ProductUser> list) {
        // Expects a non-null list; only addList guards against null.
        if (!mList.isEmpty()) {
            mList.clear();
        }
        mList.addAll(list);
    }

    public void addList(List<ProductUser> list) {
        if (list != null) {
            mList.addAll(list);
        }
    }

    public List<ProductUser> getList() {
        // Returns the live list, so changes made through it show on the next refresh.
        return mList;
    }

    public void clearAll() {
        if (!mList.isEmpty()) {
            mList.clear();
        }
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
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.my_productuser_item, null);
            holder.mProductuserNameText = (TextView) convertView
                    .findViewById(R.id.productuser_name_text);
            holder.mProductuserText = (TextView) convertView
                    .findViewById(R.id.productuser_text);
            holder.mRelevanceDateText = (TextView) convertView
                    .findViewById(R.id.relevance_date_text);
            holder.mChangeAliasBtn = (Button) convertView
                    .findViewById(R.id.change_alias_btn);
            holder.mUnbindBtn = (Button) convertView
                    .findViewById(R.id.unbind_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so the nested dialog and click listeners can still read it after getView returns.
        final ProductUser productUser = mList.get(position);
        // Both the alias and the binding date pass through Utils.getTextStr before they are placed
        // into the alias and active_date format strings.
        holder.mProductuserNameText
                .setText(String.format(
                        mContext.getString(R.string.alias),
                        Utils.getTextStr(productUser.getProductusername())));
        holder.mProductuserText.setText(productUser.getProductuser());
        holder.mRelevanceDateText.setText(String.format(
                mContext.getString(R.string.active_date),
                Utils.getTextStr(Utils.convertGMTtoLocalDate(productUser
                        .getRelevancedate()))));
        // Listeners are replaced on every bind so a recycled row acts on its current ProductUser
        // and position, not the ones it was first built for.
        holder.mChangeAliasBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = DialogUtil.newBuilder(mContext,
                        R.string.enter_alias);
                // A new dialog view is inflated on each click, so each dialog has its own
                // EditText.
                View dialogView = LayoutInflater.from(mContext).inflate(
                        R.layout.dialog_edittext, null);
                final EditText aliasEditText = (EditText) dialogView
                        .findViewById(R.id.dialog_edit);
                // Starts from the current alias, with the cursor placed after its last character.
                aliasEditText.setText(productUser.getProductusername());
                aliasEditText.setSelection(aliasEditText.getText().length());
                builder.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The alias is trimmed first, so input of only spaces counts as
                                // empty; for example, "  ab  " becomes "ab" and passes, while 11
                                // characters left after trimming are rejected as too long.
                                String alias = aliasEditText.getText()
                                        .toString().trim();
                                if (TextUtils.isEmpty(alias)) {
                                    ToastUtil.showShort(mContext,
                                            R.string.alias_empty);
                                    // Both rejection branches show a toast and call
                                    // setDialogOpened with true; only a valid alias calls it with
                                    // false and starts the task.
                                    DialogUtil.setDialogOpened(dialog, true);
                                } else if (alias.length() > 10) {
                                    DialogUtil.setDialogOpened(dialog, true);
                                    ToastUtil.showShort(mContext,
                                            R.string.alias_too_long);
                                } else {
                                    DialogUtil.setDialogOpened(dialog, false);
                                    // 更换别名
                                    ChangeProductAliasTask changeProductAliasTask = new ChangeProductAliasTask(
                                            mContext, mHandler, productUser
                                            .getProductuser(), alias,
                                            position);
                                    // This task runs on the shared Utils.exec executor, while
                                    // UnBindTask below uses plain execute().
                                    changeProductAliasTask
                                            .executeOnExecutor(Utils.exec);
                                }
                            }
                        });
                builder.setView(dialogView);
                // Cancel only calls setDialogOpened with false; no task runs.
                builder.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                DialogUtil.setDialogOpened(dialog, false);
                            }

                        });
                builder.show();
            }

        });
        holder.mUnbindBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // UnBindTask is created only inside the confirm listener passed here, so no other
                // way of closing the dialog starts it.
                DialogUtil.showDialog(mContext,
                        mContext.getString(R.string.dialog_title),
                        mContext.getString(R.string.dialog_unbind_msg),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 解绑卡号
                                UnBindTask unBindTask = new UnBindTask(mContext, mHandler,
                                        productUser.getProductuser(), position);
                                unBindTask.execute();
                            }
                        }, null);
            }
        });
        return convertView;
    }

    /**
     * Caches the row's text views and buttons so findViewById runs once per inflated row.
     */
    class ViewHolder {
        TextView mProductuserNameText;
        TextView mProductuserText;
        TextView mRelevanceDateText;
        Button mChangeAliasBtn;
        Button mUnbindBtn;
    }

}
