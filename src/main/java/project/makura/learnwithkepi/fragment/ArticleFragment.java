/*
 * Shows a category's posts in a swipe-to-refresh RecyclerView. Pages of JSON are loaded through a
 * shared Volley queue, and an ORMLite post table is used instead when the device is offline or a
 * request fails. onRefresh is the single entry point for the first load, the swipe gesture and
 * scroll-driven load-more. When connected it runs DatabaseWork, which fetches postDao and sets
 * flag, then sendJsonRequest, whose response goes through parseJSONResponse. Otherwise OfflineWork
 * lists the rows returned by fromDatabase. The fields model, url, offset, flag, flag_endless and
 * flag_null_page carry state between these steps, and postDao must be set before a response is
 * parsed.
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

public class ArticleFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView data;
    /**
     * The list handed to the adapter. A refresh response replaces it, a load-more response appends
     * to it, and fromDatabase replaces it when the device is offline or a request fails.
     */
    private ArrayList<Model_items> model = new ArrayList<>();
    private LinearLayoutManager linearLayoutManager;
    private RequestQueue mRequestQueue;
    private LokSewaPageAdapter lokSewaPageAdapter;
    /**
     * Holds the full-size thumbnail URL of the most recently parsed post. It is passed to the
     * adapter's setData alongside the list.
     */
    public String url = "";
    RuntimeExceptionDao<Category,Integer> categoryDao;
    RuntimeExceptionDao<Post,Integer> postDao;
    DatabaseHelper dbHelper = null;
    /**
     * Set to 1 by DatabaseWork when rows exist for id, and nothing in this class sets it back to
     * 0. While it is 1, parseJSONResponse inserts only posts dated after the newest stored one.
     */
    public int flag=0;
    /**
     * Set to 1 by onLoadMore before it calls onRefresh, which then keeps offset instead of
     * resetting it to 1. The response handler and OfflineWork clear it again.
     */
    public int flag_endless = 0;
    /**
     * The page number appended to URL. It starts at 1, a refresh resets it to 1, and each
     * load-more raises it by one.
     */
    int offset=1;
    /**
     * Read by onCreateView to choose the empty-page layout. Only the offline path can set it
     * before that check, because a network response arrives later.
     */
    public int flag_null_page =0;
    /**
     * The category used by the select queries in DatabaseWork and fromDatabase. The inserts and
     * date comparisons in parseJSONResponse use the literal 6 instead.
     */
    public int id=6; //by default
    private VolleySingleton mVolleySingleton;
    /**
     * Durations in milliseconds, compared against the difference between the current time and a
     * post's publication time.
     */
    private static final int SECOND = 1000;
    private static final int MINUTE = 60 * SECOND;
    private static final int HOUR = 60 * MINUTE;
    private static final int DAY = 24 * HOUR;

    /**
     * Each instance's own; the page number is appended by returnURL.
     */
    public String URL = "http://news-portal.example/api/get_category_posts/?slug=articles&page=";
    public static ArticleFragment getInstance(String url) {
        ArticleFragment lok = new ArticleFragment();
        // Sets this fragment's URL only, so fragments for other categories keep theirs.
        lok.URL = url;
        return lok;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The queue must be ready before onCreateView, because onCreateView calls onRefresh, which
        // can queue a request straight away.
        mVolleySingleton = VolleySingleton.getsInstance();
        mRequestQueue = mVolleySingleton.getRequestQueue();
        setHasOptionsMenu(true);}

    /**
     * For example, with URL ending in "page=" and offset 2, this returns the same text ending in
     * "page=2". The value is read when the request is built.
     */
    public String returnURL(){
        return URL + offset;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_my, container, false);
        data =(RecyclerView) view.findViewById(R.id.list);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContent);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        data.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        data.setLayoutManager(linearLayoutManager);
        // The adapter is attached before the first onRefresh because both the response handler and
        // OfflineWork call setData on it.
        lokSewaPageAdapter = new LokSewaPageAdapter(getActivity());


        data.setAdapter(lokSewaPageAdapter);
        // Runs the first load immediately. mSwipeRefreshLayout and the adapter must already be
        // assigned, since both are used on this path.
        onRefresh();
        // At the end of the list, offset goes from 1 to 2 and flag_endless is set before onRefresh
        // runs, so the request asks for the second page and its result is appended.
        data.setOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {

            @Override
            public void onLoadMore(int current_page) {
                offset = offset+1;
                flag_endless =1;
                onRefresh();
            }
        });

        // On the first creation with no network and no stored posts, OfflineWork has already set
        // the flag, so the empty layout is returned instead of the list.
        if(flag_null_page==1 ){
            View null_page = inflater.inflate(R.layout.fragment_null_page, container, false);
            return null_page;
        }else
        return view;

    }
    /**
     * Builds a GET request for the current page and adds it to the shared queue. The response is
     * parsed and handed to the adapter, and a failure falls back to stored posts.
     */
    public void sendJsonRequest() {
        // 1 when this request is a load-more; its response is handled as one whatever
        // flag_endless is by the time it arrives.
        final int request_endless = flag_endless;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,returnURL(),
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // parseJSONResponse appends to this list and returns it. A refresh starts it again
                // from the first page; load-more adds the next page to the pages loaded so far. The
                // url argument is the last thumbnail URL parsed.
                flag_endless = request_endless;
                if(flag_endless==0)
                    model = new ArrayList<>();
                model = parseJSONResponse(response);
                // The page is parsed: a later refresh is no longer paging.
                flag_endless = 0;

                // Unlike OfflineWork, an empty result here is still passed to the adapter, so the
                // visible list is emptied.
                if(model.isEmpty()) {
                    flag_null_page = 1;
                }
                else
                    flag_null_page = 0;
                lokSewaPageAdapter.setData(model, url);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The request failed: the stored posts stand in, as when offline.
                OfflineWork();
            }
        });
        // The refresh spinner stops as soon as the request is queued, without waiting for the
        // response.
        if(mSwipeRefreshLayout.isRefreshing()){
            mSwipeRefreshLayout.setRefreshing(false);
        }
        mRequestQueue.add(request);

    }

    /**
     * Turns each entry of the posts array into a Model_items, appends it to the model field and
     * may store it in the post table. A null or empty response returns model unchanged. A
     * JSONException or ParseException stops the loop, and the posts added before it remain.
     */
    public ArrayList<Model_items> parseJSONResponse(JSONObject response) {


        if (response != null && response.length() > 0) {
            try {
                JSONArray arrayPosts = response.getJSONArray("posts");
                // The newest stored date as it was before this page, read at its first post.
                String newestStored = null;
                for (int i = 0; i < arrayPosts.length(); i++) {
                    JSONObject currentPost = arrayPosts.getJSONObject(i);

                    Model_items model_child = new Model_items();


                    String ID = currentPost.getString("id");
                    model_child.setId(ID);

                    String title = currentPost.getString("title");
                    // The two HTML numeric entities are replaced by the plain text shown here. The
                    // raw title is what gets stored, so fromDatabase repeats this replacement when
                    // reading.
                    String replacedTitle  = title.replace("&#8211;", "-");
                    String finalTitle = replacedTitle.replace("&#8230;", "...");

                    model_child.setTitle(finalTitle);
                    String selfURL = currentPost.getString("url"); //url of the thread/ self url
                    model_child.setSelfURL(selfURL);
                    String commentCount = currentPost.getString("comment_count");
                    model_child.setComment(commentCount);

                    //Content of the post
                    String content = currentPost.getString("content");

                    // Images are removed before the text is extracted, so a post whose content is
                    // only images gets an empty description.
                    Document doc2 = Jsoup.parse(content);
                    doc2.select("img").remove();
                    String description =  doc2.text();
                    // The preview is at most 65 characters: a 200-character text gives its first
                    // 65 characters, and a 40-character text is kept whole.
                    String shortContent =  description.substring(0, Math.min(65, description.length()));

                    model_child.setContent(shortContent);
                    model_child.setContentDetail(content);

                    String date = currentPost.getString("date");

                    // The date is parsed in the device's default time zone. A date that does not
                    // match this pattern throws a ParseException, which ends the parsing of the
                    // whole page.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    Long published_date, final_times;
                    Date date2 = dateFormat.parse(date);
                    published_date = date2.getTime();
                    Long now = System.currentTimeMillis();
                    final_times = now - published_date;
                    // Only the first matching stage sets the text. For 47 hours: 47h > DAY, and
                    // integer division gives "1 day ago". For 90000 ms: "1 minute ago". From 30
                    // days on, the date itself is shown. Under one second, no text is set.
                    if (final_times > DAY) {
                        if ((final_times / DAY) > 1 && (final_times / DAY) < 30)
                            model_child.setPublished_date(final_times / DAY + " days ago");
                        else if ((final_times / DAY) == 1)
                            model_child.setPublished_date(final_times / DAY + " day ago");
                        else if((final_times / DAY) >= 30)
                            model_child.setPublished_date(date);
                        final_times = final_times / DAY;
                    }
                    else if (final_times > HOUR) {
                        // For 5,400,000 ms (1.5 hours), integer division gives 1, so the text is
                        // "1 hour ago".
                        if ((final_times / HOUR) > 1)
                            model_child.setPublished_date(final_times / HOUR + " hours ago");
                        else
                            model_child.setPublished_date(final_times / HOUR + " hour ago");
                        final_times = final_times / HOUR;
                    }
                    else if (final_times > MINUTE) {
                        if ((final_times / MINUTE) > 1)
                            model_child.setPublished_date(final_times / MINUTE + " minutes ago");
                        else
                            model_child.setPublished_date(final_times / MINUTE + " minute ago");
                        final_times = final_times / MINUTE;

                    }
                    else if (final_times > SECOND) {
                        if ((final_times / SECOND) > 1)
                            model_child.setPublished_date(final_times / SECOND + " seconds ago");
                        else
                            model_child.setPublished_date(final_times / SECOND + " second ago");
                    }



                    JSONObject jsonObject_thumbnail=null;
                    url = "";



                    try {


                        // A missing thumbnail_images key throws and is ignored, leaving
                        // jsonObject_thumbnail null, so no thumbnail is set. Without a full image
                        // the post's url stays empty.
                        jsonObject_thumbnail = currentPost.getJSONObject("thumbnail_images");
                        if(jsonObject_thumbnail.length()>0) {


                            JSONObject jsonObject_full = jsonObject_thumbnail.getJSONObject("full");
                            // url is a fragment field, emptied above for each post.
                            url = jsonObject_full.getString("url");



                        }
                    }
                    catch(JSONException e)
                    {

                    }
                    // If thumbnail_images is present but empty, or has no "full" entry,
                    // jsonObject_thumbnail is already set while url is still empty, so the
                    // thumbnail URL is set to an empty string.
                    if(jsonObject_thumbnail!=null){
                        model_child.setThumbnailUrl(url);}




                    model.add(model_child);

                    lokSewaPageAdapter.notifyDataSetChanged();

                    //Inserting data to database

                    if (flag==1) {

                        // If the query or either parse fails, for example because the stored
                        // maximum is null, the exception is printed and this post is not inserted.
                        // newestStored then stays null, so the query runs again for the next post.
                        try{
                            // Newest stored date for cat_id 6, which is also the default id. When
                            // posts are already stored, only posts newer than this are inserted.
                            // It is read once a page, so the page's own posts don't raise it.
                            if(newestStored == null) {
                                String maxDate = "select MAX(dateAdded) from post where cat_id=6";
                                GenericRawResults<String[]> results =
                                        postDao.queryRaw(maxDate);
                                //there should be one result
                                String[] firstResult = results.getFirstResult();
                                newestStored = firstResult[0];
                            }
                            Date storedDate;
                            SimpleDateFormat dateFormatDb = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            storedDate = dateFormatDb.parse(newestStored);
                            Long dateLatestDb, first_difference;
                            Date date3 = dateFormatDb.parse(date);
                            dateLatestDb = date3.getTime();
                            first_difference = dateLatestDb - storedDate.getTime();
                            // A post one second newer than the stored maximum gives 1000, which is
                            // above 0, so it is inserted. A post with exactly the same date gives
                            // 0 and is not inserted.
                            if(first_difference > 0)
                            {// database has not latest post

                                // The post is stored with the full extracted text as its
                                // description, the raw title, category 6 and the thumbnail URL
                                // found for this post.
                                postDao.create(new Post(date, description, title, 6, ID, url, shortContent,selfURL,commentCount));

                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                        }
                    else
                        postDao.create(new Post(date, description, title, 6, ID, url, shortContent,selfURL,commentCount));

                    // On a load-more page, posts older than the oldest stored one are also
                    // inserted, so paging further back extends the table as well.
                    if(flag_endless==1){
                        try{


                            String minDate = "select MIN(dateAdded) from post where cat_id=6";
                            GenericRawResults<String[]> results =
                                    postDao.queryRaw(minDate);
                            //there should be one result
                            String[] firstResult = results.getFirstResult();
                            Date storedDate;
                            SimpleDateFormat dateFormatDb = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            storedDate = dateFormatDb.parse(firstResult[0]);
                            Long dateLatestDb, first_difference;
                            Date date3 = dateFormatDb.parse(date);
                            dateLatestDb = date3.getTime();
                            first_difference = dateLatestDb - storedDate.getTime();
                            // A post one minute older than the stored minimum gives -60000, which
                            // is below 0, so it is inserted.
                            if(first_difference < 0)
                            {// post is older than anything stored


                                postDao.create(new Post(date, description, title, 6, ID, url, shortContent,selfURL,commentCount));

                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }

                        }
                    }


            } catch (JSONException e) {
                // The page parse ends here. Posts already added to model stay in it, and those not
                // yet reached are dropped.
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // This is the same list object as the model field, so callers that assign the result get
        // the appended list back.
        return model;
    }

    /**
     * Must run before a response is parsed, because it assigns the postDao that parseJSONResponse
     * uses. It sets flag to 1 when any stored post has cat_id equal to id.
     */
    public void DatabaseWork() {

        postDao = getHelper().getPostRuntimeDao();
        try{
            String selectSQL = "select postId from post where cat_id=" +id;
            GenericRawResults<String[]> rawResults =
                    postDao.queryRaw(selectSQL);
            List<String[]> results = rawResults.getResults();
            int size = results.size();
            if(size>0){

                flag=1; //Data Exists in database
            }
        }
        catch (Exception e){
            // A failed query is printed and leaves flag as it was.
            e.printStackTrace();
        }
    }
    /**
     * Obtains the ORMLite helper from OpenHelperManager on first use and caches it for later calls
     * in this fragment.
     */
    private DatabaseHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        }
        return dbHelper;
    }
    @Override
    public void onRefresh() {
        if(flag_endless<1) {
            L.t(getActivity(), "Sync on Progress");
            // A refresh asks for the first page again.
            offset = 1;
        }
        else {
            L.t(getActivity(), "Fetching 10 more data");
        }
        // When connected, stored posts are checked first and then the page is requested. When
        // offline, stored posts are listed instead, and the spinner is stopped here because
        // sendJsonRequest does not run.
        if (NetworkUtils.isConnected(getActivity())) {
            DatabaseWork();
            sendJsonRequest();
        }
        else{
            OfflineWork();
            if(mSwipeRefreshLayout.isRefreshing()){
                mSwipeRefreshLayout.setRefreshing(false);
            }
            L.t(getActivity(), "No internet connection.");

        }
    }


    /**
     * Used when there is no connection and when a request fails. If nothing is stored, only
     * flag_null_page changes, and the adapter keeps whatever it showed before.
     */
    public void OfflineWork(){
        // The stored posts replace the list, so no page is being added.
        flag_endless = 0;
        model = fromDatabase();
        if(model.isEmpty())
        {
            flag_null_page = 1;
        }
        else {
            flag_null_page = 0;
            lokSewaPageAdapter.setData(model,url);
        }
    }
    /**
     * Reads every stored post for id, newest first, into a new list. The published date shown is
     * the stored date text, not an "ago" phrase. Any exception is printed, and the rows read so
     * far are returned, possibly none.
     */
    public ArrayList<Model_items> fromDatabase(){
        ArrayList<Model_items> model = new ArrayList<>();
        String[] column;
        int date,description,title,thumbnailUrl,shortContent,selfUrl,commentCount;
        // Each index defaults to 0, so a column that is not found is read from the first column.
        date=description=title=thumbnailUrl=shortContent=selfUrl=commentCount=0;
        postDao = getHelper().getPostRuntimeDao();
        try{

            // Dates are kept in the same yyyy-MM-dd HH:mm:ss text form that parseJSONResponse
            // parses, and text in that form sorts in time order, so descending order puts the
            // newest first.
            String allPost = "select * from post where cat_id=" +id + " order by dateAdded desc";
            GenericRawResults<String[]> rawResults = postDao.queryRaw(allPost);

                // Column positions are looked up by name, so the layout does not depend on the
                // column order of the table.
                column =rawResults.getColumnNames();
            for(int i=0;i<column.length;i++) {
                if(column[i].equals("dateAdded")) {
                    date=i;
                }
                if(column[i].equals("description")) {
                    description=i;
                }
                if(column[i].equals("title")) {
                    title=i;
                }
                if(column[i].equals("thumbnailUrl")) {
                    thumbnailUrl=i;
                }
                if(column[i].equals("content")) {
                    shortContent=i;
                }
                if(column[i].equals("selfUrl")) {
                    selfUrl=i;
                }
                if(column[i].equals("commentCount")) {
                    commentCount=i;
                }

            }

                // The rows are fetched from the same raw results whose column names were read
                // above.
                List<String[]> results = rawResults.getResults();
                int size = results.size();

                for(int j=0;j < size;j++) {
                    Model_items model_child = new Model_items();
                    String[] resultArray = results.get(j);
                    String published_date = resultArray[date];
                    model_child.setPublished_date(published_date);
                    String description_s = resultArray[description];
                    model_child.setContentDetail(description_s);
                    String titles = resultArray[title];
                    String replacedTitle  = titles.replace("&#8211;", "-");
                    String finalTitle = replacedTitle.replace("&#8230;", "...");

                    model_child.setTitle(finalTitle);
                    String thumbnailUrl_s = resultArray[thumbnailUrl];
                    model_child.setThumbnailUrl(thumbnailUrl_s);
                    String shortContent_s = resultArray[shortContent];
                    model_child.setContent(shortContent_s);
                    String self_url = resultArray[selfUrl];
                    model_child.setSelfURL(self_url);
                    String comment = resultArray[commentCount];
                    model_child.setComment(comment);


                    model.add(model_child);
                }


            }
        catch (Exception e){
            e.printStackTrace();
        }
        return model;
    }

}
