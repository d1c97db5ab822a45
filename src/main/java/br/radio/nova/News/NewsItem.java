/*
 * An immutable value that carries one news item's strings to the screens that show it. It is
 * Serializable, so an ArrayList of items travels whole as the "data" extra that NewsItemActivity
 * reads.
 */
package br.radio.nova.News;

import java.io.Serializable;

/**
 * A news item. urls holds the comma-separated online_id values of its link buttons; comments is
 * the id of its comment thread.
 */
public class NewsItem implements Serializable {

    private final String title;
    private final String link;
    /**
     * Test items use "c-" + title here, and the comments button passes this value to
     * CommentsActivity as item_id.
     */
    private final String comments;
    /**
     * Held as given: the test date "12/05\r\n2026" shows on the page as "12/052026", so line
     * breaks are dropped only when it is displayed.
     */
    private final String cdate;
    private final String ctime;
    private final String image;
    private final String shortDescription;
    private final String description;
    private final String contentEncoded;
    /**
     * For example, "1,2" shows only the AppService.urlsList entries whose online_id is 1 or 2.
     */
    private final String urls;

    public NewsItem(String title, String link, String comments, String cdate, String ctime, String image,
                    String shortDescription, String description, String contentEncoded, String urls) {
        this.title = title;
        this.link = link;
        this.comments = comments;
        this.cdate = cdate;
        this.ctime = ctime;
        this.image = image;
        this.shortDescription = shortDescription;
        this.description = description;
        this.contentEncoded = contentEncoded;
        this.urls = urls;
    }

    public String getTitle() { return title; }
    public String getLink() { return link; }
    public String getComments() { return comments; }
    public String getCdate() { return cdate; }
    public String getCtime() { return ctime; }
    public String getImage() { return image; }
    public String getShortDescription() { return shortDescription; }
    public String getDescription() { return description; }
    public String getContentEncoded() { return contentEncoded; }
    public String getUrls() { return urls; }
}
