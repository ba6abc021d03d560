/*
 * An ORMLite-mapped bookmark row with the same columns as a post except the category id. The
 * database assigns id on insert, and the other fields come from the constructor.
 */
package project.makura.learnwithkepi.activity;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class Post_Bookmark {
    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField
    String dateAdded, description,title;

    @DatabaseField
    Date dateAddedLocal;



    @DatabaseField
    String postId, thumbnailUrl,content,selfUrl,commentCount;

    /**
     * ORMLite needs this no-argument constructor to create instances when it reads rows back from
     * the table.
     */
    public Post_Bookmark(){

    }



    /**
     * dateAddedLocal records the device time when the bookmark object is built; the caller's
     * dateAdded string is stored unchanged beside it. contentUrl is stored in content.
     */
    public Post_Bookmark(String dateAdded, String description, String title,  String postId, String thumbnailUrl, String contentUrl,String selfUrl, String commentCount) {
        this.dateAdded = dateAdded;
        this.description = description;
        this.title=title;
        this.dateAddedLocal=new Date(System.currentTimeMillis());


        this.postId=postId;
        this.thumbnailUrl=thumbnailUrl;
        this.content=contentUrl;
        this.selfUrl=selfUrl;
        this.commentCount=commentCount;
    }

    @Override
    public String toString() {
        return "Post{" + "id=" + id + ", title='" + title + '\'' + ", description='"
                + description + '\'' + ", dateAdded='" + dateAdded + '\'' + ", dateAddedLocal="
                + dateAddedLocal + ", postId='" + postId + '\''
                + ", thumbnailUrl='" + thumbnailUrl + '\'' + ", content='" + content + '\'' + ", selfUrl='"
                + selfUrl + '\'' + ", commentCount='" + commentCount + '\'' + '}';
    }
}
