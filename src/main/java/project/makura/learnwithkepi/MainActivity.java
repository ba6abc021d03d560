/*
 * Hosts the home screen: a toolbar with a collapsing title, a navigation drawer, and a ViewPager
 * with sliding tabs, with a MainFragment placed in the main_body1 container. onCreate builds the
 * pager and inserts the fragment. The drawer listener either rebuilds that same setup for the home
 * item or starts another activity for the other items. The toolbar's home button opens the drawer,
 * and the back key must be pressed twice within two seconds to close the activity.
 */
package project.makura.learnwithkepi;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import project.makura.learnwithkepi.activity.AboutUs;
import project.makura.learnwithkepi.activity.BookmarkActivity;
import project.makura.learnwithkepi.activity.ContactUs;
import project.makura.learnwithkepi.activity.DevPage;
import project.makura.learnwithkepi.adapter.MyPagerAdapter;
import project.makura.learnwithkepi.fragment.MainFragment;
import project.makura.learnwithkepi.tabs.SlidingTabLayout;

public class MainActivity extends AppCompatActivity {

    /**
     * Time in milliseconds of the last back press that showed the exit toast; it is zero until the
     * first press. Because it is static, it is shared by every instance of this activity in the
     * process.
     */
    private static long back_pressed;
    /**
     * Window in milliseconds within which a second back press closes the activity.
     */
    private static final int TIME_DELAY = 2000;
    private Toolbar toolbar;
    public CollapsingToolbarLayout collapsingToolbar;
    private ViewPager mPager;
    private SlidingTabLayout mTabs;
    public int pos;
    private DrawerLayout mDrawerLayout;

    public static String name, email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Learn With Kepi");
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        // Shows a menu icon in place of the up arrow; pressing it reaches onOptionsItemSelected as
        // android.R.id.home, which opens the drawer.
        ab.setHomeAsUpIndicator(R.drawable.ic_menu);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        ab.setDisplayHomeAsUpEnabled(true);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        FragmentManager fm = MainActivity.this.getSupportFragmentManager();
        collapsingToolbar.setTitle("Learn With Kepi");
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), this));
        mTabs = (SlidingTabLayout) findViewById(R.id.tabs);
        MainFragment main = new MainFragment();
        // The fragment shown is whatever getInstance returns when given this pager and these tabs.
        Fragment frag = main.getInstance(mPager, mTabs);
        fm.beginTransaction().replace(R.id.main_body1, frag).addToBackStack("home").commit();

        // The drawer gets a selection listener only when the layout contains nav_view.
        if (navigationView != null) {
            setupDrawerContent(navigationView);
        }
    }

    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {

                        FragmentManager fm = MainActivity.this.getSupportFragmentManager();

                        // Each handled item marks itself checked and closes the drawer, except
                        // nav_rate, which does neither. An id with no case still reaches the true
                        // return.
                        switch (menuItem.getItemId()) {
                            case R.id.nav_home:
                                collapsingToolbar.setTitle("Learn With Kepi");
                                // Looks up the pager and tabs again and repeats the onCreate
                                // setup. Each Home choice therefore builds a new adapter, replaces
                                // the current fragment and adds another "home" back stack entry.
                                mPager = (ViewPager) findViewById(R.id.pager);
                                mPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), MainActivity.this));
                                mTabs = (SlidingTabLayout) findViewById(R.id.tabs);
                                MainFragment main = new MainFragment();
                                Fragment frag = main.getInstance(mPager, mTabs);
                                fm.beginTransaction().replace(R.id.main_body1, frag).addToBackStack("home").commit();
                                menuItem.setChecked(true);
                                mDrawerLayout.closeDrawers();
                                break;

                            case R.id.nav_bookmark:
                                Intent bookmarkIntent = new Intent(MainActivity.this, BookmarkActivity.class);
                                startActivity(bookmarkIntent);
                                menuItem.setChecked(true);
                                mDrawerLayout.closeDrawers();
                                break;

                            case R.id.nav_about_us:
                                Intent aboutIntent = new Intent(MainActivity.this, AboutUs.class);
                                startActivity(aboutIntent);
                                menuItem.setChecked(true);
                                mDrawerLayout.closeDrawers();
                                break;

                            case R.id.nav_contact_us:
                                Intent contactIntent = new Intent(MainActivity.this, ContactUs.class);
                                startActivity(contactIntent);
                                menuItem.setChecked(true);
                                mDrawerLayout.closeDrawers();
                                break;

                            case R.id.nav_dev:
                                Intent devIntent = new Intent(MainActivity.this, DevPage.class);
                                startActivity(devIntent);
                                menuItem.setChecked(true);
                                mDrawerLayout.closeDrawers();
                                break;

                            case R.id.nav_rate:
                                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                try {
                                    startActivity(myAppLinkToMarket);
                                }
                                catch (ActivityNotFoundException e) {
                                }
                                break;

                        }
                        // Returning true makes the chosen item display as selected.
                        return true;
                    }
                });
    }

    public int getPosition() {
        return pos;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated, so the options menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                mDrawerLayout.openDrawer(GravityCompat.START);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Example: a first press at t=10000 shows the toast and stores 10000. A press at 11500
        // meets 10000+2000 > 11500 and finishes. A press at 12500 does not, so it shows the toast
        // again and restarts the window.
        if (back_pressed + TIME_DELAY > System.currentTimeMillis()) {
            // super.onBackPressed is never called here, so the back key closes the activity
            // without popping the fragment back stack.
            finish();
        } else {
            Toast.makeText(getBaseContext(), "Press once again to exit!", Toast.LENGTH_SHORT).show();
            back_pressed = System.currentTimeMillis();
        }
    }
}
