/*
 * Shows a paged list of posts from a JSON endpoint in a RecyclerView and keeps a copy of them in a
 * local ORMLite table, so the list can be rebuilt without a network. onCreateView builds the list
 * and calls onRefresh. onRefresh checks connectivity and then either runs DatabaseWork and
 * sendJsonRequest or falls back to OfflineWork. Volley hands the response to parseJSONResponse,
 * which fills the shared model list, labels each post with its age and decides which posts to
 * store, and the adapter then receives the list. offset and flag_endless are shared by the scroll
 * listener, onRefresh and the response, and decide whether a request replaces the list or adds a
 * page to it.
 */
package project.makura.learnwithkepi.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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

public class LokSewaFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Lengths of time in milliseconds, used by parseJSONResponse to pick the unit of a post's age
     * label. DAY is 86,400,000, which still fits in an int.
     */
    private static final int SECOND = 1000;
    private static final int MINUTE = 60*1000;
    private static final int HOUR = 60*60*1000;
    private static final int DAY = 24*60*60*1000;

    private ProgressDialog pDialog;

    private RecyclerView data;
    private LokSewaPageAdapter lokSewaPageAdapter;
    /**
     * The posts the adapter shows. parseJSONResponse appends to it in place, while a refresh
     * response and OfflineWork replace it with a new list.
     */
    private ArrayList<Model_items> model = new ArrayList<>();
    /**
     * Obtained once in onCreate from the shared Volley singleton, and every request this fragment
     * sends goes through it.
     */
    private RequestQueue mRequestQueue;
    private VolleySingleton mVolleySingleton;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Each instance's own endpoint, which getInstance may set. The page number is appended to it
     * by returnURL.
     */
    public String URL = "http://posts.example/api/get_category_posts/?slug=losewa-materials&page=";
    /**
     * Thumbnail URL of the last post parsed, reset to empty before each post. It is what
     * sendJsonRequest and OfflineWork pass to the adapter's setData.
     */
    public String url = "";

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Opened lazily by getHelper and then kept for reuse.
     */
    DatabaseHelper dbHelper = null;
    /**
     * Set to 1 by DatabaseWork when any row for this category is stored. While it is 1,
     * parseJSONResponse stores only posts newer than the newest stored one. No shown code sets it
     * back to 0.
     */
    public int flag = 0;

    /**
     * Assigned by DatabaseWork or fromDatabase. parseJSONResponse relies on it being set, which
     * onRefresh ensures by calling DatabaseWork just before sendJsonRequest.
     */
    RuntimeExceptionDao<Post,Integer> postDao;
    RuntimeExceptionDao<Category,Integer> categoryDao;

    /**
     * 1 while a load-more is pending and 0 for a refresh. onRefresh reads it to decide whether to
     * reset offset.
     */
    public int flag_endless = 0;
    int counter = 0;
    /**
     * Page number of the next request. It starts at 1, each load-more adds 1 and a refresh sets
     * it back to 1.
     */
    int offset = 1;
    /**
     * Set to 1 when a refresh or the cache produced no posts. onCreateView reads it to swap in the
     * empty-page layout.
     */
    public int flag_null_page = 0;
    /**
     * Category number used in the cache queries of DatabaseWork and fromDatabase.
     * parseJSONResponse writes the same number, 14, as a literal, and inside its loop a local id
     * holds the post's id instead of this field.
     */
    public int id = 14;
    /**
     * returnURL appends offset directly to the given url, so that url must end where the page
     * number belongs.
     */
    public static LokSewaFragment getInstance(String url){
        LokSewaFragment lokSewaFragment = new LokSewaFragment();
        lokSewaFragment.URL = url;
        return lokSewaFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The queue is fetched here, before onCreateView, because onCreateView already sends the
        // first request through onRefresh.
        mVolleySingleton = VolleySingleton.getsInstance();
        mRequestQueue = mVolleySingleton.getRequestQueue();
        setHasOptionsMenu(true);
    }

    /**
     * Builds the request address from the endpoint and the page number. For example, an endpoint
     * ending in page= with offset 3 gives an address ending in page=3.
     */
    public String returnURL() {
        String returnURL = URL + offset;
        return returnURL;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate( R.layout.fragment_my, container, false );
        data = (RecyclerView) view.findViewById(R.id.list);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContent);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        data.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        data.setLayoutManager(linearLayoutManager);
        lokSewaPageAdapter = new LokSewaPageAdapter(getActivity());
        data.setAdapter(lokSewaPageAdapter);
        // The first load runs before the scroll listener is attached. flag_endless is still 0, so
        // it is a refresh of page 1.
        onRefresh();
        // Each time the scroll reaches the end, the next page is requested. offset is raised
        // before onRefresh so that returnURL uses the new number, and flag_endless makes onRefresh
        // keep that offset instead of resetting it to 1.
        data.setOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                offset = offset+1;
                flag_endless = 1;
                onRefresh();
            }
        });
        // An offline start with an empty cache sets the flag before this check, because
        // OfflineWork runs at once. An online response only arrives after the view has been
        // returned. The replacement layout does not contain the list set up above.
        if(flag_null_page==1){
            view = inflater.inflate(R.layout.fragment_null_page, container, false);
        }
        return view;
    }
    public void sendJsonRequest(){
        // 1 when this request is a load-more; its response is handled as one whatever
        // flag_endless is by the time it arrives.
        final int request_endless = flag_endless;
        // Volley delivers both callbacks on the main thread, so they can update the adapter
        // directly.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, returnURL(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // parseJSONResponse appends to the model field and returns it, so each page adds
                // to the posts already shown. A refresh starts the list again.
                flag_endless = request_endless;
                if(flag_endless == 0)
                    model = new ArrayList<>();
                model = parseJSONResponse(response);
                // The page is parsed: a later refresh is no longer paging.
                flag_endless = 0;
                // On a load-more the earlier pages are still in model, so only a refresh that
                // yields no posts marks the page as empty.
                if(model.isEmpty()){
                    flag_null_page=1;
                }
                else
                    flag_null_page=0;
                // model now holds every page loaded since the last refresh.
                lokSewaPageAdapter.setData(model,url);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The request failed: the stored posts stand in, as when offline.
                OfflineWork();
            }
        });

        // The spinner stops as soon as the request is queued, not when the response comes back.
        if(mSwipeRefreshLayout.isRefreshing()){
            mSwipeRefreshLayout.setRefreshing(false);
        }

        mRequestQueue.add(request);
    }
    /**
     * Turns the posts array into Model_items appended to model, and writes posts to the cache
     * according to flag and flag_endless. A null or empty response returns model unchanged. A
     * JSONException or ParseException ends the loop, and the posts added before it stay in the
     * list.
     */
    public ArrayList<Model_items> parseJSONResponse(JSONObject response){
        if(response !=null && response.length()>0){
            try {
                JSONArray arrayPosts = response.getJSONArray("posts");
                // The newest stored date as it was before this page, read at its first post.
                String newestStored = null;
                for(int i=0;i<arrayPosts.length();i++){
                    JSONObject currentPost = arrayPosts.getJSONObject(i);
                    Model_items current = new Model_items();
                    String id = currentPost.getString("id");
                    current.setId(id);
                    String title = currentPost.getString("title");
                    // Only the en dash and ellipsis entities are replaced; any other entity in the
                    // title stays as it is.
                    String title_2 = title.replace("&#8211;", "-");
                    String title_3 = title_2.replace("&#8230;","...");
                    current.setTitle(title_3);
                    String selfUrl = currentPost.getString("url");
                    current.setSelfURL(selfUrl);
                    String comment_count = currentPost.getString("comment_count");
                    current.setComment(comment_count);
                    String content = currentPost.getString("content");
                    // Images are removed before the plain text is taken. The preview is the first
                    // 65 characters of that text, or the whole text if it is shorter, and the full
                    // HTML is kept as the detail.
                    Document doc = Jsoup.parse(content);
                    doc.select("img").remove();
                    String text = doc.text();
                    String shortText = text.substring(0, Math.min(65, text.length()));
                    current.setContent(shortText);
                    current.setContentDetail(content);
                    String date = currentPost.getString("date");
                    // A date in any other format throws ParseException, which ends the whole page
                    // at the outer catch.
                    SimpleDateFormat dateFomat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    java.util.Date dateForm = dateFomat.parse(date);
                    Long time = dateForm.getTime();
                    Long now = System.currentTimeMillis();
                    // Age of the post in milliseconds. Only the first unit that matches sets the
                    // label. Example: an age of 7,200,000 ms is not over DAY but is over HOUR,
                    // giving "2 hours ago".
                    Long systemDate = now-time;
                    // An age of one second or less, which includes a date in the future, matches
                    // no branch and leaves the label unset.
                    if(systemDate > DAY){
                        Long dateInDay = systemDate/DAY;
                        // From 30 days on the date itself is shown. Ages between 1 and 2 days give
                        // "1 day ago".
                        if(dateInDay>1 && dateInDay<30){
                            current.setPublished_date(systemDate/DAY + " days ago");
                        }
                        else if(dateInDay==1){
                            current.setPublished_date(systemDate/DAY + " day ago");
                        }
                        else if(dateInDay>=30){
                            current.setPublished_date(date);
                        }
                        systemDate = systemDate/DAY;
                    }
                    else if(systemDate > HOUR){
                        Long dateINHour = systemDate/HOUR;
                        if(dateINHour>1){
                            current.setPublished_date(systemDate/HOUR + " hours ago");
                        }
                        else
                            current.setPublished_date(systemDate/HOUR + " hour ago");
                        systemDate = systemDate/HOUR;
                    }
                    else if(systemDate > MINUTE){
                        Long dateInMinute = systemDate/MINUTE;
                        if(dateInMinute>1){
                            current.setPublished_date(systemDate/MINUTE + " minutes ago");
                        }
                        else
                            current.setPublished_date(systemDate/MINUTE + " minute ago");
                        systemDate = systemDate/MINUTE;
                    }
                    else if(systemDate > SECOND){
                        Long dateInSecond = systemDate/SECOND;
                        if(dateInSecond>1){
                            current.setPublished_date(systemDate/SECOND + " seconds ago");
                        }
                        else
                            current.setPublished_date(systemDate/SECOND + " second ago");
                    }
                    JSONObject thumbnail_imagesobj = null;
                    JSONObject full = null;
                    // A post without thumbnail_images or a full image still gets added, because
                    // the JSONException is swallowed here, with an empty url.
                    url = "";
                    try {
                        thumbnail_imagesobj = currentPost.getJSONObject("thumbnail_images");
                        if (thumbnail_imagesobj.length() > 0) {
                            full = thumbnail_imagesobj.getJSONObject("full");
                            url = full.getString("url");

                        }

                    } catch (JSONException jse1) {
                    }
                    // If thumbnail_images is missing, the thumbnail stays unset. If it is present
                    // but empty or has no full entry, the thumbnail is set to an empty string.
                    if(thumbnail_imagesobj!=null)
                        current.setThumbnailUrl(url);
                    model.add(current);

                    // The adapter is notified once per post, but the updated list only reaches it
                    // through setData after the whole page is parsed.
                    lokSewaPageAdapter.notifyDataSetChanged();
                    counter++;


                    if (flag == 1) {
                        // Store only posts newer than the newest one already saved
                        String maxDate = "";
                        try {
                            // Read once a page, so the page's own posts don't raise it.
                            if (newestStored == null) {
                                GenericRawResults<String[]> rawResults = postDao.queryRaw("select MAX(dateAdded) from post where cat_id=14");
                                String[] resultArray = rawResults.getFirstResult();
                                newestStored = resultArray[0];
                            }
                            maxDate = newestStored;
                            SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // The stored date is parsed before the comparison. If it is null or in
                            // another format, the exception is printed and this post is not
                            // stored.
                            java.util.Date dbdatestamp = sdformat.parse(maxDate);
                            Long dbCompareTime = dbdatestamp.getTime();
                            Long apiCompareTime = sdformat.parse(date).getTime();
                            Long CompareTime = apiCompareTime - dbCompareTime;
                            if (CompareTime > 0)
                                postDao.create(new Post(date, text, title, 14, id, url, shortText, selfUrl, comment_count));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else{
                        // With nothing yet stored for the category, every parsed post is written.
                        postDao.create(new Post(date, text, title, 14, id, url, shortText, selfUrl, comment_count));
                    }
                    if (flag_endless == 1) {
                        // When paging, store only posts older than the oldest one already saved
                        String minDate = "";
                        try {
                            // Unlike the newest date above, the oldest date is queried again for
                            // each post, so each older post stored here lowers the bound for the
                            // next one.
                            GenericRawResults<String[]> rawResults = postDao.queryRaw("select MIN(dateAdded) from post where cat_id=14");
                            String[] resultArray = rawResults.getFirstResult();
                            minDate = resultArray[0];
                            SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            java.util.Date dbdatestamp = sdformat.parse(minDate);
                            Long dbCompareTime = dbdatestamp.getTime();
                            Long apiCompareTime = sdformat.parse(date).getTime();
                            Long CompareTime = apiCompareTime - dbCompareTime;
                            if (CompareTime < 0)
                                postDao.create(new Post(date, text, title, 14, id, url, shortText, selfUrl, comment_count));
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
     * Fetches the post DAO and sets flag when the cache already holds any row for this category. A
     * failing query is printed and leaves flag as it was.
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
     * Returns the cached helper, asking OpenHelperManager for one with the activity as context on
     * first use.
     */
    private DatabaseHelper getHelper(){
        if(dbHelper == null){
            dbHelper = OpenHelperManager.getHelper(getActivity(),DatabaseHelper.class);
        }

        return dbHelper;
    }
    /**
     * Shared by swipe-to-refresh and load-more. Load-more sets flag_endless just before calling
     * this, and the response clears it once that page is parsed, or OfflineWork does. A refresh
     * asks for the first page again.
     */
    @Override
    public void onRefresh() {
        if(flag_endless<1) {
            L.t(getActivity(), "Sync on Progress");
            // A refresh asks for the first page again.
            offset = 1;
        }
        else{
            L.t(getActivity(), "Fetching 10 more data");
        }
        // DatabaseWork has to run first because it sets postDao and flag, and parseJSONResponse
        // reads both.
        if(NetworkUtils.isConnected(getActivity())) {
            DatabaseWork();
            sendJsonRequest();
        }
        else{

            // Offline, the cache fills the list at once. The spinner is stopped here because no
            // request will stop it.
            OfflineWork();
            if(mSwipeRefreshLayout.isRefreshing()){
                mSwipeRefreshLayout.setRefreshing(false);
            }
            L.t(getActivity(), "No internet connection.");
        }

    }
    /**
     * Replaces the list with the cached rows. An empty cache only sets flag_null_page and leaves
     * the adapter as it was. Either way no page is being added any more.
     */
    public void OfflineWork() {
        flag_endless = 0;
        model = fromDatabase();
        if(model.isEmpty()){
            flag_null_page=1;
        }
        else {
            flag_null_page=0;
            lokSewaPageAdapter.setData(model, url);
        }
    }
    /**
     * Reads every cached row of this category into new Model_items, ordered by dateAdded
     * descending, and returns them. On any exception it returns the rows read so far, which may be
     * none.
     */
    public ArrayList<Model_items> fromDatabase() {
        ArrayList<Model_items> model = new ArrayList<>();
        String dateS, descriptionS, titleS, thumbNailUrlS,shortContentS, commentCountS, selfUrlS, postIdS, cat_idS;
        int mDate = 0, mDescription = 0, mTitle = 0, mThumbnailUrl = 0, mShortContent = 0, mCommentCount = 0, mSelfUrl = 0, mPostId = 0, mCatId = 0;
        postDao = getHelper().getPostRuntimeDao();
        try {
            GenericRawResults<String[]> rawResults = postDao.queryRaw("select * from post where cat_id="+id+" order by dateAdded desc");
            Log.d("results",rawResults.toString());

            // Column positions are found by name, so the mapping does not depend on the order of
            // the table's columns. A name that is not found leaves its index at 0.
            String columns[] = rawResults.getColumnNames();
            for (int i = 0; i < columns.length; i++) {
                if (columns[i].equals("dateAdded")) {
                    mDate = i;
                } else if (columns[i].equals("description")) {
                    mDescription = i;
                } else if (columns[i].equals("title")) {
                    mTitle = i;
                } else if (columns[i].equals("thumbnailUrl")) {
                    mThumbnailUrl = i;
                } else if (columns[i].equals("content")) {
                    mShortContent = i;
                } else if (columns[i].equals("selfUrl")) {
                    mSelfUrl = i;
                } else if (columns[i].equals("commentCount")) {
                    mCommentCount = i;
                } else if (columns[i].equals("postId")) {
                    mPostId = i;
                }
            }
            List<String[]> results = rawResults.getResults();
            String[] resultArray = null;
            int size = results.size();
            for (int i = 0; i < size; i++) {
                Model_items model_items = new Model_items();
                resultArray = results.get(i);
                dateS = resultArray[mDate];
                // Offline, the stored date string is shown as it is, not as a relative age.
                model_items.setPublished_date(dateS);
                descriptionS = resultArray[mDescription];
                model_items.setContentDetail(descriptionS);
                titleS = resultArray[mTitle];
                cat_idS =resultArray[mCatId];
                Log.d("title",titleS);
                Log.d("cat_id",cat_idS);
                // The same two entity replacements that parseJSONResponse applies to live titles.
                String titleS_2 = titleS.replace("&#8211;", "-");
                String titleS_3 = titleS_2.replace("&#8230;","...");
                model_items.setTitle(titleS_3);
                thumbNailUrlS = resultArray[mThumbnailUrl];
                model_items.setThumbnailUrl(thumbNailUrlS);
                shortContentS = resultArray[mShortContent];
                model_items.setContent(shortContentS);
                selfUrlS = resultArray[mSelfUrl];
                model_items.setSelfURL(selfUrlS);
                commentCountS = resultArray[mCommentCount];
                model_items.setComment(commentCountS);
                postIdS = resultArray[mPostId];
                model_items.setId(postIdS);
                model.add(model_items);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return model;
    }
}
