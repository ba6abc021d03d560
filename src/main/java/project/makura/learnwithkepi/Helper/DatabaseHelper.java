/*
 * ORMLite open helper for the app's SQLite file: on the first open onCreate makes the post and
 * post_bookmark tables from the Post and Post_Bookmark classes. Callers reach the rows through the
 * two lazily made DAOs, whose methods throw unchecked exceptions instead of SQLException.
 */
package project.makura.learnwithkepi.Helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import project.makura.learnwithkepi.activity.Post;
import project.makura.learnwithkepi.activity.Post_Bookmark;

/**
 * Opens the app's database, with the tables post (stored category posts) and post_bookmark.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "learnwithkepi.db";
    /**
     * Raising this makes onUpgrade run on the next open, which drops both tables, so stored posts
     * and bookmarks are lost.
     */
    private static final int DATABASE_VERSION = 1;

    private RuntimeExceptionDao<Post, Integer> postRuntimeDao = null;
    private RuntimeExceptionDao<Post_Bookmark, Integer> post_BookmarkRuntimeDao = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Post.class);
            TableUtils.createTable(connectionSource, Post_Bookmark.class);
        } catch (SQLException e) {
            // onCreate cannot declare the checked SQLException, so a failed create surfaces as a
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag ignores errors, so a table that is already missing does not stop the
            // upgrade.
            TableUtils.dropTable(connectionSource, Post.class, true);
            TableUtils.dropTable(connectionSource, Post_Bookmark.class, true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        // Builds both tables again, now empty.
        onCreate(database, connectionSource);
    }

    /**
     * The first call makes the DAO, and later calls on this helper return that same one.
     */
    public RuntimeExceptionDao<Post, Integer> getPostRuntimeDao() {
        if (postRuntimeDao == null) {
            postRuntimeDao = getRuntimeExceptionDao(Post.class);
        }
        return postRuntimeDao;
    }

    public RuntimeExceptionDao<Post_Bookmark, Integer> getPost_BookmarkRuntimeDao() {
        if (post_BookmarkRuntimeDao == null) {
            post_BookmarkRuntimeDao = getRuntimeExceptionDao(Post_Bookmark.class);
        }
        return post_BookmarkRuntimeDao;
    }
}
