/*
 * Shows a RecyclerView list of download tasks. Each row is built from a DownloadInfo plus a title
 * and thumbnail looked up in the local database by the task key, parsed as an integer. Binding
 * sets the state icon and wires taps that start or pause the task through the shared
 * DownloadManager. It also shows an edit-mode checkbox whose checked rows are recorded by adapter
 * position, and attaches a fresh listener whose progress callbacks redraw the bound holder. A row
 * that binds in state 4 is removed from the list on a later main-thread pass, and an event is
 * posted once the list is empty. Select-all and the state filter are read only during bind, and
 * edit mode is read at bind and at tap time, so callers notify the adapter after changing them.
 */
package com.dallario.show.muse.adapter;

import android.content.Context;
import android.os.Handler;
import androidx.recyclerview.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.apkfuns.logutils.LogUtils;
import com.bumptech.glide.Glide;
import com.dallario.show.muse.R;
import com.dallario.show.muse.bean.DownLoadNetInf;
import com.dallario.show.muse.bean.DownloadCanEditBean;
import com.dallario.show.muse.db.SQLOperateImpl;
import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadManager;
import com.lzy.okhttpserver.listener.DownloadListener;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DownloadProcessAdapter extends RecyclerView.Adapter{

    /**
     * When true, rows show a checkbox and a tap on the content view does nothing but the trace
     * calls. It is read at bind time and again at tap time.
     */
    private boolean isEditMode;
    private Context context;
    private List<DownloadInfo> downloadInfos;
    private DownloadManager downloadManager;
    private OnItemClickLitener itemClickListener;
    private SQLOperateImpl dbOperate;
    /**
     * Adapter positions of checked rows, stored as decimal strings, so row 3 is recorded as "3".
     * Checking a row adds its position and unchecking removes it.
     */
    private List<String> selectedKeys;
    /**
     * When true, every bound checkbox is shown checked without its position being added to
     * selectedKeys.
     */
    private boolean selectAll;
    /**
     * When non-null, this overrides the row's own state when the icon is chosen at bind. "pause"
     * gives the pause icon and any other value gives the downloading icon.
     */
    private String stateFilter;

    /**
     * The list is kept by reference, so the removal of finished downloads below also changes the
     * caller's list.
     */
    public DownloadProcessAdapter(Context context, List<DownloadInfo> downloadInfos, DownloadManager downloadManager,SQLOperateImpl dbOperate){
        this.context = context;
        this.downloadInfos = downloadInfos;
        this.downloadManager = downloadManager;
        this.dbOperate = dbOperate;
        selectedKeys = new ArrayList<>();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNormalViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates a NormalDownloadViewHolder.
        bindDownloadItem((DownloadProcessAdapter.NormalDownloadViewHolder) holder,position);
    }

    public NormalDownloadViewHolder createNormalViewHolder(ViewGroup parent, int viewTyp ){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contrller_download_progress, parent, false);
        NormalDownloadViewHolder holder = new NormalDownloadViewHolder(view);
        return holder;
    }

    /**
     * Only notifies the view, so the caller must already have removed item i from the list; the
     * empty check below reads the list as it stands. The event's second argument is true here and
     * false in refresh.
     */
    public void removeItem(int i){
        LogUtils.c("update--"+String.valueOf(i));
        notifyItemRemoved(i);
        if(downloadInfos.isEmpty()){
            EventBus.getDefault().post(new DownloadCanEditBean(true,true));
        }
    }

    /**
     * Also called, just after the pass that saw it, when a download reaches state 4.
     */
    public void refresh(){
        LogUtils.c("update");
        notifyDataSetChanged();
        // The empty check runs after the notify, so it sees the removal the posted runnable made
        // just before calling here.
        if(downloadInfos.isEmpty()){
            EventBus.getDefault().post(new DownloadCanEditBean(true,false));
        }
    }

    public void bindDownloadItem(final DownloadProcessAdapter.NormalDownloadViewHolder holder, final int position){
        // position is the index at bind time. The click handlers below re-read getAdapterPosition
        // because the row may move after binding.
        final DownloadInfo info = downloadInfos.get(position);
        LogUtils.b(info);
        // The task key must be a decimal integer, or Integer.valueOf throws NumberFormatException.
        // A matching database row must also exist, because netInfo is dereferenced right below.
        final DownLoadNetInf netInfo = dbOperate.findById(Integer.valueOf(info.getTaskKey()));
        LogUtils.b(netInfo);
        Glide.with(context).load(netInfo.getThumb()).centerCrop().into(holder.thumbView);
        // This index is only a placeholder. updateProgressView replaces it for states 0 to 5, so
        // it stays visible only for other states.
        holder.processText.setText(String.valueOf(position));
        holder.titleView.setText(netInfo.getTitle());
        // The delete handler is attached only if a listener was set before this bind. It passes
        // positionType 0 and the live adapter position, which is RecyclerView.NO_POSITION (-1) if
        // the row has been removed in the meantime.
        if(itemClickListener!=null){
            holder.deleteButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    int position = holder.getAdapterPosition();
                    itemClickListener.onItemClick(holder,holder.deleteButton, position,0);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
        LogUtils.b("download-state"+String.valueOf(info.getState()));
        LogUtils.b("download-state"+stateFilter);
        // The filter wins when set. Otherwise state 2 shows the downloading icon and every other
        // state shows the pause icon.
        if(stateFilter!=null){
            if(stateFilter.equals("pause")){
                holder.stateIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.download_pause_icon));
            }else{
                holder.stateIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.download_downloading_icon));
            }
        } else if(info.getState()==2){
            holder.stateIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.download_downloading_icon));
        }else{
            holder.stateIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.download_pause_icon));
        }

        //点击item
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Taps are ignored in edit mode. State 0, 1 or 3 re-adds the task under its key
                // with the stored request and listener, 2 pauses it, 4 only swaps in the play
                // icon, 5 re-adds it without changing the icon, and other states do nothing. The
                // icon is set before the manager call, so it shows what was requested, not a
                // confirmed state.
                if (!isEditMode) {
                    switch (info.getState()) {
                        case 0:
                        case 1:
                        case 3:
                            //修改state图标
                            holder.stateIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.download_downloading_icon));

                            // info.getListener() returns the listener most recently stored on
                            // info, which is the one this bind sets at its end.
                            downloadManager.addTask(info.getTaskKey(), info.getRequest(), info.getListener());
                            break;
                        case 2:
                            holder.stateIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.download_pause_icon));
                            downloadManager.pauseTask(info.getTaskKey());
                            break;
                        case 4:
                            holder.stateIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_course_play));

                            break;
                        case 5:
                            downloadManager.addTask(info.getTaskKey(), info.getRequest(), info.getListener());
                            break;
                        default:
                            break;
                    }
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        //编辑模式

        if(isEditMode){

            holder.selectBox.setVisibility(View.VISIBLE);
            // The old listener is detached before setChecked, so restoring the checkbox on a
            // recycled row does not add positions to or remove them from selectedKeys.
            holder.selectBox.setOnCheckedChangeListener(null);
            if(selectAll){

                holder.selectBox.setChecked(true);

                LogUtils.b("download"+String.valueOf(position)+"quanxuan");
            }else{
                // Membership is tested by the position string: row 2 is checked only if "2" is in
                // selectedKeys.
                if(selectedKeys.contains(String.valueOf(position))){
                    holder.selectBox.setChecked(true);
                }else{
                    holder.selectBox.setChecked(false);
                }

                LogUtils.b("download"+String.valueOf(position)+"weixuan");
            }
            holder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Uses the live adapter position, not the one from bind time. remove(Object)
                    // drops only the first matching entry.
                    int pos = holder.getAdapterPosition();
                    if(isChecked){
                        selectedKeys.add(String.valueOf(pos));
                    }else{
                        selectedKeys.remove(String.valueOf(pos));
                    }
                }
            });
        }else{
            holder.selectBox.setVisibility(View.GONE);
        }

        // For state 4 this has info removed from the list and the list refreshed right after.
        holder.bind(info);
        // A new listener is created for each bind and tagged with this holder. It replaces the one
        // stored on info, so progress goes to the holder that now shows this task. The previous
        // listener, still tagged with its own holder, is no longer stored on info.
        DownloadListener listener = new DownloadProcessAdapter.MyDownloadListener();
        listener.setUserTag(holder);
        info.setListener(listener);

    }

    /**
     * Rows bound before this call have no delete handler until they are bound again.
     */
    public void setOnItemClickListener(OnItemClickLitener listener){
        this.itemClickListener = listener;
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return downloadInfos != null ? downloadInfos.size() :0;
    }

    /**
     * Only stores the flag. The list must be rebound, for example with refresh, before checkboxes
     * appear or disappear.
     */
    public void setEditMode(boolean isEdit){
        this.isEditMode = isEdit;
    }

    /**
     * Turning this off does not clear selectedKeys, and turning it on does not fill it.
     */
    public void setSelectAll(boolean isSelectAll){
        this.selectAll = isSelectAll;
    }

    public void setStateFilter(String filter){
        this.stateFilter = filter;
    }

    /**
     * Returns the live list, not a copy, so later checkbox taps change what the caller holds.
     */
    public List<String> getSelectedKeys(){
        return selectedKeys;
    }


    public interface OnItemClickLitener{
        /**
         * positionType is 0 for the delete button, which is the only caller in this adapter.
         */
        void onItemClick(NormalDownloadViewHolder holder, View view, int position,int positionType);
    }


    /**
     * An inner class so it can read the adapter's context and list. It keeps the DownloadInfo from
     * its last bind so that progress callbacks can redraw it without a position.
     */
    public class NormalDownloadViewHolder extends RecyclerView.ViewHolder {
        private DownloadInfo downloadInfo;
        public View contentView;
        public ImageView stateIcon;
        public ImageView thumbView;
        public TextView titleView;
        public ProgressBar progressBar;
        public TextView processText;
        public TextView sizeText;
        public Button deleteButton;
        public CheckBox selectBox;


        public NormalDownloadViewHolder(View itemView) {
            super(itemView);
            selectBox = (CheckBox) itemView.findViewById(R.id.download_progress_cb);
            contentView = itemView.findViewById(R.id.smContentView);
            thumbView = (ImageView) itemView.findViewById(R.id.download_progress_pic);
            stateIcon = (ImageView) itemView.findViewById(R.id.download_progress_state);
            titleView = (TextView) itemView.findViewById(R.id.download_progress_title);
            progressBar = (ProgressBar) itemView.findViewById(R.id.content_pb);
            processText = (TextView) itemView.findViewById(R.id.download_progress_process);
            sizeText = (TextView) itemView.findViewById(R.id.download_progress_size);
            deleteButton = (Button) itemView.findViewById(R.id.delete_bt);
        }

        public void bind(DownloadInfo downloadInfo) {
            this.downloadInfo = downloadInfo;
            updateProgressView();
        }

        /**
         * Called from bind and from the listener's onProgress. The size text is the downloaded
         * length, a slash, then the total length, each formatted by Formatter.formatFileSize.
         */
        private void updateProgressView() {
            String currentSize = Formatter.formatFileSize(context, downloadInfo.getDownloadLength());
            String totalSize = Formatter.formatFileSize(context, downloadInfo.getTotalLength());
            sizeText.setText(currentSize + "/" + totalSize);
            // States 0 and 3 share the pause text, and state 2 shows the network speed per second.
            // Any other state leaves the text as it was.
            if(downloadInfo.getState() ==0){
                processText.setText(context.getResources().getString(R.string.download_pause));
            }else if(downloadInfo.getState() ==3){
                processText.setText(context.getResources().getString(R.string.download_pause));
            }else if (downloadInfo.getState() == 5){
                processText.setText(context.getResources().getString(R.string.download_error));
            }else if(downloadInfo.getState() == 1){
                processText.setText(context.getResources().getString(R.string.download_wait));
            }else if(downloadInfo.getState() ==4){
                processText.setText(context.getResources().getString(R.string.downloaded));
                // Dropped once the current pass is over: a bind may be the one that finds it finished.
                final DownloadInfo finished = downloadInfo;
                // new Handler() uses the calling thread's looper and throws if that thread has
                // none. Each redraw that sees state 4 posts another removal. A repeat remove of an
                // info already gone returns false, and refresh then only notifies again.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        downloadInfos.remove(finished);
                        refresh();
                    }
                });
            }else if(downloadInfo.getState() ==2){
                String speed = Formatter.formatFileSize(context, downloadInfo.getNetworkSpeed());
                processText.setText(speed + "/s");
            }

            // Both lengths are cast to int, so a length above 2,147,483,647 bytes wraps to a
            // negative value.
            progressBar.setMax((int) downloadInfo.getTotalLength());
            progressBar.setProgress((int) downloadInfo.getDownloadLength());


        }
    }

    /**
     * The user tag is the holder set at bind. onProgress redraws that holder from the info the
     * holder stored, not from the callback argument.
     */
    private class MyDownloadListener extends DownloadListener{

        @Override
        public void onProgress(DownloadInfo downloadInfo) {

                if(getUserTag()!=null){
                    NormalDownloadViewHolder holder = (NormalDownloadViewHolder) getUserTag();
                    holder.updateProgressView();
                }
        }

        @Override
        public void onFinish(DownloadInfo downloadInfo) {

        }

        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
            // Shows a short toast on every error callback. The message and the exception are not
            // used.
            Toast.makeText(context,context.getResources().getString(R.string.download_error_again),Toast.LENGTH_SHORT).show();

        }
    }


}
