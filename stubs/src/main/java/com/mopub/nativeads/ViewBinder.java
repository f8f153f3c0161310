/*
 * Stand-in for the MoPub SDK, old API (com.mopub; the served 5.x differs), plain: which views of an ad row layout take the ad's parts.
 */
package com.mopub.nativeads;

/**
 * Immutable view ids filled from its Builder, unset ones staying 0; this stub takes only five ids,
 * without MoPub's callToActionId and extras.
 */
public class ViewBinder {

    public final int layoutId;
    public final int titleId;
    public final int textId;
    public final int mainImageId;
    public final int iconImageId;

    private ViewBinder(Builder builder) {
        this.layoutId = builder.layoutId;
        this.titleId = builder.titleId;
        this.textId = builder.textId;
        this.mainImageId = builder.mainImageId;
        this.iconImageId = builder.iconImageId;
    }

    public static final class Builder {

        private final int layoutId;
        private int titleId;
        private int textId;
        private int mainImageId;
        private int iconImageId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder titleId(int titleId) {
            this.titleId = titleId;
            return this;
        }

        public Builder textId(int textId) {
            this.textId = textId;
            return this;
        }

        public Builder mainImageId(int mainImageId) {
            this.mainImageId = mainImageId;
            return this;
        }

        public Builder iconImageId(int iconImageId) {
            this.iconImageId = iconImageId;
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}
