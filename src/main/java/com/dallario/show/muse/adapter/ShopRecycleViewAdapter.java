/*
 * Builds the shop list from one ShopBean: subscription rows come first, then a single blank row,
 * then one row per note. getItemViewType maps each position to one of these three layouts, and
 * onBindViewHolder maps positions back into the subscription or note list. The adapter also
 * supplies divider paint to the decoration and hides the divider at the blank row. The context
 * used for resources is captured only when a subscription or note holder is created, so
 * dividerPaint and the pay-button text need such a holder to exist first.
 */
package com.dallario.show.muse.adapter;

import android.content.Context;
import android.graphics.Paint;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dallario.show.muse.R;
import com.dallario.show.muse.bean.ShopBean;
import com.dallario.show.muse.recyclerviewdivider.FlexibleDividerDecoration;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.text.DecimalFormat;
import java.util.List;

public class ShopRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FlexibleDividerDecoration.PaintProvider , FlexibleDividerDecoration.VisibilityProvider {

    private Context context;
    private ShopBean shop;
    private List<ShopBean.SubscriptionsBean> subscriptions;
    private List<String> notes;
    private OnItemClickLitener itemClickListener;

    public static class ShopViewHolder extends RecyclerView.ViewHolder {

        private TextView timeText;
        private TextView countryText;
        private TextView moneyText;
        private Button payButton;






        public ShopViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.shop_item_time_tv);
            countryText = (TextView) itemView.findViewById(R.id.shop_item_country_tv);
            moneyText = (TextView) itemView.findViewById(R.id.shop_item_money_tv);
            payButton = (Button) itemView.findViewById(R.id.shop_item_go_btn);

        }
    }

    public static class ShopNoteHolder extends RecyclerView.ViewHolder {

        private TextView noteText;

        public ShopNoteHolder(View itemView) {
            super(itemView);
            noteText = (TextView) itemView.findViewById(R.id.shop_item_note);
        }
    }

    public static class ShopBlankHolder extends RecyclerView.ViewHolder{

        public ShopBlankHolder(View itemView){
            super(itemView);

        }
    }

    /**
     * shop, its subscriptions and its notes must be non-null, because getItemCount and
     * getItemViewType read their sizes without checks.
     */
    public ShopRecycleViewAdapter(ShopBean shop){
        List<ShopBean.SubscriptionsBean> subscriptions = shop.getSubscriptions();
        List<String> notes = shop.getNotes();
        this.subscriptions = subscriptions;
        this.shop = shop;
        this.notes = notes;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 subscriptions and 2 notes, positions 0 to 2 are type 0, position 3 is type 2 (the
        // blank row) and positions 4 and 5 are type 1 (the notes), for 6 items in all.
        if (position < subscriptions.size()){
            return 0;
        } else if(position == subscriptions.size()){
            return 2 ;
        }else{
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        if(viewType == 0){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_recyclerview_item, parent, false);
            // context is taken from the parent here and for notes, but not for the blank type.
            context = parent.getContext();
            viewHolder = new ShopViewHolder(view);
        }else if(viewType == 2){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_recyclerview_blank, parent, false);
            viewHolder = new ShopBlankHolder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_recyclerview_note, parent, false);
            context = parent.getContext();
            viewHolder = new ShopNoteHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
       // Dispatches on the holder class, and the blank holder binds nothing. For notes, the
       // position minus subscriptions.size() minus one skips the subscription rows and the blank
       // row, so with 3 subscriptions position 4 reads note 0.
       if(holder instanceof ShopViewHolder){
           ((ShopViewHolder) holder).timeText.setText(subscriptions.get(position).getTitle());
           ((ShopViewHolder) holder).countryText.setText(subscriptions.get(position).getCurrency());
           // The pattern always shows two decimals and at least one integer digit, with HALF_EVEN
           // rounding and locale symbols. 9.5 becomes "9.50" and 0.125 becomes "0.12".
           DecimalFormat decimalFormat = new DecimalFormat("##0.00");
           ((ShopViewHolder) holder).moneyText.setText(decimalFormat.format(subscriptions.get(position).getPrice()));

           //有无支付方式
           if(shop.getPaymentMethods() == null || shop.getPaymentMethods().size()==0){
               ((ShopViewHolder) holder).payButton.setVisibility(View.INVISIBLE);
           }else{
               ((ShopViewHolder) holder).payButton.setVisibility(View.VISIBLE);
               ((ShopViewHolder) holder).payButton.setText(context.getResources().getString(R.string.shop_item_go_btn));

               //点击事件
               if(itemClickListener!=null){
                   ((ShopViewHolder) holder).payButton.setOnClickListener(new View.OnClickListener(){
                       // This handler is attached only when payment methods exist and a listener
                       // was registered before the bind. Otherwise the button is invisible, or it
                       // keeps a handler set by an earlier bind of the same holder.
                       @Override
                       public void onClick(View v) {
                           NBSEventTraceEngine.onClickEventEnter(v, this);
                           // Reports the current adapter position. For a pay button this is also
                           // the index into subscriptions, because subscription rows come first.
                           int position = holder.getAdapterPosition();
                           itemClickListener.onItemClick(((ShopViewHolder) holder).payButton, position);
                           NBSEventTraceEngine.onClickEventExit();
                       }
                   });

               }
           }
       }else if(holder instanceof ShopNoteHolder){
            ((ShopNoteHolder) holder).noteText.setText(notes.get(position-subscriptions.size()-1));
        }


    }

    @Override
    public int getItemCount() {
        // The +1 is the blank separator row between subscriptions and notes.
        return subscriptions.size() + notes.size()+1;
    }


    @Override
    public Paint dividerPaint(int position, RecyclerView parent) {
        // Creates a new Paint on every call, with a 1-pixel stroke in divider_color. It needs the
        // context set in onCreateViewHolder.
        Paint paint = new Paint();
        paint.setStrokeWidth(1);
        paint.setColor(context.getResources().getColor(R.color.divider_color));
        return paint;
        }


    @Override
    public boolean shouldHideDivider(int position, RecyclerView parent) {
        // Hides the divider only at the blank row's position.
        return (position == subscriptions.size());
    }

    public void setOnItemClickListener(OnItemClickLitener listener){
        this.itemClickListener = listener;
    }


    public interface OnItemClickLitener{
        /**
         * position is the adapter position at the time of the tap.
         */
        void onItemClick(View view, int position);
    }

}
