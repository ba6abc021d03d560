/*
 * Robolectric test of the bookmark list. It writes two bookmarks straight into the database
 * through DatabaseHelper, opens BookmarkActivity, and checks four things: a tap opens
 * DetailActivity, a swiped-open row ignores taps, the delete button removes the row from both the
 * list and the table, and a refresh shows its toast.
 */
package project.makura.learnwithkepi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import project.makura.learnwithkepi.Helper.DatabaseHelper;
import project.makura.learnwithkepi.activity.BookmarkActivity;
import project.makura.learnwithkepi.activity.DetailActivity;
import project.makura.learnwithkepi.activity.Post_Bookmark;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {
    @Before
    public void setUp() throws Exception {
        Device.freshApp();
    }

    /**
     * Fakes one leftward drag across the row: down 10 px from the right edge, moves to 60 and then
     * 200 px in, then up, with each event 10 ms after the last and 190 px of travel in all.
     */
    private static void swipeLeft(View row) {
        long down = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f;
        float[] xs = {row.getWidth() - 10, row.getWidth() - 60, row.getWidth() - 200};
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, xs[1], y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, xs[2], y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, xs[2], y, 0));
    }

    @Test
    public void listsOpensAndDeletesBookmarks() throws Exception {
        RuntimeExceptionDao<Post_Bookmark, Integer> bookmarks = OpenHelperManager
                .getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class).getPost_BookmarkRuntimeDao();
        bookmarks.create(new Post_Bookmark("2 days ago", "<p>First.</p>", "First saved", "1", null, "First.", "http://posts.example/1", "0"));
        bookmarks.create(new Post_Bookmark("1 day ago", "<p>Second.</p>", "Second saved", "2", null, "Second.", "http://posts.example/2", "5"));

        // setup() takes the activity through create, start and resume, so the list is built from
        // the two stored rows.
        BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        Device.settle(100);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        assertEquals(2, list.getChildCount());
        // The bookmark created first is the first row.
        assertEquals("First saved", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());

        SwipeLayout first = (SwipeLayout) list.getChildAt(0).findViewById(R.id.swipe);
        // A click on a closed row opens the post, passing its title as "name" and its id as "pid".
        first.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("First saved", opened.getStringExtra("name"));
        assertEquals("1", opened.getStringExtra("pid"));

        // Once the row is swiped open, a click on it no longer opens the post.
        swipeLeft(first);
        assertEquals(SwipeLayout.Status.Open, first.getOpenStatus());
        first.performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        Device.settle(500);
        // The delete is checked in three places: the adapter, the whole table, and the table by
        // postId. After it, the second bookmark has moved up to the first row.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, bookmarks.queryForAll().size());
        assertEquals(0, bookmarks.queryForEq("postId", "1").size());
        assertEquals("Second saved", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());

        ((SwipeRefreshLayout.OnRefreshListener) activity).onRefresh();
        assertEquals("Updated data", ShadowToast.getTextOfLatestToast());
    }
}
