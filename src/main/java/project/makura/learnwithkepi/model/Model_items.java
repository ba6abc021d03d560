/*
 * A plain holder for one post's fields as strings: whatever code parses or loads posts fills it
 * through the setters, and the screens that show posts read the values back.
 */
package project.makura.learnwithkepi.model;

/**
 * One post as the lists and the reader show it.
 */
public class Model_items {
    /**
     * Every field stays null until its setter runs.
     */
    private String id, title, selfURL, comment, content, contentDetail, published_date, thumbnailUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSelfURL() {
        return selfURL;
    }

    public void setSelfURL(String selfURL) {
        this.selfURL = selfURL;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * The short text shown in a list row.
     */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The whole post, shown by DetailActivity.
     */
    public String getContentDetail() {
        return contentDetail;
    }

    public void setContentDetail(String contentDetail) {
        this.contentDetail = contentDetail;
    }

    /**
     * Holds the text shown as the date, which the tab parsers set either to a relative label such
     * as "3 days ago" or to the raw date.
     */
    public String getPublished_date() {
        return published_date;
    }

    public void setPublished_date(String published_date) {
        this.published_date = published_date;
    }

    /**
     * An empty string, not null, when a parsed post had no full-size thumbnail.
     */
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
