/*
 * Shows one category's posts in a swipe-to-refresh list. It fetches the posts page by page as JSON
 * over Volley and keeps a copy in the local database for offline use. onCreateView builds the list
 * and calls onRefresh, which resets to page 1 for a refresh or keeps the advanced page for a
 * load-more, then either checks the database and sends the request or falls back to stored posts.
 * The response is parsed into Model_items that are appended to the shared model list, given
 * relative dates, and saved as Post rows under rules set by flag and flag_endless. A failed
 * request or no connection shows the stored posts, newest first, instead.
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

/**
 * Registered as its own SwipeRefreshLayout listener, so a pull-down, the first load and each
 * load-more all go through onRefresh.
 */
public class BankFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
    private LinearLayoutManager linearLayoutManager;
    private ArrayList<Model_items> model = new ArrayList<>();
    private RecyclerView data;
    private LokSewaPageAdapter lokSewaPageAdapter;
    private VolleySingleton mVolleySingleton;
    private RequestQueue mRequestQueue;
    /**
     * Millisecond units for relative dates: MINUTE is 60000, HOUR 3600000 and DAY 86400000, all
     * well within int range.
     */
    private static final int SECOND = 1000;
    private static final int MINUTE = 60 * SECOND;
    private static final int HOUR = 60 * MINUTE;
    private static final int DAY = 24 * HOUR;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Base address ending in a page parameter; returnURL appends offset to it, and getInstance
     * replaces it for a new fragment.
     */
    public String URL = "http://studyportal.example/api/get_category_posts/?slug=ca-materials&page=";
    /**
     * Image url of the post parsed last, which is also handed to the adapter along with the list.
     */
    public String url = "";
    DatabaseHelper dbHelper=null;
    RuntimeExceptionDao<Category,Integer> categoryDao;
    RuntimeExceptionDao<Post,Integer> postDao;
    /**
     * Set to 1 by DatabaseWork when posts for category id are already stored; then only posts
     * newer than the stored ones are saved.
     */
    public int flag = 0;
    /**
     * 1 while a load-more request is being sent and parsed, 0 for a refresh.
     */
    public int flag_endless = 0;
    /**
     * Page number sent to the server; it starts at 1 and grows by one per load-more.
     */
    int offset = 1;
    /**
     * 1 when the last load gave no posts to show.
     */
    public int flag_null_page = 0;
    /**
     * Category id used in the queries of DatabaseWork and fromDatabase; parseJSONResponse writes
     * and queries 25 directly.
     */
    public int id = 25;
    /**
     * Sets the page URL of the new fragment only.
     */
    public static BankFragment getInstance(String url) {
        BankFragment bankFragment = new BankFragment();
        bankFragment.URL = url;
        return bankFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared Volley queue is taken once here, so every page request goes through the same
        // queue.
        mVolleySingleton = VolleySingleton.getsInstance();
        mRequestQueue = mVolleySingleton.getRequestQueue();
        setHasOptionsMenu(true);
    }

    public String returnURL()
    {
        // For offset 3 this gives the base address followed by 3, the third page.
        return URL+ offset;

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
        // With flag_endless still 0 at creation, this first load is a refresh of page 1.
        onRefresh();
        data.setOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // The next page is asked for and marked as a load-more, so its posts are added
                // after the current ones instead of replacing them.
                offset = offset + 1;
                flag_endless = 1;
                onRefresh();
            }
        });
        // flag_null_page is read right after onRefresh: the offline path sets it at once, while a
        // network response arrives later, so only that path or an earlier load can pick the empty
        // layout here.
        if(flag_null_page == 1){
            return inflater.inflate(R.layout.fragment_null_page, container, false);
        }
        else{
            return view;
        }
    }

    public void sendJsonRequest() {
        // 1 when this request is a load-more; its response is handled as one whatever
        // flag_endless is by the time it arrives.
        final int request_endless = flag_endless;
        // The page comes from offset as it is when the request is built.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, returnURL(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // parseJSONResponse appends to the model field and returns that same list,
                        // so each loaded page's items add to the earlier ones. A refresh starts
                        // the list again.
                        flag_endless = request_endless;
                        if(flag_endless == 0)
                            model = new ArrayList<>();
                        model=parseJSONResponse(response);
                        // The page is parsed: a later refresh is no longer paging.
                        flag_endless = 0;
                        if(model.isEmpty()) {
                            flag_null_page = 1;
                        }
                        else
                            flag_null_page = 0;
                        // url here is the image url of the last post parsed.
                        lokSewaPageAdapter.setData(model, url);
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The request failed: the stored posts stand in, as when offline.
                OfflineWork();
            }
        });
        // The spinner is stopped as soon as the request is queued, not when the response or error
        // arrives.
        if(mSwipeRefreshLayout.isRefreshing()){
            mSwipeRefreshLayout.setRefreshing(false);}
        mRequestQueue.add(request);
    }

    /**
     * Builds items from the posts array of a response and appends them to the model field, saving
     * posts to the database along the way. postDao must already be set, which onRefresh ensures by
     * calling DatabaseWork first. A JSONException or ParseException ends the loop, and items added
     * before it stay in the list. A null or empty response returns model unchanged.
     */
    public ArrayList<Model_items> parseJSONResponse(JSONObject response) {
        if(response!=null && response.length()>0) {
            try {
                JSONArray jsonArray = response.getJSONArray("posts");
                // The newest stored date as it was before this page, read at its first post.
                String newestStored = null;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject currentPost = jsonArray.getJSONObject(i);
                    Model_items item = new Model_items();
                    // This post id shadows the category id field and is what gets stored with each
                    // Post.
                    String id = currentPost.getString("id");
                    item.setId(id);
                    String title = currentPost.getString("title");
                    // Only these two HTML entities are replaced in titles.
                    String cleanTitle = title.replace("&#8211;","-");
                    cleanTitle = cleanTitle.replace("&#8230;","...");
                    item.setTitle(cleanTitle);
                    String selfURL = currentPost.getString("url");
                    item.setSelfURL(selfURL);
                    String commentCount = currentPost.getString("comment_count"); // comment
                    item.setComment(commentCount);
                    // Image tags are dropped before the text is taken, so the short description
                    // holds only words; the stored detail keeps the full HTML.
                    Document doc = Jsoup.parse(currentPost.getString("content"));
                    doc.select("img").remove();
                    String description = doc.text();
                    // Keeps at most 65 characters: a 200-character text is cut to 65, a
                    // 40-character one stays whole, and an empty one gives an empty string.
                    String shortDescription = description.substring(0, Math.min(65, description.length()));
                    item.setContent(shortDescription); // Short description
                    item.setContentDetail(currentPost.getString("content")); // Full description with image link in it
                    String dateAdded = currentPost.getString("date");
                    // The pattern has no zone, so dates are read in the device's default time
                    // zone; a date that doesn't match throws ParseException and ends the loop.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Long stamp = formatter.parse(dateAdded).getTime();
                    Long difference = System.currentTimeMillis() - stamp;
                    // The checks below run in order from days to seconds, and only the first match
                    // sets the text. For 5 days, 432000000 ms gives "5 days ago". For 90 s,
                    // 90000 ms is under HOUR, so it gives "1 minute ago". From 30 days on, the
                    // date itself is shown.
                    if (difference > DAY) {
                        Long days = difference / DAY;
                        // days is at least 1 here, since difference is over DAY. Exactly 86400000
                        // ms is not over DAY and so reads as "24 hours ago".
                        if (days > 1 && days < 30)
                            item.setPublished_date(difference / DAY + " days ago");
                        else if (days == 1)
                            item.setPublished_date(difference / DAY + " day ago");
                        else if (days >= 30)
                            item.setPublished_date(dateAdded);
                        difference = difference / DAY;
                    }
                    else if (difference > HOUR) {
                        // Whole hours come from integer division: 9000000 ms, which is 2.5 hours,
                        // gives "2 hours ago".
                        if (difference / HOUR > 1)
                            item.setPublished_date(difference / HOUR + " hours ago");
                        else
                            item.setPublished_date(difference / HOUR + " hour ago");
                        difference = difference / HOUR;
                    }
                    else if (difference > MINUTE) {
                        if (difference / MINUTE > 1)
                            item.setPublished_date(difference / MINUTE + " minutes ago");
                        else
                            item.setPublished_date(difference / MINUTE + " minute ago");
                        difference = difference / MINUTE;
                    }
                    else if (difference > SECOND) {
                        // A difference of one second or less, or a date in the future, matches no
                        // branch, so the item gets no published date.
                        if (difference / SECOND > 1)
                            item.setPublished_date(difference / SECOND + " seconds ago");
                        else
                            item.setPublished_date(difference / SECOND + " second ago");
                    }
                    // url is a field, emptied for each post. When thumbnail_images is missing,
                    // empty or has no full image, the post is stored with no image url.
                    JSONObject image = null;
                    url = "";
                    try {
                        image = currentPost.getJSONObject("thumbnail_images");
                        if(image.length()>0){
                            JSONObject full = image.getJSONObject("full");
                            url = full.getString("url");}
                    } catch (JSONException e) {
                    }
                    // Only a post whose thumbnail_images key exists gets a thumbnail url, which
                    // may be empty.
                    if (image != null)
                        item.setThumbnailUrl(url);

                    // The item joins the list before any saving, so a database failure below never
                    // drops it from the display.
                    model.add(item);
                    // The adapter is told of the change after each post.
                    lokSewaPageAdapter.notifyDataSetChanged();
                    // With posts already stored, only posts newer than the newest stored one are
                    // saved; with none stored, every post of the page is saved.
                    if(flag==1){
                    try{
                    // Any failure here, including a null MAX or a date that won't parse, is caught
                    // and only skips storing this post.
                    // The newest date is read once a page, so the page's own posts don't raise it.
                    if(newestStored == null) {
                        String[] temp = postDao.queryRaw("select MAX(dateAdded) from post where cat_id=25").getFirstResult();
                        newestStored = temp[0];
                    }
                        // The stored value is parsed with the same pattern, so it must keep the
                        // yyyy-MM-dd HH:mm:ss form. A post at 10:05 against a stored 10:00 gives a
                        // gap of 300000 ms and is saved; an equal date gives 0 and is not.
                        Date storedDate = formatter.parse(newestStored);
                        Long gap = stamp - storedDate.getTime();
                        if(gap>0)
                        {
                            postDao.create(new Post(dateAdded,description,title,25,id,url,shortDescription,selfURL,commentCount));
                        }

                    }
                    catch (Exception e)
                    {
                    e.printStackTrace();
                    }
                    }
                    else {
                        // No posts were stored when DatabaseWork ran, so each post is saved
                        // without a date check.
                        postDao.create(new Post(dateAdded, description, title, 25, id, url, shortDescription, selfURL, commentCount));
                    }
                    // On a load-more, posts older than the oldest stored one are saved too. MIN is
                    // read again for each post, so posts saved earlier in this page lower it as
                    // the loop goes.
                    if(flag_endless==1)
                    {
                        try{
                            String[] temp = postDao.queryRaw("select MIN(dateAdded) from post where cat_id=25").getFirstResult();
                            Date storedDate = formatter.parse(temp[0]);
                            Long gap = stamp - storedDate.getTime();
                            // A negative gap means the post is older than every stored one.
                            if(gap<0)
                            {
                                postDao.create(new Post(dateAdded,description,title,25,id,url,shortDescription,selfURL,commentCount));
                            }

                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }                }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            catch(ParseException e)
            {
                e.printStackTrace();
            }
        }
        return model;
    }

    /**
     * Gets the post DAO that parseJSONResponse relies on and sets flag to 1 when any row exists
     * for category id. A failing query leaves flag as it was.
     */
    public void DatabaseWork(){
        postDao = getHelper().getPostRuntimeDao();
        try{

            GenericRawResults<String[]> rawResults =
                    postDao.queryRaw("select postId from post where cat_id="+id);
            List<String[]> results = rawResults.getResults();
            if(results.size()>0){
                flag =1;
            }

        }catch(Exception e){

            e.printStackTrace();
        }
    }

    private DatabaseHelper getHelper() {
        // The helper is obtained once from OpenHelperManager and kept for later calls.
        if (dbHelper == null) {
            dbHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        }
        return dbHelper;
    }

    @Override
    public void onRefresh() {
        // flag_endless below 1 means a pull-down or the first load rather than a load-more.
        if(flag_endless<1) {
            L.t(getActivity(), "Sync on Progress");
            // A refresh asks for the first page again.
            offset = 1;
        }
        else{
            L.t(getActivity(), "Fetching 10 more data");
        }
        if (NetworkUtils.isConnected(getActivity())) {
            // DatabaseWork runs first so that flag and postDao are set before the response is
            // parsed.
            DatabaseWork();
            sendJsonRequest();
        } else {
            // Offline, the stored posts are shown and the spinner is stopped here, since no
            // request will stop it.
            OfflineWork();
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            L.t(getActivity(), "No internet connection.");
        }
    }

    /**
     * With no stored posts, only flag_null_page is set and the adapter keeps its current data.
     * Either way no page is being added any more.
     */
    public void OfflineWork()
    {
        flag_endless = 0;
        // fromDatabase returns a new list that replaces the one the adapter had; a later load-more
        // response then appends to these stored posts.
        model = fromDatabase();
        if(model.isEmpty()){
            flag_null_page = 1;
        }
        else{
            flag_null_page = 0;
            lokSewaPageAdapter.setData(model, url);
        }
    }

    /**
     * Reads every stored post of category id, newest first, into a fresh list. Column positions
     * are found by name, so a missing column falls back to index 0. Published dates here are the
     * stored date strings, not relative times. Any failure is printed and returns the items added
     * before it.
     */
    public ArrayList<Model_items> fromDatabase() {

        ArrayList<Model_items> model = new ArrayList<>();
        int mDate = 0,mDescription = 0, mTitle=0, mThumbnailUrl=0 , mShortContent=0, mSelfUrl=0, mCommentCount=0;
        postDao = getHelper().getPostRuntimeDao();
        try{

            GenericRawResults<String[]> rawResults =
                    postDao.queryRaw("select * from post where cat_id="+id+" order by dateAdded desc");

            String[] column = rawResults.getColumnNames();
            for(int i=0; i<column.length; i++){
                if(column[i].equals("dateAdded"))
                    mDate = i;
                if(column[i].equals("description"))
                    mDescription = i;
                if(column[i].equals("title"))
                    mTitle = i;
                if(column[i].equals("thumbnailUrl"))
                    mThumbnailUrl = i;
                if(column[i].equals("content"))
                    mShortContent = i;
                if(column[i].equals("selfUrl"))
                    mSelfUrl = i;
                if(column[i].equals("commentCount"))
                    mCommentCount = i;
            }
            List<String[]> results = rawResults.getResults();
            int last = results.size();
            for(int i = 0; i<last; i++ ){
                Model_items item = new Model_items();
                String[] row = results.get(i);
                item.setPublished_date(row[mDate]);
                item.setContentDetail(row[mDescription]);
                // Titles get the same two entity replacements as in parseJSONResponse.
                item.setTitle(row[mTitle].replace("&#8211;", "-").replace("&#8230;","..."));
                item.setThumbnailUrl(row[mThumbnailUrl]);
                item.setContent(row[mShortContent]);
                item.setSelfURL(row[mSelfUrl]);
                item.setComment(row[mCommentCount]);
                model.add(item);
            }
        }catch(Exception e){

            e.printStackTrace();
        }
        return model;
    }
}
