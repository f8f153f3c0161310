/*
 * Drives the in-progress downloads page: it inflates and binds the layout, shows internal storage
 * use as coloured text and a megabyte progress bar, and lists download tasks in a swipe-menu
 * recycler view. The task list passed in is shared by reference with the adapter, and each delete
 * removes the task from the download manager, the database and that list together. The hosting
 * DownloadActivity switches edit mode, which swaps the start/stop bar and storage panel for
 * select-all and delete controls. DownloadCanEditBean events enable or disable the start and stop
 * buttons, and initView needs createView to have bound the views first.
 */
package com.dallario.show.muse.controller;

import android.content.Context;
import android.graphics.Paint;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.Html;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.apkfuns.logutils.LogUtils;
import com.dallario.show.muse.R;
import com.dallario.show.muse.activity.DownloadActivity;
import com.dallario.show.muse.adapter.DownloadProcessAdapter;
import com.dallario.show.muse.bean.DownloadCanEditBean;
import com.dallario.show.muse.db.SQLOperateImpl;
import com.dallario.show.muse.recyclerviewdivider.HorizontalDividerItemDecoration;
import com.dallario.show.muse.utils.FileSizeUtil;
import com.dallario.show.muse.utils.StringUtils;
import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadManager;
import com.tubb.smrv.SwipeHorizontalMenuLayout;
import com.tubb.smrv.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class DownloadProcessController extends BaseController {

    @BindView(R.id.alldownload_memory)
    TextView mAlldownloadMemory;
    @BindView(R.id.alldownload_pb)
    ProgressBar mAlldownloadPb;
    @BindView(R.id.download_smr)
    SwipeMenuRecyclerView mDownloadSmr;
    @BindView(R.id.alldownload_rt_start)
    RadioButton mAlldownloadRtStart;
    @BindView(R.id.alldownload_rt_stop)
    RadioButton mAlldownloadRtStop;
    @BindView(R.id.memory_rl)
    LinearLayout memoryRl;
    @BindView(R.id.download_edit__rg)
    LinearLayout downloadEditRg;
    @BindView(R.id.download_edit_left_rb)
    CheckBox downloadEditLeftRb;
    @BindView(R.id.download_edit_right_rb)
    CheckBox downloadEditRightRb;
    @BindView(R.id.alldownload_rg)
    RadioGroup mAlldownloadRg;

    List<DownloadInfo> downloadInfos = new ArrayList<>();
    private DownloadProcessAdapter adapter;
    private DownloadManager downloadManager;
    private SQLOperateImpl sqlOperate;
    private boolean editing;

    /**
     * Keeps the caller's list itself, not a copy, so removals made here are seen by every other
     * holder, including the adapter built in initView.
     */
    public DownloadProcessController(Context context, DownloadManager downloadManager, List<DownloadInfo> downloadInfos, SQLOperateImpl sqlOperate) {
        super(context);
        this.downloadManager = downloadManager;
        this.downloadInfos = downloadInfos;
        this.sqlOperate = sqlOperate;
    }

    @Override
    public View createView(Context context) {
        // Inflates without a parent and then binds the annotated fields; until this has run every
        // view field is null.
        View view = View.inflate(this.context, R.layout.controller_download_content, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void initView() {
        super.initView();
        // Spaces are stripped so the text reads like "1.50GB".
        String availableSize = Formatter.formatFileSize(context, FileSizeUtil.getAvailableInternalMemorySize()).replace(" ", "");
        String totalSize = Formatter.formatFileSize(context, FileSizeUtil.getTotalInternalMemorySize()).replace(" ", "");
        // Used space is total minus free, computed in bytes and then formatted; for example, 32 GB
        // total with 8 GB free shows about 24 GB used.
        String userSize = Formatter.formatFileSize(context, FileSizeUtil.getTotalInternalMemorySize() - FileSizeUtil.getAvailableInternalMemorySize()).replace(" ", "");
        // Labels are grey, and the used and free figures each get their own colour; the three
        // label strings come from resources.
        mAlldownloadMemory.setText(Html.fromHtml("<font color='#9d9d9d'>" + context.getString(R.string.download_memroy_total) + " " + totalSize + " " + context.getString(R.string.download_memroy_used) + "</font><font color='#fdad00'> " + userSize + " </font><font color='#9d9d9d'> " + context.getString(R.string.download_memroy_free) + " </font><font color='#00ddff'> " + availableSize + " </font>"));
        // The bar works in whole megabytes taken from the byte counts, so free and total share
        // one unit whatever unit the text shows.
        int availableNumber = (int) (FileSizeUtil.getAvailableInternalMemorySize() / (1024 * 1024));
        int totalNumber = (int) (FileSizeUtil.getTotalInternalMemorySize() / (1024 * 1024));
        StringUtils.extractFirstNumber(userSize);
        mAlldownloadPb.setMax(totalNumber);
        // Progress is the used megabytes: with a total of 32768 and 8192 free, the bar shows 24576
        // of 32768.
        mAlldownloadPb.setProgress(totalNumber - availableNumber);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mDownloadSmr.setLayoutManager(manager);
        Paint paint = new Paint();
        paint.setStrokeWidth(1);
        paint.setColor(context.getResources().getColor(R.color.divider_color));
        mDownloadSmr.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context).paint(paint).build());
        // With an empty list no adapter is made and none of the listeners below are attached, so
        // adapter stays null and the start/stop buttons and edit mode do nothing here.
        if (!downloadInfos.isEmpty()) {
            adapter = new DownloadProcessAdapter(context, downloadInfos, downloadManager, sqlOperate);
            mDownloadSmr.setAdapter(adapter);
            adapter.setOnItemClickListener(new DownloadProcessAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(DownloadProcessAdapter.NormalDownloadViewHolder viewHolder, View view, int i, int type) {
                    // Only type 0 is acted on. It closes the row's swipe menu, then removes the
                    // task from the manager, the shared list, the database and the adapter, in
                    // that order. The task key must parse as an integer, or Integer.valueOf throws
                    // before the database and adapter steps run.
                    if(type == 0){
                        ((SwipeHorizontalMenuLayout) viewHolder.contentView).smoothCloseMenu();
                        String downloadInfoID = downloadInfos.get(i).getTaskKey();
                        downloadManager.removeTask(downloadInfoID);
                        downloadInfos.remove(viewHolder.getPosition());
                        sqlOperate.deleteById(Integer.valueOf(downloadInfoID));
                        adapter.removeItem(viewHolder.getPosition());
                    }
                }
            });
            mAlldownloadRtStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pauses every task in the manager, passes the state string "pause" to the
                    // adapter and redraws; the start button mirrors this with "start".
                    downloadManager.pauseAllTask();
                    adapter.setStateFilter("pause");
                    adapter.refresh();
                }
            });
            mAlldownloadRtStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadManager.startAllTask();
                    adapter.setStateFilter("start");
                    adapter.refresh();
                    Log.i("download", downloadManager.getAllTask().size() + "");
                }
            });
            ((DownloadActivity) context).setOnItemClickListener(new DownloadActivity.OnItemClickLitener() {
                @Override
                public void onEditModeChanged(boolean bool) {
                    Log.i("download", "DownloadActivity" + String.valueOf(bool));
                    if (bool) {
                        editing = false;
                        // Entering edit mode hides the start/stop group and the storage panel and
                        // shows the select-all and delete checkboxes.
                        downloadEditRg.setVisibility(View.VISIBLE);
                        mAlldownloadRg.setVisibility(View.GONE);
                        memoryRl.setVisibility(View.GONE);
                        adapter.setEditMode(bool);
                        adapter.refresh();
                        // These listeners are set again on each switch into edit mode; each setter
                        // replaces the previous listener, so they do not pile up.
                        downloadEditLeftRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // Checking selects every row and relabels the box to offer
                                // unselecting; unchecking clears the selection and restores the
                                // select-all label.
                                if (isChecked) {
                                    downloadEditLeftRb.setText(context.getString(R.string.download_unselect_all));
                                } else {
                                    downloadEditLeftRb.setText(context.getString(R.string.download_select_all));
                                }
                                adapter.setSelectAll(isChecked);
                                adapter.refresh();
                                LogUtils.b(adapter.getSelectedKeys());
                            }
                        });
                        // Tapping select-all unchecks the delete box, and tapping delete unchecks
                        // select-all, so at most one of them stays checked after a tap.
                        downloadEditLeftRb.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                downloadEditRightRb.setChecked(false);
                            }
                        });
                        downloadEditRightRb.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                downloadEditLeftRb.setChecked(false);
                                LogUtils.b(adapter.getSelectedKeys());
                                // selected keys are list positions; sort numerically and remove from the highest down
                                Collections.sort(adapter.getSelectedKeys(), new Comparator<String>() {
                                    @Override
                                    public int compare(String left, String right) {
                                        return Integer.valueOf(left).compareTo(Integer.valueOf(right));
                                    }
                                });
                                // Removing from the highest position down means each removal only
                                // shifts entries after it, so the lower positions still to be
                                // handled stay valid; for selected positions 1 and 3, index 3 goes
                                // first, then 1.
                                for (int i = adapter.getSelectedKeys().size() - 1; i >= 0; i--) {
                                    // The selected key indexes the shared list. The task key found
                                    // there is used for the manager and, parsed as an integer, for
                                    // the database row.
                                    String id = String.valueOf(downloadInfos.get(Integer.parseInt(adapter.getSelectedKeys().get(i))).getTaskKey());
                                    downloadManager.removeTask(id);
                                    sqlOperate.deleteById(Integer.valueOf(id));
                                    downloadInfos.remove(Integer.parseInt(adapter.getSelectedKeys().get(i)));
                                    Log.i("download", adapter.getSelectedKeys().get(i));
                                }
                                // The selection is cleared after the deletes because the stored
                                // positions no longer match the shortened list.
                                adapter.getSelectedKeys().clear();
                                adapter.refresh();
                            }
                        });
                    } else {
                        // Leaving edit mode restores the storage panel and the start/stop group
                        // and hides the edit controls; the checkbox listeners stay attached.
                        adapter.setEditMode(bool);
                        adapter.refresh();
                        memoryRl.setVisibility(View.VISIBLE);
                        downloadEditRg.setVisibility(View.GONE);
                        mAlldownloadRg.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }



    /**
     * Unselects every row when an adapter exists, then unchecks both edit checkboxes. If
     * select-all was checked and edit mode has set its change listener, unchecking it also runs
     * that listener and relabels it.
     */
    public void resetEditState(){
        if(adapter != null) {
            adapter.setSelectAll(false);
            adapter.refresh();
        }

        downloadEditLeftRb.setChecked(false);
        downloadEditRightRb.setChecked(false);
    }

    @Subscribe
    public void onEvent(DownloadCanEditBean bean) {
        boolean unEdit = bean.getUnEdit();
        boolean fromProcess = bean.getFromProcess();
        if(fromProcess){
            if(unEdit) {
                mAlldownloadRg.clearCheck();
                mAlldownloadRtStart.setClickable(false);
                mAlldownloadRtStop.setClickable(false);
            }else{
                mAlldownloadRg.setClickable(true);
                mAlldownloadRtStart.setClickable(true);
                mAlldownloadRtStop.setClickable(true);
            }
        }

        if(!fromProcess){
            if(unEdit) {
                mAlldownloadRg.clearCheck();
                mAlldownloadRtStart.setClickable(false);
                mAlldownloadRtStop.setClickable(false);
            }else{
                mAlldownloadRg.setClickable(true);
                mAlldownloadRtStart.setClickable(true);
                mAlldownloadRtStop.setClickable(true);
            }
        }

    }
}
