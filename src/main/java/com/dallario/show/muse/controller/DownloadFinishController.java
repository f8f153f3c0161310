/*
 * Shows finished downloads in a swipe-menu list built on the task list passed in, and keeps that
 * list, the download manager and the database rows in step when items are deleted. initView wires
 * the list only when the list is non-empty. Item clicks either delete one entry (type 0) or look
 * up its stored record and pass it to the finished listener (type 1). It also registers with the
 * hosting DownloadActivity, whose edit-mode switch shows select-all and delete controls that
 * remove several selected entries at once. clearSelection resets those controls and the adapter's
 * selection.
 */
package com.dallario.show.muse.controller;

import android.content.Context;
import android.graphics.Paint;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallario.show.muse.R;
import com.dallario.show.muse.activity.DownloadActivity;
import com.dallario.show.muse.adapter.DownloadFinishAdapter;
import com.dallario.show.muse.bean.DownLoadNetInf;
import com.dallario.show.muse.db.SQLOperateImpl;
import com.dallario.show.muse.recyclerviewdivider.HorizontalDividerItemDecoration;
import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadManager;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.tubb.smrv.SwipeHorizontalMenuLayout;
import com.tubb.smrv.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownloadFinishController extends BaseController {


    /**
     * Looked up by findViewById in createView rather than by binding, and also exposed through
     * getRadioRl.
     */
    public RelativeLayout radioRl;
    /**
     * Receives the database record of a finished item when its row reports click type 1.
     */
    public interface OnFinishedLitener{
        void onFinished(DownLoadNetInf downLoadNetInf);
    }
    @BindView(R.id.download_smr)
    SwipeMenuRecyclerView mDownloadSmr;
    @BindView(R.id.alldownload_memory)
    TextView mAlldownloadMemory;
    @BindView(R.id.alldownload_pb)
    ProgressBar mAlldownloadPb;
    @BindView(R.id.alldownload_rt_stop)
    RadioButton mAlldownloadRtStop;
    @BindView(R.id.alldownload_rt_start)
    RadioButton mAlldownloadRtStart;
    @BindView(R.id.alldownload_rg)
    RadioGroup mAlldownloadRg;
    @BindView(R.id.memory_rl)
    LinearLayout memoryRl;

    @BindView(R.id.download_edit__rg)
    LinearLayout downloadEditRg;
    @BindView(R.id.download_edit_left_rb)
    CheckBox downloadEditLeftRb;
    @BindView(R.id.download_edit_right_rb)
    CheckBox downloadEditRightRb;

    private DownloadManager downloadManager;
    private DownloadFinishAdapter adapter;
    /**
     * The initial empty list is replaced by the constructor argument, so removals made here change
     * the caller's list too.
     */
    private List<DownloadInfo> tasks = new ArrayList<>();
    private SQLOperateImpl sqlOperate;
    private OnFinishedLitener finishedListener;

    private boolean editMode;

    public DownloadFinishController(Context context, DownloadManager downloadManager, List<DownloadInfo> threadList, SQLOperateImpl sqlOpera) {
        super(context);
        this.downloadManager = downloadManager;
        this.tasks = threadList;
        this.sqlOperate = sqlOpera;
    }

    @Override
    public View createView(Context context) {
        View view = View.inflate(this.context, R.layout.controller_download_content, null);
        ButterKnife.bind(this, view);
        // This lookup has to come after inflation because initView hides the view straight away.
        radioRl = (RelativeLayout) view.findViewById(R.id.radio_rl);

        return view;
    }

    @Override
    public void initView() {
        super.initView();

        // The storage bar and the radio row start hidden; the radio row only appears when edit
        // mode is switched on.
        memoryRl.setVisibility(View.GONE);
        radioRl.setVisibility(View.GONE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);//设置为纵向排列

        mDownloadSmr.setLayoutManager(layoutManager);

        // A one-pixel stroke in divider_color is used as the paint for the line drawn between
        // rows.
        Paint p = new Paint();
        p.setStrokeWidth(1f);
        p.setColor(context.getResources().getColor(R.color.divider_color));
        mDownloadSmr.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context).paint(p).build());


        // With no tasks there is no adapter and no listener, so edit-mode changes never reach this
        // controller and clearSelection skips the adapter.
        if (!tasks.isEmpty()) {
            adapter = new DownloadFinishAdapter(context, tasks, downloadManager, sqlOperate);
            mDownloadSmr.setAdapter(adapter);

            adapter.setItemClickListener(new DownloadFinishAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(DownloadFinishAdapter.NormalDownloadViewHolder holder, View v, int pos, int type) {

                    // Task keys are used as strings with the download manager and parsed as
                    // integers for the database, so a non-numeric key throws
                    // NumberFormatException.
                    String taskkey = tasks.get(pos).getTaskKey();

                    // Type 0 deletes the entry: close the swipe menu, drop the task from the
                    // manager, the list and the database, then animate the row out.
                    if (type == 0) {
                        ((SwipeHorizontalMenuLayout) (holder.contentView)).smoothCloseMenu();
                        downloadManager.removeTask(taskkey);
                        tasks.remove(holder.getPosition());
                        sqlOperate.deleteById(Integer.valueOf(taskkey));
                        adapter.notifyItemRemoved(holder.getPosition());
                    }

                    if (type == 1) {
                        // Type 1 looks up the stored record for this key and hands it on; without
                        // a finished listener it is discarded.
                        DownLoadNetInf bean = sqlOperate.findById(Integer.valueOf(taskkey));
                        if (finishedListener != null) {
                            finishedListener.onFinished(bean);
                        }
                    }

                }
            });

            ((DownloadActivity) context).setOnItemClickListener(new DownloadActivity.OnItemClickLitener() {
                @Override
                public void onEditModeChanged(boolean enabled) {
                    // Entering edit mode reassigns the three button listeners below each time,
                    // each replacing the one set before.
                    if (enabled) {
                        editMode = false;
                        radioRl.setVisibility(View.VISIBLE);
                        mAlldownloadRg.setVisibility(View.GONE);
                        memoryRl.setVisibility(View.GONE);
                        downloadEditRg.setVisibility(View.VISIBLE);
                        adapter.setSelectMode(enabled);
                        adapter.notifyDataSetChanged();
                        // 选择按钮监听
                        downloadEditLeftRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    downloadEditLeftRb.setText(context.getString(R.string.download_unselect_all));
                                } else {
                                    downloadEditLeftRb.setText(context.getString(R.string.download_select_all));
                                }
                                // The checkbox state is passed to the adapter as select-all or
                                // select-none, then every row is redrawn.
                                adapter.setSelectAll(isChecked);
                                adapter.notifyDataSetChanged();
                            }
                        });

                        downloadEditLeftRb.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSEventTraceEngine.onClickEventEnter(v, this);
                                // Tapping select-all unchecks the delete box so both are never
                                // left checked together.
                                downloadEditRightRb.setChecked(false);
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        });

                        // 删除按钮监听
                        downloadEditRightRb.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSEventTraceEngine.onClickEventEnter(v, this);
                                downloadEditLeftRb.setChecked(false);
                                // Selected keys are row positions stored as strings; sorting them
                                // numerically and then removing from the highest index down keeps
                                // the lower indices valid. Example: keys "0", "2", "5" remove rows
                                // 5, 2, 0; removing 0 first would shift the old row 2 to index 1
                                // and the wrong task would go.
                                Collections
                                        .sort(adapter.getSelectedKeys(), new Comparator<String>() {
                                            @Override
                                            public int compare(String left, String right) {
                                                return Integer.valueOf(left).compareTo(Integer.valueOf(right));
                                            }
                                        });

                                for (int i = adapter.getSelectedKeys()
                                        .size() - 1; i >= 0; i--) {
                                    // The row position picks the task, and the task's own key is
                                    // then used for the manager and the database.
                                    String taskkey = String
                                            .valueOf(tasks.get(
                                                    Integer.parseInt(adapter.getSelectedKeys().get(i)))
                                                    .getTaskKey());
                                    downloadManager.removeTask(taskkey);
                                    // parseInt returns a primitive int, so this calls the
                                    // remove-by-index overload rather than remove(Object).
                                    tasks.remove(Integer.parseInt(adapter.getSelectedKeys()
                                            .get(i)));
                                    sqlOperate.deleteById(Integer.valueOf(taskkey));
                                }
                                // The selection is emptied and the whole list redrawn, because
                                // several rows may have been removed at once.
                                adapter.getSelectedKeys().clear();
                                adapter.notifyDataSetChanged();
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        });
                    } else {
                        // Leaving edit mode takes the adapter out of select mode and hides the
                        // edit row; the radio row is not hidden here.
                        adapter.setSelectMode(enabled);
                        adapter.notifyDataSetChanged();
                        downloadEditRg.setVisibility(View.GONE);
                        mAlldownloadRg.setVisibility(View.GONE);
                    }
                }
            });
        }

    }

    public RelativeLayout getRadioRl() {
        return radioRl;
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one, and null turns type-1
     * clicks into no-ops.
     */
    public void setOnFinishedListener(OnFinishedLitener listener){
        this.finishedListener=listener;
    }

    /**
     * Needs the bound checkboxes, so it must run after createView. Unchecking the select-all box
     * also fires its change listener, if one was set in edit mode, which resets its text and
     * clears the selection again.
     */
    public void clearSelection() {
        if(adapter!=null){
            adapter.setSelectAll(false);
            adapter.notifyDataSetChanged();
        }
        downloadEditLeftRb.setChecked(false);
        downloadEditRightRb.setChecked(false);
    }
}
