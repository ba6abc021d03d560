/*
 * Shows one category's posts in a pull-to-refresh list that loads more pages as the user scrolls.
 * Each page is fetched as JSON over Volley, and the posts are also kept in a local ORMLite post
 * table under cat_id 3. A swipe, the first load and a load-more all go through onRefresh. With a
 * connection, onRefresh runs DatabaseWork, which opens the DAO and notes whether stored posts
 * exist, and then sendJsonRequest, whose response goes through parseJSONResponse into the shared
 * model list and the adapter. Without a connection, or when the request fails, OfflineWork fills
 * the list from the stored posts instead, and the int flags carry state between these calls.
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

public class GyanBigyanFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView data;
    private RequestQueue mRequestQueue;
    private VolleySingleton mVolleySingleton;
    /**
     * Shared list of shown posts: parseJSONResponse appends to it, while a refresh response or
     * OfflineWork replaces it with a new list.
     */
    private ArrayList<Model_items> model = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayoutManager linearLayoutManager;
    private LokSewaPageAdapter lokSewaPageAdapter;

    /**
     * Base request URL ending in page=, to which returnURL appends offset.
     */
    public String URL = "http://lessons-site.example/api/get_category_posts/?slug=gyan-bigyan&page=";

    /**
     * Durations in milliseconds; DAY is 86,400,000, still within int range.
     */
    private static final int SECOND = 1000;
    private static final int MINUTE = 60 * SECOND;
    private static final int HOUR = 60 * MINUTE;
    private static final int DAY = 24 * HOUR;
    /**
     * Thumbnail URL of the post parsed last; it is emptied for each post and also passed to the
     * adapter's setData.
     */
    public String url ="";

    RuntimeExceptionDao<Post, Integer> postDao;
    RuntimeExceptionDao<Category, Integer> categoryDao;
    DatabaseHelper dbHelper = null;
    /**
     * flag becomes 1 once DatabaseWork finds stored posts for this category, and nothing here sets
     * it back to 0; flag_endless is 1 while a load-more is on its way; flag_null_page is 1 when
     * the last load gave no posts.
     */
    public int flag = 0;
    public int flag_endless =0;
    /**
     * Page number sent as the page= query value, starting at 1.
     */
    int offset=1;
    public int flag_null_page=0;

    /**
     * Category id used by DatabaseWork and fromDatabase; it equals the cat_id 3 written literally
     * in parseJSONResponse's queries and in the Post rows it creates.
     */
    public int id = 3;

    /**
     * The URL is set on the new fragment only; other instances keep theirs.
     */
    public static GyanBigyanFragment getInstance(String URL) {
        GyanBigyanFragment mainFragment = new GyanBigyanFragment();
        mainFragment.URL = URL;
        return mainFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVolleySingleton = VolleySingleton.getsInstance();
        // The request queue is fetched once here and reused by every sendJsonRequest.
        mRequestQueue = mVolleySingleton.getRequestQueue();
        setHasOptionsMenu(true);

    }

    /**
     * offset starts at 1 and grows on load-more, for example page=2 after one load-more. A
     * pull-to-refresh sets it back to 1.
     */
    public String returnURL(){
        return URL+offset;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_my, container, false);
        data = (RecyclerView) view.findViewById(R.id.list);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContent);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        data.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        data.setLayoutManager(linearLayoutManager);
        lokSewaPageAdapter = new LokSewaPageAdapter(getActivity());
        data.setAdapter(lokSewaPageAdapter);

        // Runs only after the list, swipe layout and adapter exist, since onRefresh and
        // OfflineWork use mSwipeRefreshLayout and lokSewaPageAdapter.
        onRefresh();

        //Listener for infinite scrolling

        data.setOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // A load-more reuses onRefresh with flag_endless set, so offset is kept rather
                // than reset to 1, and the next page is appended to the list.
                offset++;
                flag_endless = 1;
                GyanBigyanFragment.this.onRefresh();
            }
        });

        // onRefresh above runs synchronously as far as OfflineWork, so with no connection and no
        // stored posts flag_null_page is already 1 here and the empty-page layout is returned; a
        // network response arrives later and cannot change this choice.
        return flag_null_page==1 ?
                inflater.inflate(R.layout.fragment_null_page, container, false) :
                view;
    }

    /**
     * postDao must already be set, as DatabaseWork does in onRefresh, because parseJSONResponse
     * writes or checks every parsed post through it.
     */
    public void sendJsonRequest() {

        // 1 when this request is a load-more; its response is handled as one whatever
        // flag_endless is by the time it arrives.
        final int request_endless = flag_endless;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, returnURL(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // parseJSONResponse appends to the model field and returns that same list, so each
                // page loaded adds to the posts already shown. A refresh starts the list again.
                flag_endless = request_endless;
                if(flag_endless == 0)
                    model = new ArrayList<>();
                model = parseJSONResponse(response);
                // The page is parsed: a later refresh is no longer paging.
                flag_endless = 0;

                // flag_null_page is read only by onCreateView, which has already picked its layout
                // by the time a response arrives.
                if(model.isEmpty()){
                    flag_null_page = 1;
                }else{
                    flag_null_page = 0;
                }
                // url holds the thumbnail URL left by the last parsed post, or an empty string.
                lokSewaPageAdapter.setData(model,url);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The request failed: the stored posts stand in, as when offline.
                OfflineWork();
            }
        });

        // The spinner stops once the request is built, before any reply; Volley calls the
        // listeners later.
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        mRequestQueue.add(request);
    }

    //Parsing
    public ArrayList<Model_items> parseJSONResponse(JSONObject response) {


        // Each entry of the posts array becomes a Model_items appended to model and, under the
        // rules below, a Post row. A JSONException or ParseException ends the loop and keeps the
        // posts added so far, and a null or empty response returns model unchanged.
        if (response != null && response.length() > 0) {
            try {
                JSONArray jsonArray = response.getJSONArray("posts");
                // The newest stored date as it was before this page, read at its first post.
                String newestStored = null;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject currentObj = jsonArray.getJSONObject(i);
                    Model_items item = new Model_items();
                    // Inside the loop, id is the post's string id and hides the int field of the
                    // same name.
                    String id = currentObj.getString("id");
                    item.setId(id);
                    String title = currentObj.getString("title");
                    // Two HTML entities in the title are turned into plain characters for display;
                    // the stored Post gets the raw title.
                    String displayTitle = title.replace("&#8211;","-");
                    displayTitle = displayTitle.replace("&#8230;","...");
                    item.setTitle(displayTitle);
                    String selfUrl = currentObj.getString("url");
                    item.setSelfURL(selfUrl);
                    String comment = currentObj.getString("comment_count");
                    item.setComment(comment);
                    String contentDetail = currentObj.getString("content");

                    // Images are removed before the text is taken, so shortContent is the first 65
                    // characters of the plain text, or all of it when shorter, while contentDetail
                    // keeps the raw HTML.
                    Document html = Jsoup.parse(contentDetail);
                    html.select("img").remove();
                    String fullContent = html.text();
                    String shortContent = fullContent.substring(0, Math.min(65, fullContent.length()));
                    item.setContent(shortContent);
                    item.setContentDetail(contentDetail);

                    String date = currentObj.getString("date");
                    // A date not in this pattern throws ParseException, which ends the parsing of
                    // the whole page; the pattern is read in the device's default time zone.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date newDate = simpleDateFormat.parse(date);
                    Long longTime = newDate.getTime();
                    Long difference = System.currentTimeMillis() - longTime;

                    // difference is in milliseconds here, and only the first matching branch sets
                    // the label. For example, 3 days is 259,200,000 ms, giving "3 days ago". From
                    // 30 whole days on the date itself is shown, and a gap under one second sets
                    // no label.
                    if (difference > DAY) {
                        if ((difference / DAY) > 1 && (difference / DAY) <30) {
                            item.setPublished_date(difference / DAY + " days ago");

                        } else if ((difference / DAY) == 1) {
                            item.setPublished_date(difference / DAY + " day ago");


                        } else if ((difference / DAY) >= 30) {
                            item.setPublished_date(date);
                        }
                        difference = difference / DAY;
                    }


                    else if (difference > HOUR) {
                        if (difference / HOUR > 1) {
                            item.setPublished_date(difference / HOUR + " hours ago");

                        } else {
                            item.setPublished_date(difference / HOUR + " hour ago");

                        }
                        difference = difference / HOUR;
                    }

                    else if (difference > MINUTE) {
                        if (difference / MINUTE > 1) {
                            item.setPublished_date(difference / MINUTE + " minutes ago");

                        } else {
                            item.setPublished_date(difference / MINUTE + " minute ago");

                        }
                        difference = difference / MINUTE;
                    }

                    else if (difference > SECOND) {
                        if (difference / SECOND > 1) {
                            item.setPublished_date(difference / SECOND + " seconds ago");

                        } else {
                            item.setPublished_date(difference / SECOND + " second ago");

                        }

                    }

                    // thumbnail stays null when thumbnail_images is missing, so no thumbnail URL
                    // is set. When that object exists but lacks a full entry, the caught exception
                    // leaves url empty and the item gets an empty URL.
                    JSONObject thumbnail = null;
                    url = "";
                    try {
                        thumbnail = currentObj.getJSONObject("thumbnail_images");

                        if (thumbnail.length() > 0) {
                            JSONObject full = thumbnail.getJSONObject("full");

                            // url is a field, emptied above for each post and set only when a
                            // "full" thumbnail entry is found.
                            url = full.getString("url");

                        }
                    } catch (JSONException e1) {
                    }

                    if (thumbnail != null) {
                        item.setThumbnailUrl(url);
                    }

                    model.add(item);
                    // The adapter is told of each append; the whole list is handed over later
                    // through setData.
                    lokSewaPageAdapter.notifyDataSetChanged();

                    // With flag at 1, a post is stored only if its date is later than the newest
                    // stored date. For example, a newest stored date of 10:00 and a post at 10:05
                    // give a gap of 300,000 ms, so the post is stored. With flag at 0, every post
                    // is stored without a check.
                    if(flag ==1) {
                        try {
                            // Read once a page, so the page's own posts don't raise it.
                            if(newestStored == null) {
                                GenericRawResults<String[]> row = postDao.queryRaw("select MAX(dateAdded) from post where cat_id=3");
                                String dateDatabase[] =row.getFirstResult();
                                newestStored = dateDatabase[0];
                            }
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date myDate = formatter.parse(newestStored);
                            Long dateGap = formatter.parse(date).getTime() - myDate.getTime();
                            if(dateGap>0) {
                                postDao.create(new Post(date, fullContent, title, 3, id, url, shortContent, selfUrl, comment));
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                }else {
                        postDao.create(new Post(date, fullContent, title, 3, id, url, shortContent, selfUrl, comment));
                    }

                    // On a load-more, a post is stored only if it is older than the oldest stored
                    // post. MIN is read again for each post, so each one stored lowers the bar for
                    // the next. A post just stored above has a date no earlier than that MIN, so
                    // its gap is not negative and it is not stored twice.
                    if(flag_endless ==1){
                        try{
                            GenericRawResults<String[]> row = postDao.queryRaw("select MIN(dateAdded) from post where cat_id=3");
                            String dateDatabase[] =row.getFirstResult();
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date myDate = formatter.parse(dateDatabase[0]);
                            Long dateGap = formatter.parse(date).getTime() - myDate.getTime();
                            if(dateGap<0) {
                                postDao.create(new Post(date, fullContent, title, 3, id, url, shortContent, selfUrl, comment));
                            }

                        }catch (Exception e){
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
        // The returned list is the model field itself.
        return model;
    }

    //Database Check

    public void DatabaseWork() {

        // Opens the DAO that parseJSONResponse writes through, which is why onRefresh calls this
        // before sendJsonRequest.
        postDao = getHelper().getPostRuntimeDao();

        try {
            // Any stored row for the category sets flag to 1, which makes parseJSONResponse store
            // only posts newer than the newest stored; finding no rows leaves flag as it was.
            GenericRawResults<String[]> rawResults = postDao.queryRaw("select postId from post where cat_id="+id);
            List<String[]> row = rawResults.getResults();
            if (row.size() > 0) {
                flag = 1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    //Database Helper

    private DatabaseHelper getHelper() {
        // The helper is fetched from OpenHelperManager once and kept in dbHelper for later calls.
        if (dbHelper == null) {
            dbHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        }
        return dbHelper;
    }


    @Override
    public void onRefresh() {
        // flag_endless below 1 means a swipe refresh or the first load from onCreateView; 1 means
        // the scroll listener asked for the next page.
        if(flag_endless<1) {
            L.t(getActivity(), "Sync on Progress");
            // A refresh asks for the first page again.
            offset = 1;
        }else{
            L.t(getActivity(), "Fetching 10 more data");
        }
        //check for internet connection

        if (NetworkUtils.isConnected(getActivity())) {
            DatabaseWork();
            sendJsonRequest();
        }
        else{
            // With no connection, the stored posts are shown at once and the spinner is stopped
            // here, since no request is made.
            OfflineWork();
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            L.t(getActivity(),"No internet connection.");
        }
    }

    public void OfflineWork() {
        // The stored posts replace the list, so no page is being added.
        flag_endless = 0;
        // fromDatabase returns the posts newest first by dateAdded.
        model = fromDatabase();

        // With no stored posts setData is not called, so the adapter keeps whatever it showed
        // before.
        if(model.isEmpty()){
            flag_null_page = 1;
        }else {
            flag_null_page = 0;
            lokSewaPageAdapter.setData(model,url);
        }
    }

    public ArrayList<Model_items> fromDatabase() {
        ArrayList<Model_items> model2 = new ArrayList<>();
        // Column positions are found by name below; a name not in the result leaves its index at
        // 0, the first column.
        int mDate=0, mDescription=0, mTitle=0, mThumbnailUrl=0, mShortContent=0, mSelfUrl=0, mCommentCount=0;

        // Set here as well because the offline path reaches this without DatabaseWork having run.
        postDao = getHelper().getPostRuntimeDao();

        try{
            GenericRawResults<String[]> rawResults = postDao.queryRaw("select * from post where cat_id="+id+" order by dateAdded desc");

            String[] colName = rawResults.getColumnNames();

            for(int i = 0; i < colName.length; i++){
                if(colName[i].equals("dateAdded")){
                    mDate = i;
                }
                if (colName[i].equals("description")){
                    mDescription = i;
                }
                if (colName[i].equals("title")){
                    mTitle = i;
                }
                if (colName[i].equals("thumbnailUrl")) {
                    mThumbnailUrl = i;
                }
                if (colName[i].equals("content")){
                    mShortContent = i;
                }
                if (colName[i].equals("selfUrl")){
                    mSelfUrl = i;
                }
                if (colName[i].equals("commentCount")){
                    mCommentCount = i;
                }
            }

            List<String[]> result = rawResults.getResults();
            int size = result.size();

            for(int i = 0; i < size; i++) {
                Model_items item = new Model_items();
                String resultString[] = result.get(i);
                String date = resultString[mDate];
                // Stored items carry the raw date string, not the relative label built in
                // parseJSONResponse.
                item.setPublished_date(date);
                String content = resultString[mDescription];
                item.setContentDetail(content);
                String title = resultString[mTitle];
                title = title.replace("&#8211;","-");
                title = title.replace("&#8230;","...");
                item.setTitle(title);
                String thumbnailUrl = resultString[mThumbnailUrl];
                item.setThumbnailUrl(thumbnailUrl);
                String shortContent = resultString[mShortContent];
                item.setContent(shortContent);
                String selfUrl = resultString[mSelfUrl];
                item.setSelfURL(selfUrl);
                String commentCount = resultString[mCommentCount];
                item.setComment(commentCount);
                model2.add(item);
            }
        }catch (Exception e){
            // A failure returns the posts read so far, or an empty list, which OfflineWork treats
            // as having no data.
            e.printStackTrace();
        }
        return model2;
    }

}
