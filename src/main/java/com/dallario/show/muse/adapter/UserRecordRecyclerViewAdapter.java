/*
 * Shows a list of transaction records in a RecyclerView, one row per transaction.
 * onCreateViewHolder inflates the user_record_item layout into a UserRecordViewHolder, which looks
 * up its four TextViews once, and onBindViewHolder fills them from the transaction at that
 * position. The constructor stores the given list as is, so its size is the item count, and
 * whoever changes that list must also notify the adapter.
 */
package com.dallario.show.muse.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallario.show.muse.R;
import com.dallario.show.muse.bean.UserRecordBean;

import java.util.List;

public class UserRecordRecyclerViewAdapter extends RecyclerView.Adapter{

    private List<UserRecordBean.TransactionsBean> transactions;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder ignores viewType and always returns a
        // UserRecordViewHolder.
        bindItemView((UserRecordViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItemView(parent, viewType);
    }

    public UserRecordRecyclerViewAdapter(List<UserRecordBean.TransactionsBean> transactions) {
        this.transactions=transactions;
    }

    public UserRecordViewHolder inflateItemView(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself; parent is passed only
        // so the row's layout params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_record_item, parent, false);
        return new UserRecordViewHolder(view);
    }

    public void bindItemView(UserRecordViewHolder holder, int position) {
        // The title goes into monthView and the currency goes into countryView.
        holder.timeView.setText(transactions.get(position).getCreatedAt());
        holder.monthView.setText(transactions.get(position).getTitle());
        holder.countryView.setText(transactions.get(position).getCurrency());
        holder.moneyView.setText(transactions.get(position).getAmount());
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }


    public static class UserRecordViewHolder  extends RecyclerView.ViewHolder {

        private TextView timeView;
        private TextView monthView;
        private TextView countryView;
        private TextView moneyView;

        public UserRecordViewHolder(View itemView) {
            super(itemView);
            // Finding the views once per holder leaves binding as plain setText calls when rows
            // are recycled.
            timeView = (TextView) itemView.findViewById(R.id.user_record_time_tv);
            monthView = (TextView) itemView.findViewById(R.id.user_record_month_tv);
            moneyView = (TextView) itemView.findViewById(R.id.user_record_money_tv);
            countryView = (TextView) itemView.findViewById(R.id.user_record_country_tv);

        }
    }
}
