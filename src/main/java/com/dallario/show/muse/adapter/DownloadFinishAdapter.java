/*
 * Lists finished downloads, resolving each DownloadInfo's task key as an integer id in
 * SQLOperateImpl to get the thumbnail and title. A select mode shows checkboxes whose picks are
 * kept in selectedKeys as position strings, and a select-all flag checks every row. Delete-button
 * and row taps are forwarded to OnItemClickLitener with operate code 0 or 1; row taps are ignored
 * in select mode. deleteSelected and removeItem only notify the RecyclerView, so the caller must
 * first remove the entries from the shared list. When that list becomes empty, they post
 * DownloadCanEditBean(true, false) on the default EventBus.
 */
package com.dallario.show.muse.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dallario.show.muse.R;
import com.dallario.show.muse.bean.DownLoadNetInf;
import com.dallario.show.muse.bean.DownloadCanEditBean;
import com.dallario.show.muse.db.SQLOperateImpl;
import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadManager;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DownloadFinishAdapter extends RecyclerView.Adapter<DownloadFinishAdapter.NormalDownloadViewHolder> {
    private Context context;
    /**
     * Shared by reference with the caller, who removes entries here before calling deleteSelected
     * or removeItem.
     */
    private List<DownloadInfo> downloads;

    /**
     * Looked up on every bind to turn a task key into the record that holds the thumbnail and
     * title.
     */
    private SQLOperateImpl database;
    private DownloadManager downloadManager;

    /**
     * When true, rows show checkboxes and row taps are not forwarded.
     */
    private boolean selectMode;
    /**
     * When true, every bound checkbox is shown checked regardless of selectedKeys.
     */
    private boolean selectAll;
    /**
     * Holds adapter positions as strings, for example "2" for the third row, for rows the user
     * checked.
     */
    private List<String> selectedKeys;

    private OnItemClickLitener itemClickListener;

    public DownloadFinishAdapter(Context context, List<DownloadInfo> datas, DownloadManager manager, SQLOperateImpl sqlOperate) {
        this.context = context;
        this.downloads = datas;
        this.downloadManager = manager;
        this.database = sqlOperate;
        selectedKeys = new ArrayList<>();
    }

    @Override
    public NormalDownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contrller_download_finished, parent, false);
        return new NormalDownloadViewHolder(view);

    }


    @Override
    public void onBindViewHolder(final NormalDownloadViewHolder holder, final int position) {
        final DownloadFinishAdapter.NormalDownloadViewHolder mNormalDownloadViewHolder = (DownloadFinishAdapter.NormalDownloadViewHolder) holder;
        bindItem(mNormalDownloadViewHolder, position);

    }

    /**
     * Redraws every row after the caller has removed the selected entries, then posts the
     * empty-list event if nothing is left.
     */
    public void deleteSelected() {
        notifyDataSetChanged();
        if (downloads.isEmpty()) {
            EventBus.getDefault().post(new DownloadCanEditBean(true, false));
        }
    }

    /**
     * Animates the removal of one row after the caller has removed that entry from the list, then
     * posts the empty-list event if the list is now empty.
     */
    public void removeItem(int position) {
        // notify observers about the removal at this position
        notifyItemRemoved(position);
        if (downloads.isEmpty()) {
            EventBus.getDefault().post(new DownloadCanEditBean(true, false));
        }
    }

    private void bindItem(final NormalDownloadViewHolder holder, final int position) {
        DownloadInfo mDownloadInfo = downloads.get(position);
        // The task key must parse as an integer, or Integer.valueOf throws NumberFormatException;
        // the record it names must exist, because its fields are read directly below.
        DownLoadNetInf mDownLoadNetInf = database.findById(Integer.valueOf(mDownloadInfo.getTaskKey()));


        Glide.with(context).load(mDownLoadNetInf.getThumb()).centerCrop().into(holder.picture);
        holder.titleText.setText(mDownLoadNetInf.getTitle());

        // The listener is read at bind time, so it must be set before rows are bound for either
        // tap to register.
        if (itemClickListener != null) {
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    int pos = holder.getAdapterPosition();
                    // Operate code 0 marks a delete request.
                    itemClickListener.onItemClick(holder, holder.deleteButton, pos, 0);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Operate code 1 marks a row tap; in select mode the tap does nothing here.
                    if (!selectMode) {
                        int pos = holder.getAdapterPosition();
                        itemClickListener.onItemClick(holder, holder.contentView, pos, 1);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        if (selectMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // detach the recycled listener before restoring the checked state
            holder.checkBox.setOnCheckedChangeListener(null);

            // The listener is detached at this point, so checking the box does not add to
            // selectedKeys; select-all is carried only by the flag.
            if (selectAll) {
                holder.checkBox.setChecked(true);
                Log.i("download", position + "quanxuan");
            } else {
                // A row is checked when its position string is present, so position 3 is checked
                // if "3" is in the list.
                if (selectedKeys.contains(String.valueOf(position))) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                Log.i("download", position + "weixuan");
            }
            holder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Records the row's current adapter position, so a tap adds or removes that
                    // position's string.
                    int pos = holder.getAdapterPosition();
                    if (isChecked) {
                        selectedKeys.add(String.valueOf(pos));
                    } else {
                        selectedKeys.remove(String.valueOf(pos));
                    }
                }
            });
        } else {
            // Outside select mode the checkbox is hidden, but selectedKeys keeps whatever it held.
            holder.checkBox.setVisibility(View.GONE);
        }
    }

    public void setItemClickListener(final OnItemClickLitener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return downloads != null ? downloads.size() : 0;
    }

    /**
     * Non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class NormalDownloadViewHolder extends RecyclerView.ViewHolder {
        public View contentView;

        public CheckBox checkBox;
        public ImageView picture;
        public ImageView stateImage;
        public TextView titleText;
        public Button deleteButton;


        public NormalDownloadViewHolder(View view) {
            super(view);
            checkBox = (CheckBox) view.findViewById(R.id.download_finished_cb);
            contentView = view.findViewById(R.id.smContentView);
            picture = (ImageView) view.findViewById(R.id.download_finished_pic);
            stateImage = (ImageView) view.findViewById(R.id.download_finished_state);
            titleText = (TextView) view.findViewById(R.id.download_finished_tv);
            deleteButton = (Button) view.findViewById(R.id.delete_bt);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(DownloadFinishAdapter.NormalDownloadViewHolder viewHolder, View view, int welectedPosition, int operate);
    }

    /**
     * Only stores the flag; the caller must notify the adapter for visible rows to show or hide
     * checkboxes.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * Only stores the flag; rows already on screen change only after the caller notifies the
     * adapter.
     */
    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }

    /**
     * Returns the live list, so callers see later check changes and can modify it directly.
     */
    public List<String> getSelectedKeys() {
        return selectedKeys;
    }
}
