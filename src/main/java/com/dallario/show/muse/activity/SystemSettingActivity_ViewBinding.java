/*
 * Connects the settings activity's annotated view fields to views in the inflated layout by
 * resource id, and routes clicks on the feedback row to the activity's onClick through a
 * debouncing listener. ButterKnife.bind in the activity's onCreate returns this object as the
 * Unbinder. unbind reverses every assignment and detaches the one listener.
 */
package com.dallario.show.muse.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dallario.show.muse.R;

public class SystemSettingActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; that null also marks the binding as already cleared.
     */
    private SystemSettingActivity target;

    /**
     * Kept only so unbind can detach the click listener from the same view.
     */
    private View feedbackView;

    public SystemSettingActivity_ViewBinding(final SystemSettingActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws when the id is missing from the layout or the view has
        // another type; the quoted text names the field in that error.
        target.termsPrivacyPolicy = Utils.findRequiredViewAsType(source, R.id.terms_privacy_policy, "field 'termsPrivacyPolicy'", RelativeLayout.class);
        target.termsCondition = Utils.findRequiredViewAsType(source, R.id.terms_condition, "field 'termsCondition'", RelativeLayout.class);
        // The feedback row is both a field and a click source, so it is found first and cast
        // afterwards; the description names both uses for error messages.
        view = Utils.findRequiredView(source, R.id.system_setting_feedback, "field 'systemSettingFeedback' and method 'onClick'");
        target.systemSettingFeedback = Utils.castView(view, R.id.system_setting_feedback, "field 'systemSettingFeedback'", RelativeLayout.class);
        feedbackView = view;
        // DebouncingOnClickListener turns repeated taps that arrive before the main thread runs
        // its next posted task into a single doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick();
            }
        });
        // None of the remaining views get listeners here; the activity attaches their click and
        // check handlers in initViews.
        target.systemSettingRattingTv = Utils.findRequiredViewAsType(source, R.id.system_setting_ratting_tv, "field 'systemSettingRattingTv'", TextView.class);
        target.termsConditionTv = Utils.findRequiredViewAsType(source, R.id.terms_condition_tv, "field 'termsConditionTv'", TextView.class);
        target.systemSettingVersion = Utils.findRequiredViewAsType(source, R.id.system_setting_version, "field 'systemSettingVersion'", RelativeLayout.class);
        target.systemAutoPlay = Utils.findRequiredViewAsType(source, R.id.system_auto_play, "field 'systemAutoPlay'", RelativeLayout.class);
        target.systemChangeLanguage = Utils.findRequiredViewAsType(source, R.id.system_change_language, "field 'systemChangeLanguage'", RelativeLayout.class);
        target.systemChangeLanguageTv = Utils.findRequiredViewAsType(source, R.id.system_change_language_tv, "field 'systemChangeLanguageTv'", TextView.class);
        target.mSystemSettingBackIv = Utils.findRequiredViewAsType(source, R.id.system_setting_back_iv, "field 'mSystemSettingBackIv'", TextView.class);
        target.subtitleCheckBox = Utils.findRequiredViewAsType(source, R.id.system_setting_subtitle_cb, "field 'subtitleCheckBox'", CheckBox.class);
        target.autoPlayCheckBox = Utils.findRequiredViewAsType(source, R.id.system_setting_auto_play_cb, "field 'autoPlayCheckBox'", CheckBox.class);
        target.mSystemSettingSubtitle = Utils.findRequiredViewAsType(source, R.id.system_setting_subtitle, "field 'mSystemSettingSubtitle'", RelativeLayout.class);
        target.mSystemSettingCacheTv = Utils.findRequiredViewAsType(source, R.id.system_setting_cache_tv, "field 'mSystemSettingCacheTv'", TextView.class);
        target.mSystemSettingCache = Utils.findRequiredViewAsType(source, R.id.system_setting_cache, "field 'mSystemSettingCache'", RelativeLayout.class);
        target.mSystemSettingVersionTv = Utils.findRequiredViewAsType(source, R.id.system_setting_version_tv, "field 'mSystemSettingVersionTv'", TextView.class);
        target.mSystemSettingExit = Utils.findRequiredViewAsType(source, R.id.system_setting_exit, "field 'mSystemSettingExit'", Button.class);
        target.mSystemSettingInvite = Utils.findRequiredViewAsType(source, R.id.system_setting_invite, "field 'mSystemSettingInvite'", RelativeLayout.class);
        target.beATeacher = Utils.findRequiredViewAsType(source, R.id.system_be_teacher, "field 'beATeacher'", TextView.class);
        target.systemSettingRatting = Utils.findRequiredViewAsType(source, R.id.system_setting_ratting, "field 'systemSettingRatting'", RelativeLayout.class);
    }

    /**
     * A second call throws IllegalStateException because target was set to null on the first call.
     */
    @Override
    public void unbind() {
        SystemSettingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Setting each field to null stops the activity from holding on to views after it is
        // destroyed.
        target.termsPrivacyPolicy = null;
        target.termsCondition = null;
        target.systemSettingFeedback = null;
        target.systemSettingRattingTv = null;
        target.termsConditionTv = null;
        target.systemSettingVersion = null;
        target.systemAutoPlay = null;
        target.systemChangeLanguage = null;
        target.systemChangeLanguageTv = null;
        target.mSystemSettingBackIv = null;
        target.subtitleCheckBox = null;
        target.autoPlayCheckBox = null;
        target.mSystemSettingSubtitle = null;
        target.mSystemSettingCacheTv = null;
        target.mSystemSettingCache = null;
        target.mSystemSettingVersionTv = null;
        target.mSystemSettingExit = null;
        target.mSystemSettingInvite = null;
        target.beATeacher = null;
        target.systemSettingRatting = null;

        // Removing the listener breaks the link from the view back to the activity held by the
        // anonymous listener.
        feedbackView.setOnClickListener(null);
        feedbackView = null;
    }
}
