/*
 * Shows one article passed in intent extras: its title, a coloured source-and-date line, and its
 * HTML body in a WebView. The page is themed day or night from an int "night" preference kept in
 * this activity's own preferences. The options menu bookmarks the post into the post_bookmark
 * table through an ORMLite DAO. It also toggles night mode by saving the flag and restarting the
 * activity, and opens a text-size popup whose seek bar saves "txtsize" and redraws the body.
 * detailMainWork is the shared drawing step, run from onCreate and on every seek-bar move, and the
 * database helper is acquired lazily and released in onDestroy.
 */
package project.makura.learnwithkepi.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import project.makura.learnwithkepi.Helper.DatabaseHelper;
import project.makura.learnwithkepi.R;
import project.makura.learnwithkepi.network.VolleySingleton;

public class DetailActivity extends AppCompatActivity {
    /**
     * Intent extra keys read in onCreate; the body, the short content and the post id come in
     * under the literal keys "Content", "final_content" and "pid" instead.
     */
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_IMAGE = "image";
    public static final String EXTRA_LINK = "url";
    public static final String EXTRA_COMMENT = "comment";
    public static final String EXTRA_DATE = "date";
    String Name, appImage, appURL, appComment,appDate;
    TextView mTitle, mDetail ;
    WebView webView;
    int webTextSize=14;
    TextView detailView;
    String Content,size;
    private FloatingActionButton bottomShare;
    String valid_id;
    Button websiteButton;
    String shortContent,postId;
    private Menu menu;
    SharedPreferences sharedPref;
    private FloatingActionButton mShare;
    private NetworkImageView thumbnail;
    private Handler mUiHandler = new Handler();
    RuntimeExceptionDao<Post_Bookmark,Integer> post_BookmarkRuntimeDao;
    DatabaseHelper dbHelper=null;
    private ImageLoader imageLoader;
    String webViewColor="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // getPreferences gives a preferences file keyed to this activity's class and shared by
        // every instance of it, which is what lets the restarted activity read the new night flag.
        sharedPref = getPreferences(Context.MODE_PRIVATE);
        RelativeLayout lLayout = (RelativeLayout)findViewById(R.id.munmun);
        mTitle = (TextView) findViewById(R.id.detail_title);
        String textColor;
        // A missing "night" key counts as day mode, here and in the menu code.
        if(sharedPref.getInt("night",0)==1)
        {
            lLayout.setBackgroundColor(Color.parseColor("#000000"));
            textColor = "#FFFFFF";
            mTitle.setTextColor(Color.parseColor("#ffffff"));
        }
        else
        {
            lLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            textColor = "#000000";
            mTitle.setTextColor(Color.parseColor("#000000"));
        }
        imageLoader = VolleySingleton.getsInstance().getmImageLoader();
        Intent i = getIntent();
        Name = i.getStringExtra(EXTRA_NAME);
        appImage = i.getStringExtra(EXTRA_IMAGE);
        appURL = i.getStringExtra(EXTRA_LINK);
        appComment = i.getStringExtra(EXTRA_COMMENT);
        appDate = i.getStringExtra(EXTRA_DATE);
        Content = i.getStringExtra("Content");
        shortContent = i.getStringExtra("final_content");
        postId = i.getStringExtra("pid");
        // Appends a style block so links are pink and body text takes the theme colour picked
        // above; this same string, style included, is what a bookmark stores.
        Content = Content+"<style>a{color:#F22971;} body{color:"+textColor+";}</style>";
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        CollapsingToolbarLayout collapsingToolbar =
                (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle("LearnWithMira");

        mDetail = (TextView) findViewById(R.id.details);

        // With no saved size the body uses 15, the lowest size the seek bar can produce.
        detailMainWork(sharedPref.getInt("txtsize",15));

        // load article title

        mTitle.setText(Name);

        bottomShare = (FloatingActionButton) findViewById(R.id.btnShare);

        bottomShare.setOnClickListener(clickListener);


    }
    public void DetailActivityWork(){


    }
    /**
     * Draws the title, the date line and the body at font size size. Because it runs from onCreate
     * and on every seek-bar change, each call reloads the whole WebView and attaches a new
     * listener to the website button.
     */
    public void detailMainWork(int size){

        mTitle.setText(Name);

        SpannableStringBuilder builder = new SpannableStringBuilder();

        builder.append("LearnWithMira / "+appDate);
        // "LearnWithMira " is 14 characters, so the span colours the site name and its trailing
        // space but not the date. Changing that prefix means changing 14 as well.
        ForegroundColorSpan phiColor = new ForegroundColorSpan(Color.rgb(137, 192, 223));
        builder.setSpan(phiColor, 0, 14,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        mDetail.setText(builder);

        webView = (WebView)findViewById(R.id.detail_web);
        WebSettings webSettings = webView.getSettings();
        // The size applies to text whose HTML sets no size of its own.
        webSettings.setDefaultFontSize(size);
        webSettings.setJavaScriptEnabled(true);
        // Matches the WebView background to the layout background chosen in onCreate from the same
        // flag.
        if(sharedPref.getInt("night",0)==1)

            webView.setBackgroundColor(Color.parseColor("#000000"));

        else
            webView.setBackgroundColor(Color.parseColor("#ffffff"));
        // With a base URL the content is not read as a URL, so a '#', as in the style's colours,
        // doesn't cut the page.
        webView.loadDataWithBaseURL(null, Content, "text/html", "UTF-8", null);
        websiteButton = (Button) findViewById(R.id.detail_website_link);

        websiteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the article's link in whatever app handles ACTION_VIEW. If none is
                // installed, startActivity throws and the user gets a long toast instead of a
                // crash.
                try{

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appURL));
                    startActivity(intent);

                }catch(ActivityNotFoundException ex){

                    Toast.makeText( DetailActivity.this,
                            "No application can handle this request."
                                    + " Please install a webbrowser",  Toast.LENGTH_LONG).show();
                    ex.printStackTrace();

                }

            }
        });
    }


    private void loadBackdrop() {
        thumbnail.setImageUrl(appImage,imageLoader);
    }

    /**
     * Shares the article URL as plain text through the system chooser. The switch on the view id
     * lets one listener serve several buttons, though onCreate attaches it only to btnShare.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();

            switch (id) {
                case R.id.btnShare:

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, appURL);
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "Share"));




                    break;


            }
        }
    };

    /**
     * Runs when the menu is first built and again after invalidateOptionsMenu. It marks the
     * favourite icon when post_bookmark already holds this postId, then sets the night icon from
     * the saved flag.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        try {
            post_BookmarkRuntimeDao = getHelper().getPost_BookmarkRuntimeDao();

            // When no row matches there is no first result to index; the exception is caught and
            // the favourite keeps its inflated icon.
            GenericRawResults<String[]> rawResults = post_BookmarkRuntimeDao.queryRaw
                    ("select id from post_bookmark where postId=?", postId);
            valid_id = rawResults.getFirstResult()[0];

            if(valid_id!=null){

                Log.d("valid_id",valid_id);

                MenuItem mi = menu.findItem(R.id.action_favorite);
                mi.setIcon(R.drawable.download_right);

            }

        }catch (Exception ex){

            ex.printStackTrace();

        }




        // A stored value other than 0 or 1 leaves the inflated night icon untouched.
        if(sharedPref.getInt("night",0)==1)
            menu.findItem(R.id.action_night).setIcon(R.drawable.night_mode);
        else if(sharedPref.getInt("night",0)==0)
            menu.findItem(R.id.action_night).setIcon(R.drawable.day_mode);

        menu.findItem(R.id.action_textsize).setIcon(R.drawable.font_size);


        return true;
    }

    /**
     * Handles the up, favourite, night and text-size items. The later checks are separate ifs, but
     * the item ids differ, so at most one branch acts, and every call returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            finish();

        }
        else if (item.getItemId() == R.id.action_favorite) {
            // bookmarked becomes true only when a row with this postId exists. Any failed lookup,
            // including no match, lets a new bookmark be created.
            boolean bookmarked=false;
            try{
                post_BookmarkRuntimeDao = getHelper().getPost_BookmarkRuntimeDao();

                GenericRawResults<String[]> rawResults = post_BookmarkRuntimeDao.queryRaw
                        ("select id from post_bookmark where postId=?", postId);
                valid_id = rawResults.getFirstResult()[0];
                if(valid_id!=null){

                    bookmarked=true;

                }

            }catch (Exception ex){

                ex.printStackTrace();

            }

            if(bookmarked)
                Toast.makeText(getApplicationContext(),"This data has already been bookmarked",Toast.LENGTH_SHORT).show();
            else {
                // The icon changes before the insert. The row is built from, in this order: the
                // date, the styled body, the title, the post id, the image URL, the short content,
                // the article URL and the comment value.
                item.setIcon(R.drawable.download_right);
                post_BookmarkRuntimeDao = getHelper().getPost_BookmarkRuntimeDao();
                post_BookmarkRuntimeDao.create(new Post_Bookmark(appDate, Content, Name, postId, appImage, shortContent, appURL, appComment));
                Toast.makeText(getApplicationContext(), "Your post has been bookmarked", Toast.LENGTH_SHORT).show();
            }
        }

        if(item.getItemId()==R.id.action_night){

            // Flips the flag between 0 and 1 and commits synchronously, so the value is persisted
            // before the restart. A stored value outside 0 and 1 changes nothing, yet the activity
            // still restarts.
            if(sharedPref.getInt("night",0)==1){
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("night", 0);
                editor.commit();
                item.setIcon(R.drawable.day_mode);
                Toast.makeText(this,"Day mode selected",Toast.LENGTH_SHORT).show();
            }
            else if(sharedPref.getInt("night",0)==0){
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("night", 1);
                editor.commit();
                item.setIcon(R.drawable.night_mode);
                Toast.makeText(this,"night mode selected",Toast.LENGTH_SHORT).show();
            }
            // Restarting with the same intent reruns onCreate with the same extras, which rereads
            // the flag and redraws every colour.
            finish();
            startActivity(getIntent());
        }

        if(item.getItemId()==R.id.action_textsize)
        {

            SeekBar seb=addDropDownSeekBar(this,item);

            // A stored size maps back to progress size - 15, so a stored 15 is progress 0 and no
            // stored size leaves the bar at 0. The listener is attached afterwards, so these calls
            // save nothing.
            if(sharedPref.getInt("txtsize",0)==15)
                seb.setProgress(0);
            else
            seb.setProgress(sharedPref.getInt("txtsize",0) - 15);

            // Progress runs from 0 to 45, so sizes run from 15 to 60.
            seb.setMax(45);
            seb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                int progressChanged = 15;
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Example: progress 10 gives size 25, which redraws the body at 25 and saves
                    // it, so the next onCreate opens at 25.
                    progressChanged = progress + 15;

                    detailMainWork(progressChanged);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putInt("txtsize", progressChanged);
                    editor.commit();
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

            });
            // Requests a rebuild of the menu, which runs onCreateOptionsMenu again.
            invalidateOptionsMenu();


        }


        return true;
    }

    /**
     * Builds the text-size popup: it inflates the seek-bar layout into a focusable drop-down
     * window sized to its content. It gives the menu item a new action view and shows the popup
     * under that view's root. It returns the bar so the caller can set its range and listener.
     */
    private SeekBar addDropDownSeekBar(Context context,MenuItem menuItem) {
        // creates new view to display inside action bar
        View dropDownView = LayoutInflater.from(context).inflate(R.layout.textsize_seekbar, null);
        SeekBar myseekbar = (SeekBar) dropDownView.findViewById(R.id.seekbar);

        // create popup window to display menu items
        final PopupWindow popupWindow = new PopupWindow(context, null, android.R.attr.actionDropDownStyle);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(dropDownView);

        // set size of popup
        setPopupSize(popupWindow);

        getPaddingTop(popupWindow);

        // add new menu item to actionbar that displays popup window
        RelativeLayout action_button = createActionButton(context);
        menuItem.setActionView(action_button);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // display popup window below action bar
        popupWindow.showAsDropDown(action_button.getRootView(), 0, 0, 5);


        return myseekbar;
    }

    /**
     * Creates a RelativeLayout styled as an action-bar button, as wide as its content and as tall
     * as its parent. It holds a vertically centred TextView with no text set.
     */
    private RelativeLayout createActionButton(Context context) {
        RelativeLayout relativeMenuButton = new RelativeLayout(context, null, android.R.attr.actionButtonStyle);
        relativeMenuButton.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView txtTextView=new TextView(context,null, android.R.attr.actionMenuTextAppearance);
        txtTextView.setGravity(Gravity.CENTER_VERTICAL);

        //add textView to layout
        relativeMenuButton.addView(txtTextView);
        return relativeMenuButton;
    }

    /**
     * Measures the content with no size limits, then adds the window background's padding on each
     * side. Example: content measuring 200 by 48 with 8 pixels of padding all round gives a 216 by
     * 64 popup. With no background, the measured size is used as is.
     */
    private void setPopupSize(PopupWindow popupWindow) {
        // get size of menuitem's view when expanded
        View contentView = popupWindow.getContentView();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        contentView.measure(widthSpec, heightSpec);
        int contentViewWidth = contentView.getMeasuredWidth();
        int contentViewHeight = contentView.getMeasuredHeight();

        // take into account any padding on content view
        int newContentViewWidth = contentViewWidth;
        int newContentViewHeight = contentViewHeight;
        Drawable background = popupWindow.getBackground();
        if (background != null) {
            Rect padding = new Rect();
            background.getPadding(padding);
            newContentViewWidth += padding.left + padding.right;
            newContentViewHeight += padding.top + padding.bottom;
        }

        // set size of popup
        popupWindow.setWidth(newContentViewWidth);
        popupWindow.setHeight(newContentViewHeight);
    }

    /**
     * Returns the window background's top padding, or 0 when there is no background.
     */
    private int getPaddingTop(PopupWindow popupWindow) {
        Drawable background = popupWindow.getBackground();
        int paddingTop;
        if (background == null)
            paddingTop = 0;
        else {
            Rect padding = new Rect();
            background.getPadding(padding);
            paddingTop = padding.top;
        }
        return paddingTop;
    }
    /**
     * Acquires the ORMLite helper once, through the application context, and keeps it in dbHelper
     * so onDestroy can release exactly that acquisition.
     */
    private DatabaseHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = OpenHelperManager.getHelper(this.getApplicationContext(), DatabaseHelper.class);
        }
        return dbHelper;
    }
    @Override
    public void onDestroy() {
        // Balances the getHelper call, when there was one.
        if (dbHelper != null) {
            OpenHelperManager.releaseHelper();
            dbHelper = null;
        }
        super.onDestroy();
    }




}
