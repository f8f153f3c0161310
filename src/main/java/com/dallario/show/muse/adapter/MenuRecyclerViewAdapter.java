/*
 * Lists categories in a single row type, each with a title, an icon and a red-dot badge showing
 * its count of new items. Tapping a row opens CategoryActivity with that category's id, as a
 * string, and its title in the extras. The list is held by reference and read on every bind and
 * every tap.
 */
package com.dallario.show.muse.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.bumptech.glide.Glide;
import com.dallario.show.muse.R;
import com.dallario.show.muse.activity.CategoryActivity;
import com.dallario.show.muse.bean.SyncBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class MenuRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<SyncBean.CategoriesBean> categories;


    /**
     * categories must be non-null, because its size is read right away for the log.
     */
    public MenuRecyclerViewAdapter(Context context, List<SyncBean.CategoriesBean> categories){
        this.context = context;
        this.categories = categories;

        LogUtils.a("beanList-oncrate",String.valueOf(categories.size()));


    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_recyclerview_three, parent, false);
        ViewHolderThree holder = new ViewHolderThree(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        LogUtils.a("beanList-onBindViewHolder",String.valueOf(categories.size()));
        ((ViewHolderThree) holder).redDotLayout.setVisibility(View.GONE);
        // The badge is hidden first and shown only when the count is above zero, so a recycled row
        // never keeps an old badge. A totalNew of 3 shows "3", and a totalNew of 0 leaves the
        // badge hidden.
        if( categories.get(position).getTotalNew()>0){
            ((ViewHolderThree) holder).redDotLayout.setVisibility(View.VISIBLE);
            ((ViewHolderThree) holder).redDotText.setText(String.valueOf(categories.get(position).getTotalNew()));

        }
        //点击item
        ((ViewHolderThree) holder).itemLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The handler reads the position captured at bind, so it opens whatever category
                // sits at that index when the row is tapped.
                Intent intent1 = new Intent(context, CategoryActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("categoryId",String.valueOf(categories.get(position).getId()));
                bundle.putString("title",categories.get(position).getTitle());
                intent1.putExtras(bundle);
                context.startActivity(intent1);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        ((ViewHolderThree) holder).redDotText.setText(String.valueOf(categories.get(position).getTotalNew()));
        ((ViewHolderThree) holder).titleText.setText(categories.get(position).getTitle());
        // dontAnimate stops Glide from fading the icon in when a recycled row is bound again.
        Glide.with(context).load(categories.get(position).getIconImg()).centerCrop().dontAnimate().into(((ViewHolderThree) holder).iconView);


    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return categories!=null ? categories.size():0;
    }


    /**
     * Holds the five views of menu_recyclerview_three. onCreateViewHolder creates only this type,
     * which is why the casts in onBindViewHolder hold.
     */
    protected class ViewHolderThree extends RecyclerView.ViewHolder {
        private TextView titleText;
        private ImageView iconView;
        private FrameLayout redDotLayout;
        private RelativeLayout itemLayout;
        private TextView redDotText;


        public ViewHolderThree(View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.menu_recycle_three_tv);
            iconView = (ImageView) itemView.findViewById(R.id.menu_recycle_three_iv);
            redDotLayout = (FrameLayout) itemView.findViewById(R.id.content_menu_reddot);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.menu_recycle_item_three);
            redDotText = (TextView) itemView.findViewById(R.id.menu_reddot_tv);
        }
    }


}
