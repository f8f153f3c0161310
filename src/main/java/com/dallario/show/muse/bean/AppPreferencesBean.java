/*
 * Holds app-wide settings parsed from JSON with Gson: shop links, guest flags, video download
 * settings, a web page option, a host, system message texts and a list of version update notices.
 * Nested VideoDownloadsBean, WebBean, SystemMessagesBean and VersionUpdateBean objects are each
 * filled from the matching JSON object. Under Gson's default naming, a field without
 * @SerializedName is matched by its own name, so renaming it stops it being read. When a key is
 * missing from the JSON, booleans stay false, limit stays 0 and object fields stay null.
 */
package com.dallario.show.muse.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppPreferencesBean {

    /**
     * The field keeps the snake_case of its JSON key, as do shop_url, guest_allowed,
     * system_messages and version_update.
     */
    private String shop_banner_url;
    private String shop_url;
    private boolean guestAsUser;
    private VideoDownloadsBean videoDownloads;
    private WebBean web;
    private String host;
    private boolean guest_allowed;
    private boolean atAs;
    private SystemMessagesBean system_messages;
    /**
     * This is null when the JSON lacks the key and may also be empty, so code reading its entries
     * must allow for both.
     */
    private List<VersionUpdateBean> version_update;

    public String getShop_banner_url() {
        return shop_banner_url;
    }

    public void setShop_banner_url(String shop_banner_url) {
        this.shop_banner_url = shop_banner_url;
    }

    public String getShop_url() {
        return shop_url;
    }

    public void setShop_url(String shop_url) {
        this.shop_url = shop_url;
    }

    public boolean isGuestAsUser() {
        return guestAsUser;
    }

    public void setGuestAsUser(boolean guestAsUser) {
        this.guestAsUser = guestAsUser;
    }

    public VideoDownloadsBean getVideoDownloads() {
        return videoDownloads;
    }

    public void setVideoDownloads(VideoDownloadsBean videoDownloads) {
        this.videoDownloads = videoDownloads;
    }

    public WebBean getWeb() {
        return web;
    }

    public void setWeb(WebBean web) {
        this.web = web;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public boolean isGuest_allowed() {
        return guest_allowed;
    }

    public void setGuest_allowed(boolean guest_allowed) {
        this.guest_allowed = guest_allowed;
    }

    public boolean isAtAs() {
        return atAs;
    }

    public void setAtAs(boolean atAs) {
        this.atAs = atAs;
    }

    public SystemMessagesBean getSystem_messages() {
        return system_messages;
    }

    public void setSystem_messages(SystemMessagesBean system_messages) {
        this.system_messages = system_messages;
    }

    public List<VersionUpdateBean> getVersion_update() {
        return version_update;
    }

    public void setVersion_update(List<VersionUpdateBean> version_update) {
        this.version_update = version_update;
    }

    public static class VideoDownloadsBean {
        /**
         * The annotation repeats the field name, so it pins the JSON key even if the field is
         * renamed.
         */
        @SerializedName("enable")
        private boolean enable;
        @SerializedName("limit")
        private int limit;

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public int getLimit() {
            return limit;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }
    }

    public static class WebBean {
        private boolean show_page_title;

        public boolean isShow_page_title() {
            return show_page_title;
        }

        public void setShow_page_title(boolean show_page_title) {
            this.show_page_title = show_page_title;
        }
    }

    public static class SystemMessagesBean {
        /**
         * JSON keys made only of digits can't be Java identifiers, so these annotations map them
         * onto named fields.
         */
        @SerializedName("40301")
        private String value40301;
        @SerializedName("40302")
        private String value40302;
        private String shop_banner_title;

        public String getValue40301() {
            return value40301;
        }

        public void setValue40301(String value40301) {
            this.value40301 = value40301;
        }

        public String getValue40302() {
            return value40302;
        }

        public void setValue40302(String value40302) {
            this.value40302 = value40302;
        }

        public String getShop_banner_title() {
            return shop_banner_title;
        }

        public void setShop_banner_title(String shop_banner_title) {
            this.shop_banner_title = shop_banner_title;
        }
    }

    public static class VersionUpdateBean {
        private String message;
        /**
         * Gson fills this from the key isMandatory, and the getter adds a second "Is" to keep the
         * bean pattern for a name that already starts with it.
         */
        private boolean isMandatory;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public boolean isIsMandatory() {
            return isMandatory;
        }

        public void setIsMandatory(boolean isMandatory) {
            this.isMandatory = isMandatory;
        }
    }
}
