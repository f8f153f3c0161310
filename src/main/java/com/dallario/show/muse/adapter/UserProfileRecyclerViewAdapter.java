/*
 * Renders the user profile form as a RecyclerView whose row kind is fixed by position. Position 0
 * is the avatar, 2 is gender, 1 and 3 to 6 are text fields, and every position from 7 on is the
 * save button. values and labels are parallel lists read by position, and getItemCount adds one
 * extra row for the save button. Stored codes are turned into display text: marital status at 5,
 * education at 6, and a lookup in optionLabels at 4. Taps go to OnItemClickLitener with a method
 * code of 0 for avatar, 1 for a field and 2 for save. Gender changes go to
 * OnItemCheckChangeLitener, so both listeners must be set before rows are tapped.
 */
package com.dallario.show.muse.adapter;

import android.graphics.Bitmap;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.bumptech.glide.Glide;
import com.dallario.show.muse.R;
import com.dallario.show.muse.activity.UserProfileActivity;
import com.dallario.show.muse.utils.StrKit;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 个人中心UserProfileRecyclerViewAdapter的RecycleView适配器
 */
public class UserProfileRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Maps stored codes to display labels for the field at position 4.
     */
    private Map<String, String> optionLabels;
    /**
     * Row titles indexed by position. Every position below the save row needs an entry.
     */
    private ArrayList<String> labels;
    /**
     * Stored field values indexed by position. Its size sets the row count.
     */
    private ArrayList<String> values;
    private UserProfileActivity activity;
    /**
     * Once set, overrides loading the avatar URL from values at position 0.
     */
    private Bitmap avatarBitmap;


    /**
     * The two lists are stored, not copied, and both are logged when the adapter is built.
     */
    public UserProfileRecyclerViewAdapter(UserProfileActivity activity, ArrayList<String> values,
                                          ArrayList<String> labels, Map<String, String> optionLabels) {
        this.activity = activity;
        this.values = values;
        this.labels = labels;
        this.optionLabels = optionLabels;
        LogUtils.a(values);
        LogUtils.a(labels);

    }

    @Override
    public int getItemViewType(int position) {
        // Positions that match no branch default to the plain field type 2. For example, 1, 3, 4,
        // 5 and 6 give 2, position 2 gives 1, and 7 or 8 give 7.
        int type = 2;

        if (position == 0) {
            type = 0;
        } else if (position == 2) {
            type = 1;
        } else if (position >= 7) {
            type = 7;
        }
        return type;
    }

    /**
     * Any view type other than 0, 1 or 2 inflates the save row, and that covers type 7.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .usersetting_recyclerview_picitem, parent, false);
            viewHolder = new UserSettingPicViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.usersetting_recyclerview_genderitem, parent, false);
            viewHolder = new UserSettingGenderViewHolder(view);

        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.usersetting_recyclerview_item, parent, false);
            viewHolder = new UserSettingViewHolder(view);

        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.usersetting_recyclerview_save, parent, false);
            viewHolder = new UserSettingSave(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof UserSettingPicViewHolder) {
            ((UserSettingPicViewHolder) holder).labelText.setText(labels.get(position));
            // Without a picked bitmap, the avatar URL from values is loaded with Glide. A blank
            // value sets the default icon instead.
            if (avatarBitmap == null) {
                Glide.with(activity).load(values.get(position)).into(((UserSettingPicViewHolder) holder).avatarImage);
                if (StrKit.isBlank(values.get(position))) {
                    ((UserSettingPicViewHolder) holder).avatarImage.setImageResource(R.drawable.default_uer_icon);
                }

            } else {
                ((UserSettingPicViewHolder) holder).avatarImage.setImageBitmap(avatarBitmap);
            }
            ((UserSettingPicViewHolder) holder).itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    clickListener.onItemClick(((UserSettingPicViewHolder) holder).itemLayout,position,0);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

        } else if (holder instanceof UserSettingViewHolder) {
            // The empty check comes first, so an empty value shows the not-input text at every
            // position, including 4, 5 and 6.
            if (values.get(position).equals("")) {
                ((UserSettingViewHolder) holder).valueText.setText(activity.getString(R.string.not_input));
            } else if (values.get(position).equals("s") && position == 5) {
                ((UserSettingViewHolder) holder).valueText.setText(activity.getString(R.string.singel));
            } else if (values.get(position).equals("m") && position == 5) {
                ((UserSettingViewHolder) holder).valueText.setText(activity.getString(R.string.married));
            } else if (values.get(position).equals("d") && position == 5) {
                ((UserSettingViewHolder) holder).valueText.setText(activity.getString(R.string.divorced));
            } else if (values.get(position).equals("p") && position == 6) {
                ((UserSettingViewHolder) holder).valueText.setText(activity.getString(R.string.primary_school));
            } else if (values.get(position).equals("s") && position == 6) {
                ((UserSettingViewHolder) holder).valueText.setText(activity.getString(R.string.middle_school));
            } else if (values.get(position).equals("u") && position == 6) {
                ((UserSettingViewHolder) holder).valueText.setText(activity.getString(R.string.university));
            } else if (values.get(position).equals("o") && position == 6) {
                ((UserSettingViewHolder) holder).valueText.setText(activity.getString(R.string.ohter));
            } else if (position == 4) {
                // Keys in the map are unique, so at most one entry matches. When none matches,
                // optionValue stays null and the field shows no text.
                String optionValue = null;
                for (Map.Entry<String, String> entry : optionLabels.entrySet()) {
                    String key = entry.getKey().toString();
                    optionValue = values.get(position).equals(key) ? optionLabels.get(key) : optionValue;
                }
                ((UserSettingViewHolder) holder).valueText.setText(optionValue);

            } else {
                ((UserSettingViewHolder) holder).valueText.setText(values.get(position));
            }
            ((UserSettingViewHolder) holder).itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    clickListener.onItemClick(((UserSettingViewHolder) holder).itemLayout,position,1);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            ((UserSettingViewHolder) holder).labelText.setText(labels.get(position));

        } else if (holder instanceof UserSettingGenderViewHolder) {
            ((UserSettingGenderViewHolder) holder).labelText.setText(labels.get(position));
            // "0" clears the selection, and "1" and "2" check male and female. Any other value
            // leaves the group as it is.
            if (values.get(position).equals("0")) {
                ((UserSettingGenderViewHolder) holder).genderGroup.clearCheck();
            } else if (values.get(position).equals("1")) {
                ((UserSettingGenderViewHolder) holder).genderGroup.check(R.id.usersetting_recyclerview_genderitem_rg_male);
            } else if (values.get(position).equals("2")) {
                ((UserSettingGenderViewHolder) holder).genderGroup.check(R.id.usersetting_recyclerview_genderitem_rg_female);
            }
            ((UserSettingGenderViewHolder) holder).genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Both radio ids are passed along so the listener can turn checkedId into a
                    // gender without knowing this layout.
                    checkListener.onCheckChanged(group, checkedId, R.id.usersetting_recyclerview_genderitem_rg_male,R.id.usersetting_recyclerview_genderitem_rg_female);

                }
            });
        } else {
            ((UserSettingSave) holder).saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    clickListener.onItemClick(((UserSettingSave) holder).saveButton,position,2);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        // One row more than there are values. With 7 values, positions 0 to 6 are fields and
        // position 7 is the save button.
        return values.size() + 1;
    }

    /**
     * Only replaces the reference and returns it. No redraw happens here, so the caller must
     * notify the adapter.
     */
    public ArrayList<String> setValues(ArrayList<String> values) {
        this.values = values;
        return this.values;
    }

    /**
     * The bitmap shows on the next bind of position 0, and the method itself triggers no redraw.
     */
    public Bitmap setAvatarBitmap(Bitmap bitmap) {
        this.avatarBitmap = bitmap;
        return this.avatarBitmap;
    }


    public static class UserSettingPicViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemLayout;
        private TextView labelText;
        private CircleImageView avatarImage;

        public UserSettingPicViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item);
            avatarImage = (CircleImageView) itemView.findViewById(R.id.usersetting_recyclerview_picitem_iv);
            labelText = (TextView) itemView.findViewById(R.id.usersetting_recyclerview_picitem_tv);

        }

    }

    public static class UserSettingViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemLayout;
        private TextView valueText;
        private TextView labelText;


        public UserSettingViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item);
            labelText = (TextView) itemView.findViewById(R.id.usersetting_recyclerview_item_tv);
            valueText = (TextView) itemView.findViewById(R.id.usersetting_recyclerview_item);

        }
    }

    public static class UserSettingGenderViewHolder extends RecyclerView.ViewHolder {

        private RadioGroup genderGroup;
        private TextView labelText;


        public UserSettingGenderViewHolder(View itemView) {
            super(itemView);
            labelText = (TextView) itemView.findViewById(R.id.usersetting_recyclerview_genderitem_tv);
            genderGroup = (RadioGroup) itemView.findViewById(R.id.usersetting_recyclerview_genderitem_rg);


        }
    }

    public static class UserSettingSave extends RecyclerView.ViewHolder {
        private Button saveButton;


        public UserSettingSave(View itemView) {
            super(itemView);
            saveButton = (Button) itemView.findViewById(R.id.profile_save);
        }
    }

    /**
     * The method argument is 0 for the avatar row, 1 for a text field and 2 for the save button.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position,int method);
    }
    public interface OnItemCheckChangeLitener {
        void onCheckChanged(RadioGroup group,int checkId,int maleId,int femaleId);
    }
    /**
     * Used inside click handlers without a null check, so it must be set before any row is tapped.
     */
    private UserProfileRecyclerViewAdapter.OnItemClickLitener clickListener;
    /**
     * Called on every gender change after a bind, so it must be set before gender rows are bound.
     */
    private UserProfileRecyclerViewAdapter.OnItemCheckChangeLitener checkListener;

    public void setOnItemClickListener(UserProfileRecyclerViewAdapter.OnItemClickLitener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnItemCheckChangeListener(UserProfileRecyclerViewAdapter.OnItemCheckChangeLitener checkListener) {
        this.checkListener = checkListener;
    }
}
