/*
 * Shows the posts of one blog category in a swipe-to-refresh list. Pages of JSON come from Volley
 * when online, and posts stored through ORMLite are used otherwise. onCreateView builds the list
 * and calls onRefresh. onRefresh runs DatabaseWork, which sets postDao and flag, then
 * sendJsonRequest; its response goes through parseJSONResponse into model and the adapter, and new
 * posts are saved on the way. Scrolling to the end raises offset and sets flag_endless, so the
 * next response is appended instead of replacing the list. The fields model, url, offset and the
 * flags are shared between these steps and the Volley callbacks, which run later.
 */
package project.makura.learnwithkepi.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import project.makura.learnwithkepi.Helper.DatabaseHelper;
import project.makura.learnwithkepi.Helper.EndlessRecyclerOnScrollListener;
import project.makura.learnwithkepi.Helper.L;
import project.makura.learnwithkepi.R;
import project.makura.learnwithkepi.activity.Category;
import project.makura.learnwithkepi.activity.Post;
import project.makura.learnwithkepi.adapter.LokSewaPageAdapter;
import project.makura.learnwithkepi.extras.NetworkUtils;
import project.makura.learnwithkepi.model.Model_items;
import project.makura.learnwithkepi.network.VolleySingleton;

public class OnlineTestFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Each instance's own, which getInstance may set. returnURL appends the page number, e.g.
     * offset 1 gives "...page=1".
     */
    public String URL = "http://blog.example/api/get_category_posts/?slug=online-test&page=";
    /**
     * Opened lazily by getHelper and reused for every later DAO lookup.
     */
    DatabaseHelper dbHelper = null;

    /**
     * The given url replaces the default, and returnURL still appends the page number, so it must
     * end where a number can follow, e.g. "...&page=" gives "...&page=1".
     */
    public static OnlineTestFragment getInstance(String url) {
        OnlineTestFragment onlineTestFragment = new OnlineTestFragment();
        onlineTestFragment.URL = url;
        return onlineTestFragment;
    }

    /**
     * Category id spliced into the raw queries of DatabaseWork and fromDatabase. parseJSONResponse
     * saves and queries with the literal 27 instead, so reads and writes agree only while this
     * stays 27.
     */
    public int id = 27;


    private LinearLayoutManager linearLayoutManager;
    private RecyclerView data;
    private LokSewaPageAdapter lokSewaPageAdapter;
    /**
     * The list handed to the adapter: replaced on a refresh and by OfflineWork, appended to by
     * parseJSONResponse while paging.
     */
    private ArrayList<Model_items> model = new ArrayList<>();
    /**
     * Holds the thumbnail URL of the last post parsed, or "" if it had none; this is what setData
     * receives along with the list.
     */
    public String url = "";
    private RequestQueue mRequestQueue;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private VolleySingleton mVolleySingleton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the queue is ready when onCreateView's onRefresh
        // sends the first request.
        mVolleySingleton = VolleySingleton.getsInstance();
        mRequestQueue = mVolleySingleton.getRequestQueue();
        setHasOptionsMenu(true);
    }

    public String returnURL(){
        // With the default URL, offset 3 gives an address ending in "page=3".
        String url= URL+offset;
        return url;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);

        data = (RecyclerView) view.findViewById(R.id.list);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContent);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        data.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        data.setLayoutManager(linearLayoutManager);

        lokSewaPageAdapter = new LokSewaPageAdapter(getActivity());
        data.setAdapter(lokSewaPageAdapter);

        // The first load runs only after the adapter exists, because both the response and
        // OfflineWork hand their list to lokSewaPageAdapter.
        onRefresh();

        data.setOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Each scroll to the end asks for the next page number. flag_endless selects the
                // toast in onRefresh and stays 1 until that page's response is parsed, or the
                // stored posts replace the list.
                offset = offset +1;
                flag_endless = 1;
                onRefresh();
            }
        });

        // Offline, onRefresh has already run OfflineWork, so this sees whether anything is stored.
        // A network response only arrives after this returns, so online the value left by an
        // earlier load decides.
        if(flag_null_page==1){
            return inflater.inflate(R.layout.fragment_null_page, container, false);}
        else
        {return view;}

    }

    /**
     * 0 for a refresh, 1 while a next page is loading; onRefresh, sendJsonRequest and
     * parseJSONResponse all read it.
     */
    public int flag_endless = 0;
    public void sendJsonRequest() {
        // 1 when this request is a load-more; its response is handled as one whatever
        // flag_endless is by the time it arrives.
        final int request_endless = flag_endless;
        // returnURL is read now, so the page asked for is the offset at sending time.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, returnURL(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // parseJSONResponse appends to this same list and returns it, so pages
                        // accumulate instead of replacing each other. A refresh starts it again.
                        flag_endless = request_endless;
                        if (flag_endless == 0) {
                            model = new ArrayList<>();
                        }
                        model = parseJSONResponse(response);
                        // The page is parsed: a later refresh is no longer paging.
                        flag_endless = 0;
                        if (model.isEmpty()) {
                            flag_null_page = 1;
                        } else {
                            flag_null_page = 0;
                        }
                        lokSewaPageAdapter.setData(model, url);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The request failed: the stored posts stand in, as when offline.
                        OfflineWork();
                    }
                });
        // The spinner stops as soon as the request is queued, not when the response arrives.
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        mRequestQueue.add(request);
    }

    /**
     * Millisecond lengths for the age labels; DAY is 86,400,000, well within int.
     */
    private static final int SECOND = 1000;
    private static final int MINUTE = 60 * SECOND;
    private static final int HOUR = 60 * MINUTE;
    private static final int DAY = 24 * HOUR;

    RuntimeExceptionDao<Category, Integer> categoryDao;
    /**
     * Set by DatabaseWork and fromDatabase. parseJSONResponse uses it without setting it, so
     * DatabaseWork must run before a response is parsed.
     */
    RuntimeExceptionDao<Post, Integer> postDao;

    /**
     * Turns each post of the response into a Model_items appended to the field model, may save it
     * as a Post, and returns model itself. A JSONException or ParseException on any post ends the
     * loop there, and the posts already added stay. A null or empty response returns model
     * unchanged.
     */
    public ArrayList<Model_items> parseJSONResponse(JSONObject response) {

        if (response != null && response.length() > 0) {
            try {
                JSONArray arrayPosts = response.getJSONArray("posts");
                // The newest stored date as it was before this page, read at its first post.
                String[] newestStored = null;
                for (int i = 0; i < arrayPosts.length(); i++) {
                    JSONObject currentPost = arrayPosts.getJSONObject(i);
                    Model_items item = new Model_items();

                    String id = currentPost.getString("id");
                    item.setId(id);

                    String title = currentPost.getString("title");
                    // Only these two entities are replaced. The Post saved below gets the raw
                    // title, and fromDatabase applies the same replacements when reading it back.
                    String Rmhypen = title.replace("&#8211;", "-");
                    String ThreeDots = Rmhypen.replace("&#8230;", "...");
                    item.setTitle(ThreeDots);

                    String selfUrl = currentPost.getString("url");
                    item.setSelfURL(selfUrl);

                    String commentCount = currentPost.getString("comment_count");
                    item.setComment(commentCount);

                    String content = currentPost.getString("content");
                    Document doc = Jsoup.parse(content);
                    doc.select("img").remove();
                    String shortContent = doc.text();
                    // Plain text with images removed, cut to 65 characters; a 40-character text is
                    // kept whole.
                    String text = shortContent.substring(0, Math.min(65, shortContent.length()));
                    item.setContent(text);

                    item.setContentDetail(content);

                    String date = currentPost.getString("date");
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Long startDate = sdf.parse(date).getTime();
                    Long timeNow = System.currentTimeMillis();
                    Long elapsed_time = timeNow - startDate;
                    // Only the first matching block sets the label. 3 days elapsed is 259,200,000
                    // ms, which gives "3 days ago". 90 minutes is 5,400,000 ms, which skips this
                    // block and gives "1 hour ago" below. From 30 days on, the date is shown.
                    if (elapsed_time > DAY) {
                        Long days = (elapsed_time / DAY);
                        if (days > 1 && days < 30) {
                            item.setPublished_date(elapsed_time / DAY + " days ago");
                        } else if (days == 1) {
                            item.setPublished_date(elapsed_time / DAY + " day ago");
                        } else if (days >= 30) {
                            item.setPublished_date(date);
                        }
                        elapsed_time = (elapsed_time / DAY);
                    }
                    else if (elapsed_time > HOUR) {
                        Long hours = (elapsed_time / HOUR);
                        if (hours > 1) {
                            item.setPublished_date(elapsed_time / HOUR + " hours ago");
                        } else {
                            item.setPublished_date(elapsed_time / HOUR + " hour ago");
                        }
                        elapsed_time = (elapsed_time / HOUR);
                    }
                    else if (elapsed_time > MINUTE) {
                        Long minutes = (elapsed_time / MINUTE);
                        if (minutes > 1) {
                            item.setPublished_date(elapsed_time / MINUTE + " minutes ago");
                        } else {
                            item.setPublished_date(elapsed_time / MINUTE + " minute ago");
                        }
                        elapsed_time = (elapsed_time / MINUTE);
                    }
                    else if (elapsed_time > SECOND) {
                        Long seconds = (elapsed_time / SECOND);
                        if (seconds > 1) {
                            item.setPublished_date(elapsed_time / SECOND + " seconds ago");
                        } else {
                            item.setPublished_date(elapsed_time / SECOND + " second ago");
                        }
                    }

                    // If thumbnail_images is missing, the exception leaves thumbObject null and no
                    // thumbnail is set. If it exists but gives no "full" url, the thumbnail is set
                    // to "".
                    JSONObject thumbObject = null;
                    url = "";
                    try {
                        thumbObject = currentPost.getJSONObject("thumbnail_images");
                        if (thumbObject.length() > 0) {
                            JSONObject full = thumbObject.getJSONObject("full");
                            // url is a field, emptied above for each post; its last value also
                            // goes to the setData call.
                            url = full.getString("url");
                        }

                    } catch (JSONException e) {


                    }

                    if (thumbObject != null) {
                        item.setThumbnailUrl(url);
                    }

                    model.add(item);
                    lokSewaPageAdapter.notifyDataSetChanged();

                    // flag is 1 when DatabaseWork found stored posts for the category. With none
                    // stored, the else branch saves every post of the response.
                    if (flag == 1) {
                        // store only posts newer than the newest one already saved
                        try {
                            // Read once a page, so the page's own posts don't raise it.
                            if (newestStored == null) {
                                newestStored = postDao.queryRaw(
                                        "select MAX(dateAdded) from post where cat_id=27")
                                        .getFirstResult();
                            }
                            String dbItem = newestStored[0];

                            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date endingDate = simpleDateFormat.parse(dbItem);

                            final Long startDate2 = simpleDateFormat.parse(date).getTime();

                            // Positive only when the post is strictly later, so a post with the
                            // same date as the newest stored one is not saved.
                            Long checkIfLatestPostReached = (startDate2 - endingDate.getTime());

                            if (checkIfLatestPostReached > 0) {
                                postDao.create(new Post(date, shortContent, title, 27, id, url, text,selfUrl,commentCount));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        postDao.create(new Post(date, shortContent, title, 27, id, url, text,selfUrl,commentCount));
                    }


                    // The MIN is queried again for each post and after the save above, so it
                    // already includes posts of this page saved so far.
                    if (flag_endless == 1) {
                        // when paging, store only posts older than the oldest one already saved
                        try {
                            String[] oldestStored = postDao.queryRaw(
                                    "select MIN(dateAdded) from post where cat_id=27")
                                    .getFirstResult();
                            String dbItem2 = oldestStored[0];

                            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date endingDate2 = simpleDateFormat.parse(dbItem2);

                            final Long startDate2 = simpleDateFormat.parse(date).getTime();

                            Long checkIfOldestPostPassed = (startDate2 - endingDate2.getTime());

                            // Negative only when the post is strictly older than every stored post
                            // of the category.
                            if (checkIfOldestPostPassed < 0) {
                                postDao.create(new Post(date, shortContent, title, 27, id, url, text,selfUrl,commentCount));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {

                e.printStackTrace();
            }
        }
        return model;
    }


    /**
     * Set to 1 by DatabaseWork when the category has stored posts; nothing here sets it back to 0.
     */
    public int flag = 0;
    /**
     * 1 when the last load gave an empty list; only onCreateView reads it, to choose the
     * empty-page layout.
     */
    public int flag_null_page=0;
    /**
     * Page number for returnURL, starting at 1; onRefresh resets it and onLoadMore increments it.
     */
    int offset =1;
    /**
     * Also sets postDao, which parseJSONResponse needs. A failed query is printed and leaves flag
     * as it was.
     */
    public void DatabaseWork() {
        postDao = getHelper().getPostRuntimeDao();

        try {
            GenericRawResults<String[]> rawResults =
                    postDao.queryRaw(
                            "select postId from post where cat_id=" + id);

            List<String[]> results = rawResults.getResults();

            if (results.size() > 0) {
                flag = 1;
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Fetches the ORMLite helper for the hosting activity on first use and keeps it in dbHelper.
     */
    private DatabaseHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = OpenHelperManager.getHelper(getActivity(),DatabaseHelper.class);
        }
        return dbHelper;
    }

    /**
     * Runs at creation, on pull-to-refresh and from onLoadMore; flag_endless tells a refresh from
     * a next-page load.
     */
    @Override
    public void onRefresh() {
        if(flag_endless<1) {
            L.t(getActivity(), "Sync on Progress");
            // A refresh asks for the first page again.
            offset = 1;
        }
        else
        {
            L.t(getActivity(), "Fetching 10 more data");
        }

        // DatabaseWork must come before sendJsonRequest so postDao and flag are ready when the
        // response is parsed.
        if (NetworkUtils.isConnected(getActivity())) {
            DatabaseWork();
            sendJsonRequest();

        } else {
           OfflineWork();
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            L.t(getActivity(), "No internet connection.");
        }


    }
    public void OfflineWork(){
        // Replaces the list with only what is stored. Nothing fetched earlier in this session is
        // kept, and no page is being added any more.
        flag_endless = 0;
        model = fromDatabase();
        if (model.isEmpty()) {
            flag_null_page = 1;
        } else {
            flag_null_page = 0;
            // With nothing stored, the adapter is not called and keeps whatever it showed before.
            lokSewaPageAdapter.setData(model, url);
        }
    }

    /**
     * Reads every stored post of category id, newest dateAdded first, into a new local list; the
     * field model is only set by the caller. dateAdded is shown as stored, not as an age label. If
     * the query fails, it returns whatever rows were read before the failure, possibly none.
     */
    public ArrayList<Model_items> fromDatabase(){
        ArrayList<Model_items> model = new ArrayList<>();

        // Column positions, found by name below. A name absent from the result leaves its index at
        // 0, so that field reads the first column.
        int  m_dateAdded=0, m_description=0,m_title=0,m_thumbnailUrl=0,m_content=0, m_selfUrl=0,m_commentCount=0;

        postDao = getHelper().getPostRuntimeDao();

        try {
            GenericRawResults<String[]> rawResults =
                    postDao.queryRaw(
                            "select * from post where cat_id=" + id + " order by dateAdded desc");

            String[] strings = rawResults.getColumnNames();
            for (int kk = 0; kk < strings.length; kk++) {
                if (strings[kk].equals("dateAdded")) {
                    m_dateAdded = kk;
                }
                if (strings[kk].equals("description")) {
                    m_description = kk;
                }
                if (strings[kk].equals("title")) {
                    m_title = kk;
                }
                if (strings[kk].equals("thumbnailUrl")) {
                    m_thumbnailUrl = kk;
                }
                if (strings[kk].equals("content")) {
                    m_content = kk;
                }
                if (strings[kk].equals("selfUrl")) {
                    m_selfUrl = kk;
                }
                if (strings[kk].equals("commentCount")) {
                    m_commentCount = kk;
                }
            }

            List<String[]> results = rawResults.getResults();
            int no_of_rows = results.size();

            for (int i = 0; i < no_of_rows; i++) {
                Model_items item = new Model_items();
                String[] resultArray = results.get(i);

                String dateAdded = resultArray[m_dateAdded];
                item.setPublished_date(dateAdded);


                String description = resultArray[m_description];
                item.setContentDetail(description);


                String title = resultArray[m_title];
                String Rmhypen = title.replace("&#8211;", "-");
                String ThreeDots = Rmhypen.replace("&#8230;", "...");
                item.setTitle(ThreeDots);

                String thumbnailUrl = resultArray[m_thumbnailUrl];
                item.setThumbnailUrl(thumbnailUrl);

                String shortContent = resultArray[m_content];
                item.setContent(shortContent);

                String selfUrl = resultArray[m_selfUrl];
                item.setSelfURL(selfUrl);

                String commentCount = resultArray[m_commentCount];
                item.setComment(commentCount);

                model.add(item);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return model;
    }

}
