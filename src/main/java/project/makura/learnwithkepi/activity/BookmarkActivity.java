/*
 * Lists the posts saved in the post_bookmark table. fromDatabase reads every row with a raw
 * ORMLite query and maps the columns to Model_items by name. afterOnRefresh then hands the list to
 * a BookmarkAdapter behind a RecyclerView. This path runs once from onCreate and again on each
 * swipe-to-refresh. The database helper is fetched on the first query and released in onDestroy.
 */
package project.makura.learnwithkepi.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.List;

import project.makura.learnwithkepi.Helper.DatabaseHelper;
import project.makura.learnwithkepi.R;
import project.makura.learnwithkepi.adapter.BookmarkAdapter;
import project.makura.learnwithkepi.model.Model_items;

public class BookmarkActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    RecyclerView data;
    public int flag_null_page = 0;
    /**
     * Becomes 1 on the first swipe and is never cleared, so the load from onCreate shows no toast
     * but every manual refresh does.
     */
    public int flag_refresh = 0;
    private ArrayList<Model_items> model = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Toolbar toolbar;
    private LinearLayoutManager linearLayoutManager;
    private BookmarkAdapter pageAdapter;
    DatabaseHelper dbHelper = null;
    RuntimeExceptionDao<Post_Bookmark,Integer> post_bookmarkDao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bookmark);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Favourite Data");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        data = (RecyclerView) findViewById(R.id.list);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeContent_bookmark);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        linearLayoutManager = new LinearLayoutManager(this);
        data.setLayoutManager(linearLayoutManager);

        pageAdapter = new BookmarkAdapter(this);
        data.setAdapter(pageAdapter);
        afterOnRefresh();
    }


    @Override
    public void onRefresh() {
        flag_refresh = 1;
        afterOnRefresh();
        // The reload above runs synchronously on the UI thread, so by the time the spinner is
        // cleared the new data is already set.
        if (mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * A read with no rows only sets flag_null_page; the adapter gets data only when at least one
     * bookmark comes back.
     */
    public void afterOnRefresh() {
        model = fromDatabase();
        if (model.isEmpty())
            flag_null_page = 1;
        else {
            pageAdapter.setData(model);
            pageAdapter.notifyDataSetChanged();
        }
        if (flag_refresh == 1)
            Toast.makeText(this,"Updated data",Toast.LENGTH_SHORT).show();
    }

    /**
     * Exceptions in the query or the mapping are printed, not thrown, and the rows built by then
     * are returned, so the result is never null but may be empty.
     */
    public ArrayList<Model_items> fromDatabase() {

        ArrayList<Model_items> model = new ArrayList<Model_items>();

        // Indexes start at 0, so a column name that isn't found makes its field read the first
        // column instead.
        int mDate = 0;
        int mDescription = 0;
        int mTitle = 0;
        int mThumbnailUrl = 0;
        int mShortContent = 0;
        int mSelfUrl = 0;
        int mCommentCount = 0;
        int mPostId = 0;

        post_bookmarkDao = getHelper().getPost_BookmarkRuntimeDao();
        try {
            GenericRawResults<String[]> rawResults = post_bookmarkDao.queryRaw(
                    "select * from post_bookmark");
            // Only the first ten column names are checked, and a result with fewer than ten
            // columns throws into the catch, which gives an empty list. Example: if column 3 is
            // named title, mTitle becomes 3 and every row's title is read from index 3.
            String[] column =
                    rawResults.getColumnNames();
            // map each column name to its index in the raw result rows
            for (int i = 0; i <= 9; i++) {
                if (column[i].equals("dateAdded"))
                    mDate = i;
                if (column[i].equals("description"))
                    mDescription = i;
                if (column[i].equals("title"))
                    mTitle = i;
                if (column[i].equals("thumbnailUrl"))
                    mThumbnailUrl = i;
                if (column[i].equals("content"))
                    mShortContent = i;
                if (column[i].equals("selfUrl"))
                    mSelfUrl = i;
                if (column[i].equals("commentCount"))
                    mCommentCount = i;
                if (column[i].equals("postId"))
                    mPostId = i;
            }
            List<String[]> results = rawResults.getResults();
            int size = results.size();
            for (int i = 0; i < size; i++) {
                Model_items model_items = new Model_items();
                String[] resultArray = results.get(i);
                String dateAdded = resultArray[mDate];
                model_items.setPublished_date(dateAdded);

                String description = resultArray[mDescription];
                model_items.setContentDetail(description);

                // Two HTML numeric entities become plain text, so A &#8211; B&#8230; turns into A
                // - B...
                String replaceTitle = resultArray[mTitle].replace("&#8211;", "-");
                String title = replaceTitle.replace("&#8230;", "...");
                model_items.setTitle(title);

                String thumbnailUrl = resultArray[mThumbnailUrl];
                model_items.setThumbnailUrl(thumbnailUrl);

                String shortContent = resultArray[mShortContent];
                model_items.setContent(shortContent);

                String selfUrl = resultArray[mSelfUrl];
                model_items.setSelfURL(selfUrl);

                String commentCount = resultArray[mCommentCount];
                model_items.setComment(commentCount);

                String postId = resultArray[mPostId];
                model_items.setId(postId);

                model.add(model_items);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return model;
    }
    /**
     * Fetches the shared ORMLite helper once and reuses it on later refreshes, so the single
     * release in onDestroy balances it.
     */
    private DatabaseHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return dbHelper;
    }
    @Override
    public void onDestroy() {
        // onCreate's first load has already called getHelper, so there is an acquisition to
        // release.
        OpenHelperManager.releaseHelper();
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up button is acted on, by closing the screen; every item reports
        // true.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();

        }
        return true;
    }

}
