/*
 * Binds a list of related materials to underlined title rows, and opens a row's URL with a view
 * intent when the title is tapped. RecyclerView calls onCreateViewHolder, which inflates one item
 * layout per holder, then onBindViewHolder, which casts the holder and fills it. The list and the
 * activity passed to the constructor are kept for the adapter's lifetime and read on every bind
 * and every click.
 */
package com.dallario.show.muse.adapter;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallario.show.muse.R;
import com.dallario.show.muse.activity.DetailsActivity;
import com.dallario.show.muse.bean.DetailsBean;
import com.dallario.show.muse.utils.StrKit;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class ArticlesRecyclerViewAdapter extends RecyclerView.Adapter {
    /**
     * Used only to start the view intent, so link clicks launch from this activity.
     */
    private DetailsActivity activity;
    private List<DetailsBean.RelatedMaterialsBean> relatedMaterials;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a DetailsViewHolder.
        bindDetails((DetailsViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }


    public static class DetailsViewHolder extends RecyclerView.ViewHolder{
        private TextView titleView;

        public DetailsViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.articles_tv);

        }
    }

    public ArticlesRecyclerViewAdapter(DetailsActivity activity, List<DetailsBean.RelatedMaterialsBean> relatedMaterials) {
        this.activity = activity;
        this.relatedMaterials = relatedMaterials;
    }

    public DetailsViewHolder inflateViewHolder(ViewGroup parent,int viewType){
        View inflaterView = LayoutInflater.from(parent.getContext()).inflate(R.layout.detatils_article_item,parent,false);
        return new DetailsViewHolder(inflaterView);
    }

    public void bindDetails(DetailsViewHolder holder, final int position){
        holder.titleView.setText(relatedMaterials.get(position).getTitle());
        // setFlags replaces every paint flag with the underline flag, which also drops
        // anti-aliasing, so it is turned back on in the next line.
        holder.titleView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        holder.titleView.getPaint().setAntiAlias(true);
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // A blank URL makes the tap do nothing; the position is the one captured at bind
                // time, and the URL is read from the list again when the tap happens.
                if (StrKit.notBlank(relatedMaterials.get(position).getUrl())) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(relatedMaterials.get(position).getUrl())));
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }



    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of failing.
        return relatedMaterials != null ? relatedMaterials.size() : 0;
    }


}
