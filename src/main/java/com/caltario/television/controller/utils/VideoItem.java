package com.caltario.television.controller.utils;

/**
 * One entry of a video list: a video ("yt_list") or an ad ("yt_ad"). An ad entry carries its ad
 * unit id in the video id and its load state ("" or "loaded") in the description.
 */
public class VideoItem {

    private String title, description, publishedAt, thumbnail, videoId, itemType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The description, under the name the list adapter uses.
     */
    public String getDetails() {
        return description;
    }

    public void setDetails(String details) {
        this.description = details;
    }

    /**
     * The publication time as the loader formatted it.
     */
    public String getDate() {
        return publishedAt;
    }

    public void setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
    }

    public String getImageUrl() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * The video id, which holds the ad unit id on an ad entry.
     */
    public String getAdUnitId() {
        return videoId;
    }

    public String getType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }
}
