/*
 * Holds one entry built by the loaders, either an article or an ad slot marked by its kind. All
 * fields are set by the constructor, and only details can change afterwards.
 */
package app.news.presenter;

public class NewsItem {

    private String id, category, time, details, title, image, menuId, kind;

    /**
     * Arguments come in the order id, menuId, category, kind. The loaders set kind to
     * "header_news", "list_news", "ad_news" or "news", and for ad entries id holds an ad unit id.
     */
    public NewsItem(String id, String menuId, String category, String kind, String title, String details
            , String time, String largeImage, String image, String categoryImage) {
        this.id = id; this.menuId = menuId;
        this.category = category; this.kind = kind;
        this.title = title; this.details = details;
        this.time = time; this.image = image;
    }

    public String getMenuId() {
        return menuId;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getCategory() {
        return category;
    }

    public String getTime() {
        return time;
    }

    public String getDetails() {
        return details;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getKind() { return kind; }
}
