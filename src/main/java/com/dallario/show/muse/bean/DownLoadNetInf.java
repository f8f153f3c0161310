package com.dallario.show.muse.bean;

/**
 * One downloaded lesson as kept in the local database: lesson id, video url, title, thumbnail and
 * video type.
 */
public class DownLoadNetInf {
    private String id;
    private String url;
    private String title;
    private String thumb;
    private String videoType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }
}
