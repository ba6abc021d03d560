/*
 * Drives MainActivity through its tabs, navigation drawer and back button under Robolectric. The
 * first test checks the seven tab titles in order and that choosing a tab moves the pager. It also
 * checks that the home button opens the drawer, which activity each drawer item starts, the store
 * link, and that choosing Home rebuilds the pager's adapter. The second test checks the
 * double-press exit rule, using real sleeps around its two-second window.
 */
package project.makura.learnwithkepi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import project.makura.learnwithkepi.activity.AboutUs;
import project.makura.learnwithkepi.activity.BookmarkActivity;
import project.makura.learnwithkepi.activity.ContactUs;
import project.makura.learnwithkepi.activity.DevPage;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Before
    public void setUp() throws Exception {
        Device.freshApp();
    }

    @Test
    public void showsTheSevenTabsAndTheDrawerOpensEachPage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives requests and the pager time to settle before the titles are read.
        Device.settle(100);
        assertEquals("Learn With Kepi", ((CollapsingToolbarLayout) activity.findViewById(R.id.collapsing_toolbar)).getTitle());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        String[] titles = {"Lok Sewa", "Bank", "Teacher", "Gyan Bigyan", "Article", "News", "Online Test"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText());
        }
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Selecting tab 5 must move the pager to position 5, so the tabs and pager stay linked.
        tabs.getTabAt(5).select();
        assertEquals(5, pager.getCurrentItem());

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // The toolbar's home item opens the drawer; the slide below runs the animation to its end
        // so isDrawerOpen reports it.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_bookmark, R.id.nav_about_us, R.id.nav_contact_us, R.id.nav_dev};
        Class<?>[] pages = {BookmarkActivity.class, AboutUs.class, ContactUs.class, DevPage.class};
        for (int i = 0; i < items.length; i++) {
            // Each item must start its own activity; getNextStartedActivity consumes that intent,
            // so each check sees only the start from its own item.
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(pages[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // After the items have been chosen, the drawer must end up closed once its slide is
        // stepped through.
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        nav.getMenu().performIdentifierAction(R.id.nav_rate, 0);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate item opens the store page for the app's own package id.
        assertEquals("market://details?id=project.makura.learnwithkepi", rate.getDataString());

        Object before = pager.getAdapter();
        nav.getMenu().performIdentifierAction(R.id.nav_home, 0);
        Device.settle(100);
        // Home must install a new adapter instance that still has seven tabs.
        assertNotSame(before, pager.getAdapter());
        assertEquals(titles.length, tabs.getTabCount());
    }

    /** Robolectric draws no frames, so the drawer's slide is stepped here as drawing would. */
    private static void slide(DrawerLayout drawer) throws InterruptedException {
        // Fifty steps, each settling about 20 ms, give the slide roughly a second to run.
        for (int i = 0; i < 50; i++) {
            drawer.computeScroll();
            Device.settle(20);
        }
    }

    @Test
    public void backClosesOnlyWhenPressedTwiceWithinTwoSeconds() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits past the two-second window before the first press, so that press counts as a first
        // press.
        Thread.sleep(2100);
        activity.onBackPressed();
        assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A second press more than two seconds later starts over: it warns again instead of
        // finishing.
        Thread.sleep(2100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // This third press comes within two seconds of the previous one, so the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
