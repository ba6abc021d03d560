/*
 * Checks the seven category tab fragments, opened through CategoryTabsTest.openTab and timed with
 * the Device helpers. Two tests feed each fragment pages built here through its public
 * DatabaseWork and parseJSONResponse methods, so they see exactly what the parser makes of known
 * dates and thumbnails. The other tests let the tabs fetch and store posts, then compare what the
 * list shows with the post table counted by cat_id.
 */
package project.makura.learnwithkepi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import project.makura.learnwithkepi.activity.Post;
import project.makura.learnwithkepi.model.Model_items;

/**
 * The rules the category tabs rest on: relative dates, which posts are stored, and the offline
 * path.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryRulesTest {
    /**
     * Durations in milliseconds, used to build post dates a chosen age before now.
     */
    private static final long SECOND = 1000, MINUTE = 60 * SECOND, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
    /** Each tab's cat_id, in the pager's order. */
    private static final int[] CATEGORIES = {14, 25, 15, 3, 6, 4, 27};

    @Before
    public void setUp() throws Exception {
        Device.freshApp();
    }

    /**
     * Formats now minus ageMillis in the device's time zone, in the same yyyy-MM-dd HH:mm:ss
     * layout the stored posts use; date(2 * HOUR) gives the time two hours ago.
     */
    private static String date(long ageMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - ageMillis));
    }

    /**
     * Builds a response shaped like {"posts":[...]} with one post per date in the given order, ids
     * "900", "901" and so on, comment_count "0", and one paragraph of content.
     */
    private static JSONObject page(String... dates) throws Exception {
        JSONArray posts = new JSONArray();
        for (int i = 0; i < dates.length; i++) {
            posts.put(new JSONObject().put("id", "90" + i).put("title", "Post " + i).put("url", "http://posts.example/p" + i)
                    .put("comment_count", "0").put("content", "<p>Text " + i + "</p>").put("date", dates[i]));
        }
        return new JSONObject().put("posts", posts);
    }

    /**
     * The methods are found by name at run time, so every tab fragment needs a public
     * DatabaseWork() and a public parseJSONResponse(JSONObject) that returns the items; renaming
     * either one fails here, not at compile time.
     */
    @SuppressWarnings("unchecked")
    private static List<Model_items> parse(Fragment fragment, JSONObject page) throws Exception {
        fragment.getClass().getMethod("DatabaseWork").invoke(fragment);
        return (List<Model_items>) fragment.getClass().getMethod("parseJSONResponse", JSONObject.class).invoke(fragment, page);
    }

    @Test
    public void everyTabLabelsAPostByItsAge() throws Exception {
        Device.offline();
        for (int tab = 0; tab < 7; tab++) {
            Fragment fragment = CategoryTabsTest.openTab(tab);
            String old = date(45 * DAY);
            // Each age tests a label boundary: 36 hours rounds down to "1 day ago", 2 hours 1
            // minute to "2 hours ago", 90 minutes to "1 hour ago" and 90 seconds to "1 minute
            // ago". A post 45 days old keeps its raw date string.
            String[] labels = {"3 days ago", "1 day ago", "2 hours ago", "1 hour ago", "1 minute ago", "([5-9]|[12][0-9]) seconds ago", old};
            List<Model_items> items = parse(fragment, page(date(3 * DAY), date(36 * HOUR), date(2 * HOUR + MINUTE),
                    date(90 * MINUTE), date(90 * SECOND), date(5 * SECOND), old));
            assertEquals(labels.length, items.size());
            for (int i = 0; i < labels.length; i++) {
                // Each label is a pattern: the seconds label counts on while the test runs, so it is a range.
                String label = items.get(i).getPublished_date();
                assertTrue("tab " + tab + " post " + i + ": " + label, label.matches(labels[i]));
            }
        }
    }

    @Test
    public void refreshStartsAgainFromTheFirstPageAndPagingStoresOnlyOlderPosts() throws Exception {
        Fragment lokSewa = CategoryTabsTest.openTab(0);
        final RecyclerView list = CategoryTabsTest.list(lokSewa);
        // The first page puts 10 posts in the list and the same 10 in the table under cat_id 14,
        // tab 0's category.
        assertTrue(Device.waitUntil(() -> list.getAdapter().getItemCount() == 10));
        assertEquals(10, CategoryTabsTest.posts().queryForEq("cat_id", 14).size());

        // Scrolling far past the end shows the last row, so EndlessRecyclerOnScrollListener asks
        // for page 2, which adds two posts.
        list.scrollBy(0, 100000);
        assertTrue(Device.waitUntil(() -> list.getAdapter().getItemCount() == 12));
        assertEquals(12, CategoryTabsTest.posts().queryForEq("cat_id", 14).size());

        ((SwipeRefreshLayout.OnRefreshListener) lokSewa).onRefresh();
        assertTrue(Device.waitUntil(() -> list.getAdapter().getItemCount() == 10 && list.getChildCount() > 0));
        // The table still has 12 rows after the first page is fetched again, so posts already
        // stored are not added twice.
        assertEquals(12, CategoryTabsTest.posts().queryForEq("cat_id", 14).size());

        // Back up a little and down to the end again: the second page loads once more.
        list.scrollBy(0, -300);
        // This works only because the adapter shrinking from 12 to 10 reset the listener to page
        // 1; otherwise loadedItemCount would stay 12, and a 10-row list, never above that, would
        // load nothing.
        list.scrollBy(0, 100000);
        assertTrue(Device.waitUntil(() -> list.getAdapter().getItemCount() == 12));
        assertEquals(12, CategoryTabsTest.posts().queryForEq("cat_id", 14).size());
    }

    /**
     * Each tab first stores one post a day old, then parses three newer ones: the first with a
     * full thumbnail URL, the second with an empty thumbnail_images object, and the third with
     * none at all.
     */
    @Test
    public void everyTabStoresEachNewerPostWithItsOwnThumbnail() throws Exception {
        Device.offline();
        for (int tab = 0; tab < 7; tab++) {
            Fragment fragment = CategoryTabsTest.openTab(tab);
            parse(fragment, page(date(DAY)));
            // Newest first, as the sites list them: all three are newer than the stored post.
            JSONObject newer = page(date(2 * MINUTE), date(3 * MINUTE), date(4 * MINUTE));
            newer.getJSONArray("posts").getJSONObject(0).put("thumbnail_images",
                    new JSONObject().put("full", new JSONObject().put("url", "http://posts.example/thumb.png")));
            newer.getJSONArray("posts").getJSONObject(1).put("thumbnail_images", new JSONObject());
            List<Model_items> items = parse(fragment, newer);
            assertEquals("tab " + tab, "http://posts.example/thumb.png", items.get(1).getThumbnailUrl());
            // A missing thumbnail and an empty thumbnail_images object both come out as an empty
            // string.
            assertEquals("tab " + tab, "", items.get(2).getThumbnailUrl());

            // Ordered newest first by dateAdded, the rows must be the one thumbnail followed by
            // three empty strings, so no stored post takes another post's URL.
            List<String[]> stored = CategoryTabsTest.posts().queryRaw("select thumbnailUrl from post where cat_id=? order by dateAdded desc",
                    String.valueOf(CATEGORIES[tab])).getResults();
            assertEquals("tab " + tab, List.of("http://posts.example/thumb.png", "", "", ""),
                    stored.stream().map(row -> row[0]).collect(Collectors.toList()));
        }
    }

    @Test
    public void aFailedRequestShowsTheStoredPosts() throws Exception {
        // Each tab gets an old post stored under its cat_id, then loads online until its list has
        // rows.
        for (int tab = 0; tab < 7; tab++) {
            CategoryTabsTest.posts().create(new Post("2020-01-01 10:00:00", "Old text", "Old post", CATEGORIES[tab], "1", null, "Old", "http://posts.example/1", "0"));
            Fragment fragment = CategoryTabsTest.openTab(tab);
            final RecyclerView list = CategoryTabsTest.list(fragment);
            assertTrue(Device.waitUntil(() -> list.getAdapter().getItemCount() > 0));
            int stored = CategoryTabsTest.posts().queryForEq("cat_id", CATEGORIES[tab]).size();
            // Checked first, so the later equality can only come from a list filled from the
            // table.
            assertTrue(stored > list.getAdapter().getItemCount());

            // Pointing the public URL field at a missing path makes the refresh request fail.
            fragment.getClass().getField("URL").set(fragment, "http://posts.example/api/missing/?page=");
            ((SwipeRefreshLayout.OnRefreshListener) fragment).onRefresh();
            // After the failure, the list holds every post stored for the tab's category.
            assertTrue("tab " + tab, Device.waitUntil(() -> list.getAdapter().getItemCount() == stored));
        }
    }

    @Test
    public void offlineATabShowsItsOwnStoredPostsOrTheEmptyPageUntilItHasPosts() throws Exception {
        // Two posts for cat_id 14 and one for 25, so the offline tab must pick out its own.
        CategoryTabsTest.posts().create(new Post("2026-01-02 10:00:00", "Second text", "Second &#8211; post", 14, "2", null, "Second", "http://posts.example/2", "4"));
        CategoryTabsTest.posts().create(new Post("2026-01-03 10:00:00", "Third text", "Third post", 14, "3", null, "Third", "http://posts.example/3", "1"));
        CategoryTabsTest.posts().create(new Post("2026-01-04 10:00:00", "Bank text", "Bank post", 25, "4", null, "Bank", "http://studyportal.example/4", "0"));
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the connection can be restored later.
        NetworkInfo online = network.getActiveNetworkInfo();
        Device.offline();

        RecyclerView list = CategoryTabsTest.list(CategoryTabsTest.openTab(0));
        Device.settle(100);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText() + " / "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.date)).getText());
        }
        // Only tab 0's two posts are shown, newest date first, with the stored date text; the
        // &#8211; entity in the title is shown as a plain hyphen.
        assertEquals(List.of("Third post / 2026-01-03 10:00:00", "Second - post / 2026-01-02 10:00:00"), shown);

        Fragment teacher = CategoryTabsTest.openTab(2);
        TextView empty = (TextView) teacher.getView();
        // Tab 2, cat_id 15, has nothing stored, so its whole view is a single TextView.
        assertEquals("No posts in this category yet", empty.getText().toString());

        // Back online, the tab's next view fetches its posts, and the one after that lists them.
        shadowOf(network).setActiveNetworkInfo(online);
        ViewPager pager = (ViewPager) teacher.getActivity().findViewById(R.id.pager);
        // Each switch to tab 5 and back gives tab 2 a new view; 3 is the number of posts the fetch
        // stores for cat_id 15.
        pager.setCurrentItem(5, false);
        Device.settle(50);
        pager.setCurrentItem(2, false);
        assertTrue(Device.waitUntil(() -> CategoryTabsTest.posts().queryForEq("cat_id", 15).size() == 3));
        pager.setCurrentItem(5, false);
        Device.settle(50);
        pager.setCurrentItem(2, false);
        Device.settle(50);
        assertTrue(teacher.getView() instanceof SwipeRefreshLayout);
    }
}
