package com.caltario.television.controller.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a playlist list: a playlist ("yt_list") or an ad ("yt_ad"). An ad entry carries its
 * ad unit id in the playlist id and its load state ("" or "loaded") in the description. Parcelable,
 * so it can travel in an Intent extra.
 */
public class PlaylistItem implements Parcelable {

    private String title, description, publishedAt, thumbnail, playlistId, itemCount, channelId,
            channelTitle, itemType;

    public PlaylistItem() {
    }

    protected PlaylistItem(Parcel in) {
        title = in.readString();
        description = in.readString();
        publishedAt = in.readString();
        thumbnail = in.readString();
        playlistId = in.readString();
        itemCount = in.readString();
        channelId = in.readString();
        channelTitle = in.readString();
        itemType = in.readString();
    }

    public static final Creator<PlaylistItem> CREATOR = new Creator<PlaylistItem>() {
        @Override
        public PlaylistItem createFromParcel(Parcel in) {
            return new PlaylistItem(in);
        }

        @Override
        public PlaylistItem[] newArray(int size) {
            return new PlaylistItem[size];
        }
    };

    /**
     * Writes the fields in the order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(publishedAt);
        dest.writeString(thumbnail);
        dest.writeString(playlistId);
        dest.writeString(itemCount);
        dest.writeString(channelId);
        dest.writeString(channelTitle);
        dest.writeString(itemType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The description, under the name the adapters use.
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

    public String getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    /**
     * The playlist id, which holds the ad unit id on an ad entry.
     */
    public String getAdUnitId() {
        return playlistId;
    }

    /**
     * The number of videos, as text.
     */
    public String getTotalVideos() {
        return itemCount;
    }

    public void setItemCount(String itemCount) {
        this.itemCount = itemCount;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public String getType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }
}
