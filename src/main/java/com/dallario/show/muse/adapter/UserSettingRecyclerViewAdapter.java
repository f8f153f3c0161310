/*
 * Renders a user profile form as a list whose rows are chosen by position: an avatar row at 0, a
 * gender radio group at 2, label/value rows at the other positions, and a save button. labels and
 * values are parallel lists indexed by position, and the count is values.size() + 1. With seven
 * values, positions 0–6 are profile rows and 7 is the save row. Avatar, field and save clicks go
 * to one listener with types 0, 1 and 2, and gender changes go to a second listener. setValues and
 * setAvatarBitmap only store new state, and rows pick it up on their next bind.
 */
package com.dallario.show.muse.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dallario.show.muse.R;
import com.dallario.show.muse.activity.UserProfileActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Map;

public class UserSettingRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<String> values;
    private ArrayList<String> labels;
    private Map<String, String> options;

    private Bitmap avatarBitmap;
    private UserProfileActivity activity;

    private OnItemClickLitener itemClickLitener;
    private OnItemCheckChangeLitener checkChangeLitener;

    public UserSettingRecyclerViewAdapter(UserProfileActivity activity, ArrayList<String> values, ArrayList<String> labels, Map<String, String> options) {
        this.activity = activity;
        this.values = values;
        this.labels = labels;
        this.options = options;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: position 0 gives 0 (avatar), 2 gives 1 (gender), 3 gives 2 (plain row), 7 or
        // more gives 7 (save).
        if (position == 0) {
            return 0;
        } else if (position == 2) {
            return 1;
        } else if (position >= 7) {
            return 7;
        }
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Any type other than 0, 1 or 2, which in practice means 7, falls to the save layout in
        // the else branch.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.usersetting_recyclerview_picitem, parent, false);

            viewHolder = new UserSettingPicViewHolder(view);
        } else if (viewType == 1) {
            viewHolder = new UserSettingGenderViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.usersetting_recyclerview_genderitem, parent, false));
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.usersetting_recyclerview_item, parent, false);

            viewHolder = new UserSettingViewHolder(view);
        } else {
            viewHolder = new UserSettingSave(LayoutInflater.from(parent.getContext()).inflate(R.layout.usersetting_recyclerview_save, parent, false));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Holds the option label for position 4; if no key matches it stays null, and
        // setText(null) shows empty text.
        String a = null;
        if (holder instanceof UserSettingPicViewHolder) {
            ((UserSettingPicViewHolder) holder).nameText.setText(labels.get(position));
            // Once a bitmap has been set, it overrides the URL stored in values[0].
            if (avatarBitmap == null) {
                Glide.with(activity).load(values.get(position)).into(((UserSettingPicViewHolder) holder).avatar);
            } else {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(null, avatarBitmap);
                ((UserSettingPicViewHolder) holder).avatar.setImageDrawable(bitmapDrawable);
            }
            ((UserSettingPicViewHolder) holder).container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // position is the one captured at bind, and itemClickLitener must be set
                    // before the row is tapped.
                    itemClickLitener.onItemClick(((UserSettingPicViewHolder) holder).container, position, 0);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else if (holder instanceof UserSettingViewHolder) {
            // An empty value is checked first, so it shows the not-input text at any position. The
            // codes that follow depend on position: "s" means single at 5 but middle school at 6.
            // An unknown code at 5 or 6 falls through to the raw value.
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
                // Each entry is compared with the value and the last match wins. Example: value
                // "k1" with options {"k1"→"A"} sets a to "A".
                for (Map.Entry<String, String> entry : options.entrySet()) {
                    String key = entry.getKey().toString();
                    if (values.get(position).equals(key)) {
                        a = options.get(key);
                    }
                }
                ((UserSettingViewHolder) holder).valueText.setText(a);
            } else {
                ((UserSettingViewHolder) holder).valueText.setText(values.get(position));
            }
            ((UserSettingViewHolder) holder).container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Type 1 marks a plain field row; the receiver tells fields apart by position.
                    itemClickLitener.onItemClick(((UserSettingViewHolder) holder).container, position, 1);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            ((UserSettingViewHolder) holder).titleText.setText(labels.get(position));
        } else if (holder instanceof UserSettingGenderViewHolder) {
            ((UserSettingGenderViewHolder) holder).label.setText(labels.get(position));
            // "0" clears the group, "1" checks male and "2" checks female. Any other value leaves
            // the group as it was. On a recycled holder the listener from an earlier bind is still
            // attached, so these calls can reach checkChangeLitener. On a fresh holder they
            // cannot.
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
                    // Both radio ids are passed with checkedId so the receiver can tell which one
                    // was picked. checkChangeLitener must be set before the user changes the
                    // selection.
                    checkChangeLitener.onCheckChanged(group, checkedId, R.id.usersetting_recyclerview_genderitem_rg_male, R.id.usersetting_recyclerview_genderitem_rg_female);
                }
            });

        } else {
            ((UserSettingSave) holder).saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Type 2 marks the save button; position is values.size() here.
                    itemClickLitener.onItemClick(((UserSettingSave) holder).saveButton, position, 2);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the save button, which has no entry in values or labels.
        return values.size() + 1;
    }

    /**
     * Returns the list just stored and does not refresh the rows.
     */
    public ArrayList<String> setValues(ArrayList<String> values) {
        this.values = values;
        return this.values;
    }

    /**
     * The bitmap takes effect at the avatar row's next bind.
     */
    public Bitmap setAvatarBitmap(Bitmap avatarBitmap) {
        this.avatarBitmap = avatarBitmap;
        return this.avatarBitmap;
    }

    public void setItemClickLitener(OnItemClickLitener itemClickLitener) {
        this.itemClickLitener = itemClickLitener;
    }

    public void setCheckChangeLitener(OnItemCheckChangeLitener checkChangeLitener) {
        this.checkChangeLitener = checkChangeLitener;
    }

    public static class UserSettingPicViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout container;
        private CircleImageView avatar;
        private TextView nameText;

        public UserSettingPicViewHolder(View itemView) {
            super(itemView);

            // The avatar row and the plain row both use R.id.item as the tappable container that
            // onBindViewHolder wires up.
            container = (RelativeLayout) itemView.findViewById(R.id.item);
            avatar = (CircleImageView) itemView.findViewById(R.id.usersetting_recyclerview_picitem_iv);
            nameText = (TextView) itemView.findViewById(R.id.usersetting_recyclerview_picitem_tv);
        }
    }

    public static class UserSettingViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout container;
        private TextView titleText;
        private TextView valueText;

        public UserSettingViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.item);
            titleText = (TextView) itemView.findViewById(R.id.usersetting_recyclerview_item_tv);
            valueText = (TextView) itemView.findViewById(R.id.usersetting_recyclerview_item);
        }
    }

    public static class UserSettingGenderViewHolder extends RecyclerView.ViewHolder {

        private TextView label;
        private RadioGroup genderGroup;

        public UserSettingGenderViewHolder(View itemView) {
            super(itemView);

            label = (TextView) itemView.findViewById(R.id.usersetting_recyclerview_genderitem_tv);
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
     * type is 0 for the avatar row, 1 for a field row and 2 for the save button.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position, int type);
    }

    /**
     * The male and female ids let the receiver map checkId without knowing this layout's ids.
     */
    public interface OnItemCheckChangeLitener {
        void onCheckChanged(RadioGroup group, int checkId, int maleId, int femaleId);
    }
}
