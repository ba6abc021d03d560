/*
 * An ORMLite-mapped row for a fetched post that is filed under a category id. Each annotated field
 * becomes a column, and id is assigned by the database on insert rather than by the constructors.
 */
package project.makura.learnwithkepi.activity;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class Post {
    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField
    String dateAdded, description,title;

    @DatabaseField
    Date dateAddedLocal;

    @DatabaseField
    int cat_id;

    @DatabaseField
    String postId, thumbnailUrl,content,selfUrl,commentCount;

    /**
     * ORMLite builds objects through this no-argument constructor when it reads rows, then fills
     * the fields from the columns.
     */
    public Post(){

    }



    /**
     * dateAddedLocal is stamped with the device clock at construction, separate from the dateAdded
     * string supplied by the caller. The contentUrl argument is stored in the content column.
     */
    public Post(String dateAdded, String description, String title,  int cat_id, String postId, String thumbnailUrl, String contentUrl,String selfUrl, String commentCount) {
        this.dateAdded = dateAdded;
        this.description = description;
        this.title=title;
        this.dateAddedLocal=new Date(System.currentTimeMillis());
        this.cat_id = cat_id;

        this.postId=postId;
        this.thumbnailUrl=thumbnailUrl;
        this.content=contentUrl;
        this.selfUrl=selfUrl;
        this.commentCount=commentCount;
    }

    /**
     * Prints every column, the generated id included, which stays 0 until the row has been
     * inserted.
     */
    @Override
    public String toString() {
        return "Post{" + "id=" + id + ", title='" + title + '\'' + ", description='"
                + description + '\'' + ", dateAdded='" + dateAdded + '\'' + ", dateAddedLocal="
                + dateAddedLocal + ", cat_id=" + cat_id + ", postId='" + postId + '\''
                + ", thumbnailUrl='" + thumbnailUrl + '\'' + ", content='" + content + '\'' + ", selfUrl='"
                + selfUrl + '\'' + ", commentCount='" + commentCount + '\'' + '}';
    }
}
