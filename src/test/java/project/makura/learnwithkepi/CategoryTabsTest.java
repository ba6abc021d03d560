/*
 * Runs one test per category tab. Each test opens MainActivity, moves the pager to the tab and
 * waits until the tab's list holds the expected first page. It then checks the first row's texts
 * and thumbnail, the posts saved in the database for that category, and the DetailActivity intent
 * the row starts when clicked. The parameter rows feed the constructor, and Device.freshApp in
 * setUp drops the request queue and database helper an earlier run left behind.
 */
package project.makura.learnwithkepi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import project.makura.learnwithkepi.Helper.DatabaseHelper;
import project.makura.learnwithkepi.activity.DetailActivity;
import project.makura.learnwithkepi.activity.Post;

/**
 * Each category tab, as MainActivity's pager shows it, against the stub sites.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class CategoryTabsTest {
    /**
     * Each row gives the name, pager position, category id, size of the first page, and the first
     * post's title, link and id; the name only labels the run through {0}.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> tabs() {
        return Arrays.asList(new Object[][]{
                {"Lok Sewa", 0, 14, 10, "Lok Sewa - how to prepare...", "http://posts.example/losewa-materials/1/", "101"},
                {"Bank", 1, 25, 3, "Bank lesson 1", "http://studyportal.example/ca-materials/1/", "113"},
                {"Teacher", 2, 15, 3, "Teacher lesson 1", "http://tutorsite.example/teacher-materials/1/", "116"},
                {"Gyan Bigyan", 3, 3, 3, "Gyan Bigyan lesson 1", "http://lessons-site.example/gyan-bigyan/1/", "119"},
                {"Article", 4, 6, 2, "Article lesson 1", "http://news-portal.example/articles/1/", "122"},
                {"News", 5, 4, 2, "News lesson 1", "http://lessons.example/news/1/", "124"},
                {"Online Test", 6, 27, 2, "Online Test lesson 1", "http://blog.example/online-test/1/", "126"},
        });
    }

    /**
     * Expected values for one tab, set once per run from a parameter row.
     */
    private final int tab, categoryId, firstPage;
    private final String firstTitle, firstUrl, firstId;

    public CategoryTabsTest(String name, int tab, int categoryId, int firstPage, String firstTitle, String firstUrl, String firstId) {
        this.tab = tab;
        this.categoryId = categoryId;
        this.firstPage = firstPage;
        this.firstTitle = firstTitle;
        this.firstUrl = firstUrl;
        this.firstId = firstId;
    }

    @Before
    public void setUp() throws Exception {
        Device.freshApp();
    }

    /** Opens MainActivity on this tab and returns the tab's fragment. */
    static Fragment openTab(int tab) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(tab);
        // Lets the pager attach the newly selected fragment before it is looked up.
        Device.settle(50);
        // FragmentPagerAdapter tags each fragment it adds as android:switcher:<pager
        // id>:<position>, so this finds the fragment for that position, or null if the pager has
        // not added it.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
    }

    static RecyclerView list(Fragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(R.id.list);
    }

    static RuntimeExceptionDao<Post, Integer> posts() {
        return OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class).getPostRuntimeDao();
    }

    @Test
    public void listsStoresAndOpensItsCategorysPosts() throws Exception {
        Fragment fragment = openTab(tab);
        final RecyclerView list = list(fragment);
        // Passes only once the adapter holds exactly the first page and at least one row is laid
        // out; for the Bank row that means exactly 3 items.
        assertTrue(Device.waitUntil(() -> list.getAdapter().getItemCount() == firstPage && list.getChildCount() > 0));

        View row = list.getChildAt(0);
        assertEquals(firstTitle, ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.description)).getText().toString().contains("lesson 1: this post explains"));
        assertEquals("0", ((TextView) row.findViewById(R.id.categoryTitle)).getText().toString());
        final NetworkImageView thumbnail = (NetworkImageView) row.findViewById(R.id.image);
        assertTrue(Device.waitUntil(() -> thumbnail.getDrawable() != null));
        // Each fetched post must be stored under the tab's category id: for Bank, 3 rows with
        // cat_id 25, so a missing or repeated save changes the count.
        assertEquals(firstPage, posts().queryForEq("cat_id", categoryId).size());

        row.performClick();
        // Takes the next intent started from the application, which the row's click must have
        // produced.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(firstTitle, opened.getStringExtra("name"));
        assertEquals(firstUrl, opened.getStringExtra("url"));
        assertTrue(opened.getStringExtra("Content").contains("explains the topic step by step"));
        // The date extra must be the same text the row shows, not a separately formatted value.
        assertEquals(((TextView) row.findViewById(R.id.date)).getText().toString(), opened.getStringExtra("date"));
        assertEquals(firstId, opened.getStringExtra("pid"));
    }
}
