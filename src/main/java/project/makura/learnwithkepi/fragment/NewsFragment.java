/*
 * Shows a paged list of posts from a JSON endpoint in a RecyclerView, stores them in a local post
 * table, and shows the stored posts instead when the device is offline or a request fails. Three
 * things lead to onRefresh: the first view creation, a swipe on the refresh layout and the
 * endless-scroll listener. onRefresh sets offset, then either runs DatabaseWork and queues a
 * Volley request for URL plus offset, or reads the table through OfflineWork. The response goes
 * through parseJSONResponse, which fills the shared model list, labels each post with its age and
 * decides which posts to insert into the table. The fields flag, flag_endless, offset,
 * flag_null_page, postDao and url carry state between these calls, so DatabaseWork must run before
 * a response is parsed.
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

public class NewsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
    /**
     * These are millisecond units for the age labels. DAY is 86,400,000, which still fits in an
     * int.
     */
    private static final int SECOND = 1000;
    private static final int MINUTE = 60 * SECOND;
    private static final int HOUR = 60 * MINUTE;
    private static final int DAY = 24 * HOUR;
    private RequestQueue mRequestQueue;
    private RecyclerView data;
    private VolleySingleton mVolleySingleton;
    /**
     * Each instance's own, which getInstance may set. returnURL appends the page number to it.
     */
    public String URL = "http://lessons.example/api/get_category_posts/?slug=news&page=";
    RuntimeExceptionDao<Category, Integer> categoryDao;
    private LinearLayoutManager linearLayoutManager;
    /**
     * parseJSONResponse appends to this field list, OfflineWork replaces it, and both pass it to
     * the adapter.
     */
    private ArrayList<Model_items> model = new ArrayList<>();
    private LokSewaPageAdapter lokSewaPageAdapter;

    /**
     * The given url replaces the default. It must end so that appending a page number forms the
     * request, as the default does with "page=".
     */
    public static NewsFragment getInstance(String url){
        NewsFragment newsFragment = new NewsFragment();
        newsFragment.URL = url;
        return newsFragment;
    }

    /**
     * With the default URL and offset 3, this returns the default string followed by "3". offset
     * starts at 1.
     */
    public String returnURL(){
        return  URL +offset;
    }
    /**
     * Holds the full-size thumbnail URL of the post being parsed, empty when it has none. The last
     * one is also passed to the adapter.
     */
    public String url = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The request queue is set here, before onCreateView triggers the first sendJsonRequest.
        mVolleySingleton = VolleySingleton.getsInstance();
        mRequestQueue = mVolleySingleton.getRequestQueue();
        setHasOptionsMenu(true);
    }

    private SwipeRefreshLayout mSwipeRefreshLayout;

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
        // The adapter has to exist before onRefresh runs below, because OfflineWork and the
        // response listener both call setData on it.
        lokSewaPageAdapter = new LokSewaPageAdapter(getActivity());

        data.setAdapter(lokSewaPageAdapter);
        // The first load runs at once. flag_endless is still 0 here, so offset is reset to 1.
        onRefresh();
        data.setOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager){
            @Override
            public void onLoadMore(int current_page) {
                // Each load-more asks for the next page. flag_endless picks the load-more toast in
                // onRefresh and stays 1 until that page's response is parsed, or the stored posts
                // replace the list.
                offset = offset + 1;
                flag_endless =1;
                onRefresh();
            }
        });
        // flag_null_page is read before any queued response can arrive. Only the synchronous
        // offline path in onRefresh, or a value left from an earlier response, can have set it by
        // this point.
        if(flag_null_page==1)
            return inflater.inflate(R.layout.fragment_null_page, container, false);
        else
            return view;

    }



    /**
     * The URL is built when this method is called, so offset must already hold the wanted page.
     */
    public void sendJsonRequest(){
        // 1 when this request is a load-more; its response is handled as one whatever
        // flag_endless is by the time it arrives.
        final int request_endless = flag_endless;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, returnURL(), null,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // parseJSONResponse appends to this same field list, so results accumulate across
                // pages. A refresh starts the list again.
                flag_endless = request_endless;
                if (flag_endless == 0)
                    model = new ArrayList<>();
                // parseJSONResponse returns the model field itself, so this assignment keeps the
                // list it just appended to.
                model = parseJSONResponse(response);
                // The page is parsed: a later refresh is no longer paging.
                flag_endless = 0;
                if (model.isEmpty())
                    flag_null_page = 1;
                else
                    flag_null_page = 0;
                // url holds whatever the last parsed post left in it: a full thumbnail URL or "".
                lokSewaPageAdapter.setData(model,url);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The request failed: the stored posts stand in, as when offline.
                OfflineWork();
            }
        });
        // The spinner stops as soon as the request is queued, not when its response arrives.
        if(mSwipeRefreshLayout.isRefreshing()){
            mSwipeRefreshLayout.setRefreshing(false);
        }
        mRequestQueue.add(request);
    }

    /**
     * This needs lokSewaPageAdapter and postDao to be set, which onCreateView and DatabaseWork do.
     * A null or empty response returns model unchanged. A JSONException or ParseException ends the
     * loop, but posts appended before it stay in the list.
     */
    public ArrayList<Model_items> parseJSONResponse(JSONObject response) {
        if(response!=null && response.length()>0){
            try{
                JSONArray arrayPosts = response.getJSONArray("posts");
                // The newest stored date as it was before this page, read at its first post.
                String[] newestStored = null;
                for (int i=0; i<arrayPosts.length(); i++){
                    JSONObject currentPost = arrayPosts.getJSONObject(i);
                    Model_items item = new Model_items();
                    String id = currentPost.getString("id");
                    item.setId(id);
                    String title = currentPost.getString("title");
                    // Two HTML entities in the displayed title become plain characters. The Post
                    // rows below get the raw title, and fromDatabase repeats the same replacement.
                    String contentDescription = title.replace("&#8211;", "-");
                    contentDescription = contentDescription.replace("&#8230;", "...");
                    item.setTitle(contentDescription);
                    String selfURL = currentPost.getString("url");
                    item.setSelfURL(selfURL);
                    String commentCount = currentPost.getString("comment_count");
                    item.setComment(commentCount);
                    String contentDetail = currentPost.getString("content");
                    Document doc = Jsoup.parse(contentDetail);
                    doc.select("img").remove();
                    String text = doc.text();
                    // For example, a 200-character text keeps its first 65 characters, while a
                    // 40-character text is kept whole.
                    String shortText = text.substring(0, Math.min(65, text.length()));
                    item.setContent(shortText);
                    item.setContentDetail(contentDetail);

                    String dateStamp=currentPost.getString("date");
                    // The stamp is read in the device's default time zone. A stamp that does not
                    // match the pattern throws ParseException, which stops the whole page.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Long timestamp = simpleDateFormat.parse(dateStamp).getTime();
                    Long curTime = System.currentTimeMillis();
                    Long diff = curTime - timestamp;
                    // diff is in milliseconds. Only the first matched unit sets the label, so finer
                    // labels do not overwrite it. For example, 259,200,000 ms gives "3 days ago",
                    // while 9,000,000 ms gives "2 hours ago". Ages of 30 days or more show the raw
                    // date stamp, and ages under a second get no label.
                    if (diff > DAY) {
                        Long days = diff / DAY;
                        // Because the test is strictly "greater than", a diff of exactly
                        // 86,400,000 skips this branch and shows "24 hours ago". A negative diff,
                        // from a stamp later than the device clock, matches no branch and gets no
                        // label.
                        if (days > 1 && days < 30)
                            item.setPublished_date(diff / DAY + " days ago");
                        else if (days == 1)
                            item.setPublished_date(diff / DAY + " day ago");
                        else if (days >= 30)
                            item.setPublished_date(dateStamp);
                        diff = diff / DAY;
                    }
                    else if (diff > HOUR ) {
                        if(diff/HOUR>1) item.setPublished_date(diff/HOUR + " hours ago");
                        else item.setPublished_date(diff/HOUR + " hour ago");
                        diff = diff/HOUR;
                    }
                    else if (diff > MINUTE ) {
                        if(diff/MINUTE>1) item.setPublished_date(diff/MINUTE + " minutes ago");
                        else item.setPublished_date(diff/MINUTE + " minute ago");
                        diff = diff/MINUTE;
                    }
                    else if (diff > SECOND) {
                        if(diff/SECOND >1)
                            item.setPublished_date(diff/SECOND + " seconds ago");
                        else
                            item.setPublished_date(diff/SECOND + " second ago");
                    }
                    // Without thumbnail_images the lookup throws, postImages stays null and no
                    // thumbnail is set. With no full image, url stays empty.
                    JSONObject postImages = null;
                    url = "";
                    try{
                        postImages = currentPost.getJSONObject("thumbnail_images");
                        // An empty thumbnail_images object leaves url as "", but postImages is
                        // non-null, so the thumbnail is set to "". A missing "full" entry throws,
                        // with the same result.
                        if(postImages.length()>0) {
                            JSONObject postImagesFull = postImages.getJSONObject("full");
                            url = postImagesFull.getString("url");
                        }
                    }
                    catch (JSONException e){

                    }
                    if (postImages != null)
                        item.setThumbnailUrl(url);
                    model.add(item);
                    // The adapter is notified after each appended post.
                    lokSewaPageAdapter.notifyDataSetChanged();

                    // flag is 1 when the table already held posts of this category. Then only
                    // posts newer than the newest stored dateAdded are inserted. For example, a
                    // post stamped one minute later gives diffDatabase 60,000 and is created,
                    // while an equal stamp gives 0 and is skipped. With flag 0, every post is
                    // inserted.
                    if(flag==1){
                        try{
                            // Any failure here, including an unparsable stored date, is logged and
                            // the post is not saved.
                            // Read once a page, so the page's own posts don't raise it.
                            if(newestStored == null)
                                newestStored = postDao.queryRaw("select MAX(dateAdded) from post where cat_id=4").getFirstResult();
                            String[] latestDateStamp = newestStored;
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date databaseDateStamp = format.parse(latestDateStamp[0]);
                            // This reuses the formatter from the age calculation, so both dates
                            // are read with the same pattern.
                            Long diffDatabase = simpleDateFormat.parse(dateStamp).getTime() - databaseDateStamp.getTime();
                            if(diffDatabase>0)
                                postDao.create(new Post(dateStamp, text, title, 4, id, url, shortText, selfURL, commentCount));
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    else
                        postDao.create(new Post(dateStamp, text, title, 4, id, url, shortText, selfURL, commentCount));


                    // On a load-more, a post older than the oldest stored one is inserted. MIN is
                    // queried again for each post, so every insert lowers it. If the post was
                    // already created above, MIN includes it, diffDatabase is 0 at most, and it is
                    // not created twice.
                    if(flag_endless==1){
                        try{
                            String[] latestDateStamp = postDao.queryRaw("select MIN(dateAdded) from post where cat_id=4").getFirstResult();
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date databaseDateStamp = format.parse(latestDateStamp[0]);
                            Long diffDatabase = simpleDateFormat.parse(dateStamp).getTime() - databaseDateStamp.getTime();
                            if(diffDatabase<0)
                                postDao.create(new Post(dateStamp, text, title, 4, id, url, shortText, selfURL, commentCount));
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return model;
    }

    /**
     * Only DatabaseWork sets this to 1, and nothing shown sets it back to 0, so it stays 1 for the
     * life of the instance.
     */
    public int flag = 0;
    public int flag_endless = 0;
    /**
     * This is the page number appended by returnURL. A refresh resets it to 1 and each load-more
     * adds 1.
     */
    int offset = 1;
    /**
     * This is 1 when the last response or table read produced no posts. Only onCreateView reads
     * it.
     */
    public int flag_null_page = 0;
    /**
     * The category id used by the queries in DatabaseWork and fromDatabase. parseJSONResponse uses
     * the literal 4 instead.
     */
    public int id= 4;
    RuntimeExceptionDao<Post, Integer> postDao;
    DatabaseHelper dbHelper = null;
    /**
     * This sets postDao, which parseJSONResponse writes through. It sets flag to 1 when any row
     * exists for this category. A failing query is logged and leaves flag as it was.
     */
    public void DatabaseWork(){
        postDao = getHelper().getPostRuntimeDao();
        try{
            GenericRawResults<String[]> rawResults = postDao.queryRaw("select postId from post where cat_id="+id);
            List<String[]> results = rawResults.getResults();
            if(results.size()>0)
                flag = 1;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The helper is obtained once through OpenHelperManager and reused for every DAO lookup after
     * that.
     */
    private DatabaseHelper getHelper(){
        if(dbHelper == null)
            dbHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        return dbHelper;
    }

    @Override
    public void onRefresh() {
        // flag_endless below 1 means a swipe or the first load, not a load-more.
        if(flag_endless<1) {
            L.t(getActivity(), "Sync on Progress");
            // A refresh asks for the first page again.
            offset = 1;
        }
        else{
            L.t(getActivity(), "Fetching 10 more data");
        }
        if(NetworkUtils.isConnected(getActivity())){
            // DatabaseWork runs before the request is queued, so postDao and flag are ready when
            // the response is parsed.
            DatabaseWork();
            sendJsonRequest();
        }
        else{
            // With no connection the stored posts are shown, and the spinner stops here because no
            // request is queued.
            OfflineWork();
            if(mSwipeRefreshLayout.isRefreshing()){
                mSwipeRefreshLayout.setRefreshing(false);
            }
            L.t(getActivity(), "No internet connection.");
        }
    }


    /**
     * When the table has no posts, the adapter keeps its previous data and only flag_null_page
     * changes.
     */
    public void OfflineWork() {
        // The stored posts replace the list, so no page is being added.
        flag_endless = 0;
        model = fromDatabase();
        if(model.isEmpty())
            flag_null_page = 1;
        else {
            flag_null_page = 0;
            lokSewaPageAdapter.setData(model,url);
        }
    }

    /**
     * This builds a new list from every stored post of category id, newest dateAdded first. Column
     * positions are found by name, so the column order in the table does not matter. A name that
     * is absent leaves its index at 0, which reads the first column. Any failure is logged, and
     * the posts built so far are returned.
     */
    public ArrayList<Model_items> fromDatabase() {
        ArrayList<Model_items> model  = new ArrayList<>();
        int mDate = 0;
        int mDescription = 0;
        int mTitle = 0;
        int mThumbnailUrl = 0;
        int mShortContent = 0;
        int mSelfUrl = 0;
        int mCommentCount = 0;
        postDao = getHelper().getPostRuntimeDao();
        try{
            GenericRawResults<String[]> rawResults = postDao.queryRaw("select * from post where cat_id="+id+" order by dateAdded desc");
            String[] column = rawResults.getColumnNames();
            for(int i=0; i< column.length; i++){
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
            int size = results.size();
            for(int i=0; i<size; i++){
                Model_items item = new Model_items();
                String[] resultArray = results.get(i);
                String published_date = resultArray[mDate];
                // Stored posts show their raw date stamp, not an age label.
                item.setPublished_date(published_date);
                String contentDetail = resultArray[mDescription];
                item.setContentDetail(contentDetail);
                String contentDescription = resultArray[mTitle];
                contentDescription = contentDescription.replace("&#8211;", "-");
                contentDescription = contentDescription.replace("&#8230;", "...");
                item.setTitle(contentDescription);
                String thumbnailUrl = resultArray[mThumbnailUrl];
                item.setThumbnailUrl(thumbnailUrl);
                String shortContent = resultArray[mShortContent];
                item.setContent(shortContent);
                String selfUrl = resultArray[mSelfUrl];
                item.setSelfURL(selfUrl);
                String commentCount = resultArray[mCommentCount];
                item.setComment(commentCount);
                model.add(item);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return model;
    }
}
