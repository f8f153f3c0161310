/*
 * Lays out badges as a grid of horizontal rows of PieBadgeView cells, each cell reporting its taps
 * back to this view. Every displayBadges call rebuilds the grid from scratch. The mode in force
 * when a badge is tapped decides how its popup opens.
 */
package com.dallario.show.muse.user;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.dallario.show.muse.badge.BadgeManager;
import com.dallario.show.muse.badge.BadgeProgress;
import com.dallario.show.muse.badge.PieBadgeView;

import java.util.List;

/**
 * Profile section showing every badge with its progress, four to a row. A tap opens the badge
 * details, as the user's own badge (mode 1) or another user's (mode 2).
 */
public class ProfileAllBadgesView extends LinearLayout implements PieBadgeView.BadgeClickListener {

    public static final int MODE_CURRENT_USER = 1;
    public static final int MODE_OTHER_USER = 2;

    /**
     * Also the weight sum of each row, so every cell takes a quarter of the row's width.
     */
    private static final int BADGES_PER_ROW = 4;

    private int mMode;

    public ProfileAllBadgesView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Starts in the user's own mode until setMode changes it.
        mMode = MODE_CURRENT_USER;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    /**
     * Replaces the badges shown; a null or empty list hides the section.
     */
    public void displayBadges(List<BadgeProgress> badgeProgresses) {
        // Clears the earlier grid first, so repeated calls don't stack badges.
        removeAllViews();

        if (badgeProgresses == null || badgeProgresses.size() == 0) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);

        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        LinearLayout row = null;
        for (int i = 0; i < badgeProgresses.size(); i++) {
            // Starts a new row every four badges: with 6 badges, rows begin at 0 and at 4, and the
            // second row holds 2 cells.
            if (i % BADGES_PER_ROW == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                row.setWeightSum(BADGES_PER_ROW);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }

            PieBadgeView badgeView = new PieBadgeView(getContext());
            badgeView.setBadgeProgress(badgeProgresses.get(i));
            badgeView.setBackgroundColor(Color.TRANSPARENT);
            badgeView.setCallback(this);

            // Width 0 and weight 1 against the row's weight sum of 4 keep every cell the same
            // width, so a short last row leaves the rest of its width empty.
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(margin, margin, margin, margin);
            row.addView(badgeView, params);
        }
    }

    @Override
    public void onBadgeClick(BadgeProgress badgeProgress) {
        // Any mode other than MODE_OTHER_USER opens the popup in self mode.
        int viewMode = mMode == MODE_OTHER_USER ? BadgeProgress.VIEW_MODE_OTHER : BadgeProgress.VIEW_MODE_SELF;
        // The cast requires this view to have been created with an Activity as its context.
        BadgeManager.getInstance(getContext()).showBadgePopup((Activity) getContext(), badgeProgress, viewMode);
    }
}
