/*
 * Shows the user's points transaction records. initView needs the views that createView binds,
 * then requests the transactions from the stored app URL, and the success callback decides what
 * appears. A non-empty list hides the text view and shows the list with a divider and an adapter
 * over the transactions. A null or empty list hides the list and shows the text view, which opens
 * ShopActivity when tapped. Any exception while applying the result is shown as a toast and logged
 * instead of leaving the callback.
 */
package com.dallario.show.muse.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.apkfuns.logutils.LogUtils;
import com.dallario.show.muse.R;
import com.dallario.show.muse.activity.ShopActivity;
import com.dallario.show.muse.adapter.UserRecordRecyclerViewAdapter;
import com.dallario.show.muse.bean.UserRecordBean;
import com.dallario.show.muse.conf.Constants;
import com.dallario.show.muse.network.JsonCallback;
import com.dallario.show.muse.recyclerviewdivider.HorizontalDividerItemDecoration;
import com.dallario.show.muse.utils.PreferenceUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 积分记录
 */

public class UserRecordController extends BaseController {
    /**
     * Shown only when the response has at least one transaction.
     */
    @BindView(R.id.user_record_recyclerview)
    RecyclerView mUserRecordRecyclerview;
    /**
     * Empty-state text, shown when there are no transactions; tapping it opens the shop.
     */
    @BindView(R.id.user_record_tv)
    TextView mUserRecordTv;

    /**
     * Passes the context to BaseController; the views are created later in createView.
     */
    public UserRecordController(Context context) {
        super(context);
    }

    @Override
    public View createView(Context context) {
        View view = View.inflate(this.context, R.layout.controller_user_record, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void initView() {

        // One request per initView call, with no paging parameters. The list is filled only from
        // the success callback.
        OkHttpUtils
                .get(PreferenceUtils.getString2(context, Constants.appUrlKey) + "/v2/user/transactions")
                .execute(new JsonCallback<UserRecordBean>(UserRecordBean.class) {

                    public void applyTransactions(UserRecordBean data, Call call, Response response) {
                        try {
                            Log.d("UserRecordController", data.toString());
                            // Null and empty lists take the same branch, so neither reaches the
                            // adapter.
                            if (data.getTransactions() != null && data.getTransactions().size() != 0) {
                                mUserRecordTv.setVisibility(View.GONE);
                                mUserRecordRecyclerview.setVisibility(View.VISIBLE);
                                // The layout manager, divider and adapter are set up only once
                                // data arrives, so the list stays unconfigured until then.
                                LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(context);
                                mLinearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
                                mUserRecordRecyclerview.setLayoutManager(mLinearLayoutManager);
                                Paint paint = new Paint();
                                paint.setStrokeWidth(1);
                                paint.setColor(context.getResources().getColor(R.color.divider_color));
                                mUserRecordRecyclerview.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context).paint(paint).build());
                                List<UserRecordBean.TransactionsBean> transactions = data.getTransactions();
                                UserRecordRecyclerViewAdapter mAdapter = new UserRecordRecyclerViewAdapter(transactions);
                                mUserRecordRecyclerview.setAdapter(mAdapter);
                            } else {
                                mUserRecordRecyclerview.setVisibility(View.GONE);
                                mUserRecordTv.setVisibility(View.VISIBLE);
                                mUserRecordTv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The trace engine's enter and exit calls bracket the
                                        // click handling.
                                        NBSEventTraceEngine.onClickEventEnter(v, this);
                                        Intent intent = new Intent(context, ShopActivity.class);
                                        context.startActivity(intent);
                                        NBSEventTraceEngine.onClickEventExit();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            showToast(e.getMessage());
                            Log.e("UserRecordController", e.getMessage());
                            LogUtils.c(e);
                        }
                    }

                    @Override
                    public void onSuccess(UserRecordBean data, Call call, Response response) {
                        applyTransactions(data, call, response);
                    }
                });

    }
}
