/*
 * Gson maps the sync answer onto nested classes whose field names must match the server keys
 * exactly, including menu_extra_link and the underscored settings names. Top-level flags and
 * counters sit beside the account, settings and extra link objects, and three lists carry
 * categories, popups and badges. Anything absent reads as null, 0 or false, so a caller cannot
 * tell a missing count from a real zero.
 */
package com.dallario.show.muse.bean;

import java.util.List;

/**
 * The user sync answer read with Gson: account, settings, the extra menu link, side-menu
 * categories, and the popups and badges to show. Keys with underscores are the server's own
 * names. The two settings flags are 0 or 1.
 */
public class SyncBean {

    private AccountBean account;
    private SettingsBean settings;
    /**
     * Named with underscores because Gson matches the field name to the key; renaming it in Java
     * style would leave it null.
     */
    private MenuExtraLinkBean menu_extra_link;
    private boolean pointsSubsystemEnabled;
    private boolean guestAsUser;
    /**
     * A plain count; 0 both when there are none and when the key is missing.
     */
    private int messagesTotal;
    private List<CategoriesBean> categories;
    /**
     * A list even though the key is singular; each entry is one popup and the list may be null.
     */
    private List<PopupBean> popup;
    private List<BadgesBean> badges;

    public AccountBean getAccount() {
        return account;
    }

    public SettingsBean getSettings() {
        return settings;
    }

    public MenuExtraLinkBean getMenu_extra_link() {
        return menu_extra_link;
    }

    public boolean isPointsSubsystemEnabled() {
        return pointsSubsystemEnabled;
    }

    public boolean isGuestAsUser() {
        return guestAsUser;
    }

    public int getMessagesTotal() {
        return messagesTotal;
    }

    public List<CategoriesBean> getCategories() {
        return categories;
    }

    public List<PopupBean> getPopup() {
        return popup;
    }

    public List<BadgesBean> getBadges() {
        return badges;
    }

    /**
     * credit is kept as text, so a number or a string from the server both read.
     */
    public static class AccountBean {
        private String name;
        private String avatar;
        private boolean guest;
        private boolean premium;
        /**
         * premiumTime and the point fields are ints, so absent keys read as 0 and a value past the
         * int range makes Gson fail the whole parse.
         */
        private int premiumTime;
        private int points;
        private int pointsLevel;
        private int pointsLevelTotal;
        private String currency;
        private String credit;

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public boolean isGuest() {
            return guest;
        }

        public boolean isPremium() {
            return premium;
        }

        public int getPremiumTime() {
            return premiumTime;
        }

        public int getPoints() {
            return points;
        }

        public int getPointsLevel() {
            return pointsLevel;
        }

        public int getPointsLevelTotal() {
            return pointsLevelTotal;
        }

        public String getCurrency() {
            return currency;
        }

        public String getCredit() {
            return credit;
        }
    }

    public static class SettingsBean {
        /**
         * Compare with 1 to test a setting; a missing settings key leaves both at 0.
         */
        private int video_subtitles_on;
        private int auto_play_on_wifi;
        /**
         * Language code text as sent; nothing here checks it.
         */
        private String interface_language;

        public int getVideo_subtitles_on() {
            return video_subtitles_on;
        }

        public int getAuto_play_on_wifi() {
            return auto_play_on_wifi;
        }

        public String getInterface_language() {
            return interface_language;
        }
    }

    public static class MenuExtraLinkBean {
        private String url;
        private String title;

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class CategoriesBean {
        private int id;
        private String title;
        private String iconImg;
        private int totalNew;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getIconImg() {
            return iconImg;
        }

        public int getTotalNew() {
            return totalNew;
        }
    }

    /**
     * contentType is "text", "url" or "html"; content is the text, the page url or the html.
     */
    public static class PopupBean {
        private String contentType;
        /**
         * How content is used depends on contentType; this class stores both as given and does not
         * check the type against the three values.
         */
        private String content;

        public String getContentType() {
            return contentType;
        }

        public String getContent() {
            return content;
        }
    }

    public static class BadgesBean {
        private String img;
        /**
         * An int from the server; this class fixes no range for it.
         */
        private int progress;
        private String progressDescription;
        private String progressPopupBtnTitle;
        private String gotoUrl;
        private String gotoUrlTitle;
        /**
         * teacherId and courseId are ints, so an absent key reads as 0 rather than null.
         */
        private int teacherId;
        private int courseId;

        public String getImg() {
            return img;
        }

        public int getProgress() {
            return progress;
        }

        public String getProgressDescription() {
            return progressDescription;
        }

        public String getProgressPopupBtnTitle() {
            return progressPopupBtnTitle;
        }

        public String getGotoUrl() {
            return gotoUrl;
        }

        public String getGotoUrlTitle() {
            return gotoUrlTitle;
        }

        public int getTeacherId() {
            return teacherId;
        }

        public int getCourseId() {
            return courseId;
        }
    }
}
