/*
 * Shows a paged list of posts from a web category feed in a swipe-to-refresh list, and keeps a
 * local copy of them for offline use. onRefresh is the single entry point: the first view
 * creation, a pull-down and the endless-scroll listener all go through it. From there it either
 * fetches from the network (DatabaseWork, then sendJsonRequest) or reads stored posts
 * (OfflineWork). Responses go to parseJSONResponse, which builds list items, labels their age and
 * writes new posts to the post table; a failed request falls back to the stored posts. The fields
 * offset, flag_endless, flag and flag_null_page carry state between these calls, with flag_endless
 * marking whether a load appends a page or starts over.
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
import org.jsoup.select.Elements;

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
 * Registered as the SwipeRefreshLayout's listener in onCreateView, so a pull-down calls onRefresh.
 */
public class TeacherFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LokSewaPageAdapter lokSewaPageAdapter;
    private RecyclerView data;
    /**
     * Items handed to the adapter. Online loads append to this list, while a fresh sync or
     * OfflineWork puts a new list in its place.
     */
    private ArrayList<Model_items> model = new ArrayList<>();
    /**
     * Page address without the page number; getInstance replaces this default.
     */
    public String URL =
            "http://tutorsite.example/api/get_category_posts/?slug=teacher-materials&page=";
    /**
     * Thumbnail address of the last post parsed, which is also what setData receives; it is empty
     * when that post had no full image.
     */
    public String url="";
    private VolleySingleton mVolleySingleton;
    private RequestQueue mRequestQueue;
    private LinearLayoutManager linearLayoutManager;
    DatabaseHelper dbHelper=null;
    RuntimeExceptionDao<Category, Integer> categoryDao;
    RuntimeExceptionDao<Post, Integer> postDao;
    /**
     * Set to 1 by DatabaseWork once the post table holds rows for this category; after that only
     * posts newer than the newest stored one are saved. Nothing here sets it back to 0.
     */
    public int flag=0;
    /**
     * 1 while a load-more is in progress, 0 for a fresh sync. onRefresh reads it to pick the toast
     * and to decide whether offset goes back to 1.
     */
    public int flag_endless=0;
    int offset = 1;
    /**
     * 1 when the last load produced no posts; onCreateView then returns the empty-page layout.
     */
    public int flag_null_page=0;
    /**
     * Category number used by the DatabaseWork and fromDatabase queries; parseJSONResponse writes
     * and queries the literal 15.
     */
    public int id=15;

    /**
     * Millisecond units for the age labels; DAY is 86,400,000, well inside int range.
     */
    private static final int SECOND = 1000;
    private static final int MINUTE = 60 * SECOND;
    private static final int HOUR = 60 * MINUTE;
    private static final int DAY = 24 * HOUR;

    /**
     * The address passed here is this fragment's own. It must end just before the page number,
     * because returnURL appends it.
     */
    public static TeacherFragment getInstance(String url) {

        TeacherFragment fragment = new TeacherFragment();
        fragment.URL=url;

        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared Volley queue is fetched once here, and sendJsonRequest adds every request to
        // it.
        mVolleySingleton=VolleySingleton.getsInstance();
        mRequestQueue=mVolleySingleton.getRequestQueue();
        setHasOptionsMenu(true);
        }

    /**
     * Appends the current page. For example, with offset 3 this returns the URL followed by "3".
     * offset starts at 1, grows as more pages load and goes back to 1 on a refresh.
     */
    public String returnURL(){
        return URL+offset;
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my, container, false);
        data = (RecyclerView) view.findViewById(R.id.list);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContent);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        data.setHasFixedSize(true);
        linearLayoutManager=new LinearLayoutManager(getActivity());
        data.setLayoutManager(linearLayoutManager);
        lokSewaPageAdapter=new LokSewaPageAdapter(getActivity());
        data.setAdapter(lokSewaPageAdapter);

        // Loads the first page as soon as the view is built. flag_endless is normally 0 at this
        // point, so offset is reset to 1.
        onRefresh();

        data.setOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // current_page from the listener is not used, because offset counts pages itself.
                // flag_endless must be set before onRefresh so that offset is kept and the
                // response appends.
                offset++;
                flag_endless=1;
                onRefresh();

            }

        });
        // Volley delivers responses after this method returns. Only an offline load with nothing
        // stored can set flag_null_page by this point; otherwise the value is left over from an
        // earlier load.
        if(flag_null_page==1) {
            return inflater.inflate(R.layout.fragment_null_page, container, false);
        }
        else
            return view;

    }


    public void sendJsonRequest() {
        // 1 when this request is a load-more; its response is handled as one whatever
        // flag_endless is by the time it arrives.
        final int request_endless = flag_endless;
        // returnURL is read now, so the page number is fixed when the request is built.
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, returnURL(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // parseJSONResponse appends to this same field list and returns it, so posts from
                // each page accumulate rather than replace earlier ones. A refresh starts it again.
                flag_endless = request_endless;
                // A fresh sync drops the old list so page 1 is not appended twice.
                if(flag_endless==0){
                    model = new ArrayList<>();
                }
                model = parseJSONResponse(response);
                // The page is parsed: a later refresh is no longer paging.
                flag_endless = 0;
                if(model.isEmpty()){
                    flag_null_page=1;
                }
                else{
                    flag_null_page=0;
                }
                // The adapter gets the whole accumulated list each time, not just the new page.
                lokSewaPageAdapter.setData(model,url);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The request failed: the stored posts stand in, as when offline.
                OfflineWork();
            }
        });
        // The spinner stops as soon as the request is queued, not when it is answered.
        if(mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        mRequestQueue.add(request);
    }

    /**
     * Returns the model field unchanged when the response is null or has no keys. A JSONException
     * or a date ParseException ends the loop at that post, and the items added before it stay.
     */
    public ArrayList<Model_items> parseJSONResponse(JSONObject response) {

        if (response != null && response.length() > 0) {
            try {
                // A response without "posts" throws here, and nothing is added.
                JSONArray arrayPost = response.getJSONArray("posts");
                // The newest stored date as it was before this page, read at its first post.
                String newestStored = null;
                for (int i = 0; i < arrayPost.length(); i++) {
                    JSONObject currentPost = arrayPost.getJSONObject(i);
                    Model_items item = new Model_items();
                    String id = currentPost.getString("id");
                    item.setId(id);
                    String title = currentPost.getString("title");
                    // Two numeric HTML entities in the title become a plain dash and ellipsis; the
                    // raw title is what is passed to Post.
                    String title_after = title.replace("&#8211;", "-");
                    String new_title = title_after.replace("&#8230;", "...");
                    item.setTitle(new_title);
                    String selfUrl = currentPost.getString("url");
                    item.setSelfURL(selfUrl);
                    String commentCount = currentPost.getString("comment_count");
                    item.setComment(commentCount);
                    String content = currentPost.getString("content");
                    // Images are removed before the text is taken so the 65-character preview
                    // holds only words; a text of 20 characters is kept whole.
                    Document doc = Jsoup.parse(content);
                    Elements elements = doc.select("img");
                    elements.remove();
                    String textFromHtml = doc.text();
                    String ShortDescription = textFromHtml.substring(0, Math.min(65, textFromHtml.length()));
                    item.setContent(ShortDescription);
                    item.setContentDetail(content);

                    String date = currentPost.getString("date");
                    // Dates must match yyyy-MM-dd HH:mm:ss and are read in the device's default
                    // time zone. Any other form throws ParseException and ends the page.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date currentDateTime = simpleDateFormat.parse(date);
                    Long diff = System.currentTimeMillis() - currentDateTime.getTime();
                    // Only the first matching block sets the label. For 3 days (259,200,000
                    // ms) the label is "3 days ago". For 90,000 ms it is "1 minute ago". From
                    // a daysAgo of 30 on, the date is shown. Under one second, no label is set.
                    if (diff > DAY) {
                        Long daysAgo = diff / DAY;
                        if (daysAgo > 1 && daysAgo < 30) {
                            item.setPublished_date(diff / DAY + " days ago");
                        } else if (daysAgo == 1) {
                            item.setPublished_date(diff / DAY + " day ago");
                        } else if (daysAgo>=30) {
                            item.setPublished_date(date);
                        }

                        diff = diff / DAY;

                    }

                    else if (diff > HOUR) {
                        if (diff / HOUR > 1) {
                            item.setPublished_date(diff / HOUR + " hours ago");
                        } else {
                            item.setPublished_date(diff / HOUR + " hour ago");
                        }

                        diff = diff / HOUR;
                    }
                    else if (diff > MINUTE) {
                        if (diff / MINUTE > 1) {
                            item.setPublished_date(diff / MINUTE + " minutes ago");
                        } else {
                            item.setPublished_date(diff / MINUTE + " minute ago");
                        }
                        diff = diff / MINUTE;
                    }
                    else if (diff > SECOND) {
                        if (diff / SECOND > 1) {
                            item.setPublished_date(diff / SECOND + " seconds ago");
                        } else {
                            item.setPublished_date(diff / SECOND + " second ago");
                        }
                    }

                    // A missing thumbnail_images throws, leaving images null, so no thumbnail is
                    // set. url is a field, emptied here for each post.
                    JSONObject images = null;
                    url = "";
                    try {
                        images = currentPost.getJSONObject("thumbnail_images");
                        // An empty thumbnail_images object leaves url empty, but that empty string
                        // is still set as the thumbnail.
                        if (images.length() > 0) {

                            JSONObject full = images.getJSONObject("full");
                            url = full.getString("url");
                        }
                    } catch (JSONException e) {

                    }
                    if (images != null)
                        item.setThumbnailUrl(url);


                    model.add(item);
                    lokSewaPageAdapter.notifyDataSetChanged();

                    // The Database Part
                   // Once posts are stored, only save posts newer than the newest stored one
                   if(flag==1){
                       // postDao comes from DatabaseWork, which onRefresh always runs just before
                       // sendJsonRequest.
                       try {
                           // If MAX returns null or its date can't be parsed, the exception is
                           // caught and this post is not stored.
                           // Read once a page, so the page's own posts don't raise it.
                           if (newestStored == null) {
                               GenericRawResults<String[]> rawResults=postDao.queryRaw("select MAX(dateAdded) from post where cat_id=15");
                               String[] resultArray = rawResults.getFirstResult();
                               newestStored = resultArray[0];
                           }
                           SimpleDateFormat dateFormat = new SimpleDateFormat(
                                   "yyyy-MM-dd HH:mm:ss");
                           Date date1 = dateFormat.parse(newestStored);
                           long datetime = dateFormat.parse(date).getTime();
                           long dateDiff=datetime-date1.getTime();
                           // A post at the same time as the newest stored one gives dateDiff 0 and
                           // is not saved.
                           if(dateDiff>0){
                               Post post = new Post(date, textFromHtml, title, 15, id, url, ShortDescription,selfUrl,commentCount);
                               postDao.create(post);
                           }
                       } catch (Exception e) {
                           e.printStackTrace();
                       }

                   }
                    else {
                       // Until posts are stored for the category, every parsed post is saved.
                       Post post=new Post(date, textFromHtml, title, 15, id, url, ShortDescription,selfUrl,commentCount);
                       postDao.create(post);
                   }
                    // When loading more pages, save posts older than the oldest stored one
                    if(flag_endless==1){
                        try {
                            GenericRawResults<String[]> rawResults=postDao.queryRaw("select MIN(dateAdded) from post where cat_id=15");
                            String[] resultArray = rawResults.getFirstResult();
                            String datetime1 = resultArray[0];
                            SimpleDateFormat dateFormat = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss");
                            Date date1 = dateFormat.parse(datetime1);
                            long datetime = dateFormat.parse(date).getTime();
                            long dateDiff=datetime-date1.getTime();
                            // A post at the same time as the oldest stored one gives 0 and is not
                            // saved.
                            if(dateDiff<0){
                                Post post = new Post(date, textFromHtml, title, 15, id, url, ShortDescription,selfUrl,commentCount);
                                postDao.create(post);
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
     * Also sets postDao, which parseJSONResponse needs. An empty result or a query error leaves
     * flag as it was.
     */
    public void DatabaseWork(){
            postDao=getHelper().getPostRuntimeDao();
        try {
            GenericRawResults<String[]> rawResults=postDao.queryRaw("select postId from post where cat_id="+id);

            List<String[]> results=rawResults.getResults();
            if(results.size()>0){
                flag=1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private DatabaseHelper getHelper() {
        // The helper is fetched once and cached in dbHelper for later calls.
        if (dbHelper == null) {
            dbHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        }
        return dbHelper;
    }


    @Override
    public void onRefresh() {
        // The toast depends on whether a scroll triggered this call. flag_endless is cleared once
        // the response is parsed, or the stored posts replace the list.
        if(flag_endless<1){
            L.t(getActivity(), "Sync on Progress");
            // A refresh asks for the first page again.
            offset = 1;
        }
        else{
            L.t(getActivity(), "Fetching 10 more data");
        }
        // Online, DatabaseWork must run first: it sets postDao and flag, and both are read while
        // the response is parsed.
        if(NetworkUtils.isConnected(getActivity())){

            DatabaseWork();
            sendJsonRequest();
        }
        else{
            OfflineWork();
            // Offline, no request is queued, so the spinner is stopped here instead.
            if(mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            L.t(getActivity(),"No internet connection.");
        }
    }
    /**
     * When there are no stored rows, the adapter is left untouched and only flag_null_page is set.
     * Either way no page is being added any more.
     */
    public void OfflineWork(){
        flag_endless=0;
        // The stored posts, newest first, take the place of the whole list.
        model=fromDatabase();
        if(model.isEmpty()){
            flag_null_page=1;
        }
        else{
            flag_null_page=0;
            lokSewaPageAdapter.setData(model, url);
        }
    }
    /**
     * Builds items from every stored post of this category, newest first. A query error returns
     * whatever rows were built before it.
     */
    public ArrayList<Model_items> fromDatabase(){
        ArrayList<Model_items> model=new ArrayList<Model_items>();
        // Indexes start at 0, so a column missing from the result reads column 0 instead.
        int mDate=0,mDescription=0,mTitle=0,mThumbnailUrl=0,mShortContent=0,mSelfUrl=0,mCommentCount=0;

        postDao = getHelper().getPostRuntimeDao();
        try {
            GenericRawResults<String[]> rawResults=postDao.queryRaw("select * from post where cat_id="+id+" order by dateAdded desc");
            String[] column=rawResults.getColumnNames();
            // Column positions are looked up by name once, then used for every row.
            for (int i=0;i<column.length;i++){

                if(column[i].equals("dateAdded")){
                    mDate=i;
                }
                if(column[i].equals("description")){
                    mDescription=i;
                }
                if(column[i].equals("title")){
                    mTitle=i;
                }
                if(column[i].equals("thumbnailUrl")){
                    mThumbnailUrl=i;
                }
                if(column[i].equals("content")){
                    mShortContent=i;
                }
                if(column[i].equals("selfUrl")){
                    mSelfUrl=i;
                }
                if(column[i].equals("commentCount")){
                    mCommentCount=i;
                }
            }
            List<String[]> results=rawResults.getResults();
            for(int i=0,size=results.size();i<size;i++){
                Model_items item=new Model_items();
                String[] resultArray=results.get(i);
                String date=resultArray[mDate];
                // The stored date string is shown as it is, with no age label.
                item.setPublished_date(date);
                String description=resultArray[mDescription];

                // The description column fills contentDetail, and the content column fills the
                // short preview.
                item.setContentDetail(description);
                String title=resultArray[mTitle];
                // Titles are stored raw, so the same entity replacements as in parseJSONResponse
                // are made here.
                String title_after = title.replace("&#8211;", "-");
                String new_title = title_after.replace("&#8230;", "...");
                item.setTitle(new_title);
                String thumbnailUrl=resultArray[mThumbnailUrl];
                item.setThumbnailUrl(thumbnailUrl);
                String shortContent=resultArray[mShortContent];
                item.setContent(shortContent);
                String selfUrl=resultArray[mSelfUrl];
                item.setSelfURL(selfUrl);
                String commentCount=resultArray[mCommentCount];
                item.setComment(commentCount);
                model.add(item);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return model;
    }

}
