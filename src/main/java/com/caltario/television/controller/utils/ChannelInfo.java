package com.caltario.television.controller.utils;

/**
 * One video channel of the channel list.
 */
public class ChannelInfo {

    private String titleEn, titleBn, id, imageUrl, updatedAt;

    public ChannelInfo(String titleEn, String titleBn, String id, String imageUrl, String updatedAt) {
        this.titleEn = titleEn;
        this.titleBn = titleBn;
        this.id = id;
        this.imageUrl = imageUrl;
        this.updatedAt = updatedAt;
    }

    /**
     * The Bangla title, shown to the user.
     */
    public String getTitle() {
        return titleBn;
    }

    /**
     * The English title, which the video requests send as the channel name.
     */
    public String getKey() {
        return titleEn;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
