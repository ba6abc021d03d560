/*
 * Opens DetailActivity with the extras a list row sends and checks what it shows and does. The
 * first test checks the title, the byline and the day-coloured page given to the WebView. It also
 * checks that bookmarking stores the post only once, changing the icon the first time and refusing
 * the second. The second test switches to night colours, which finishes and reopens the reader,
 * then sets the text size through the popup's seek bar and checks that it is saved and restored,
 * and finally checks the share chooser and the website link.
 */
package project.makura.learnwithkepi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import project.makura.learnwithkepi.Helper.DatabaseHelper;
import project.makura.learnwithkepi.activity.DetailActivity;
import project.makura.learnwithkepi.activity.Post_Bookmark;

/**
 * The post reader, opened as a list row opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    @Before
    public void setUp() throws Exception {
        Device.freshApp();
    }

    static Intent post() {
        // Builds the same extras a list row puts in its intent, here for post id 102 and its link.
        return new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("name", "Lok Sewa lesson 2").putExtra("url", "http://posts.example/losewa-materials/2/")
                .putExtra("date", "2 days ago").putExtra("comment", "1").putExtra("pid", "102")
                .putExtra("Content", "<p>The whole lesson.</p>").putExtra("final_content", "The whole lesson.");
    }

    static DetailActivity open(Intent intent) {
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    static Menu menu(Activity activity) {
        // The actions sit on the activity's own Toolbar, so items are looked up there.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** The page as handed over as data, past the '#' in its style, not as a URL it ends. */
    static String page(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.detail_web)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void bookmarksAPostOnce() throws Exception {
        DetailActivity reader = open(post());
        assertEquals("Lok Sewa lesson 2", ((TextView) reader.findViewById(R.id.detail_title)).getText().toString());
        assertEquals("LearnWithMira / 2 days ago", ((TextView) reader.findViewById(R.id.details)).getText().toString());
        // The page is the Content extra followed by a style block; day colours give black body
        // text.
        assertTrue(page(reader).startsWith("<p>The whole lesson.</p>") && page(reader).endsWith("body{color:#000000;}</style>"));

        reader.onOptionsItemSelected(menu(reader).findItem(R.id.action_favorite));
        assertEquals("Your post has been bookmarked", ShadowToast.getTextOfLatestToast());
        // After the first bookmark, the action's icon is replaced by the download_right drawable.
        assertEquals(R.drawable.download_right, shadowOf(menu(reader).findItem(R.id.action_favorite).getIcon()).getCreatedFromResId());
        reader.onOptionsItemSelected(menu(reader).findItem(R.id.action_favorite));
        assertEquals("This data has already been bookmarked", ShadowToast.getTextOfLatestToast());

        RuntimeExceptionDao<Post_Bookmark, Integer> bookmarks =
                OpenHelperManager.getHelper(reader, DatabaseHelper.class).getPost_BookmarkRuntimeDao();
        // Two presses must still leave exactly one bookmark row for post 102.
        assertEquals(1, bookmarks.queryForEq("postId", "102").size());
    }

    @Test
    public void switchesNightColoursSetsTheTextSizeAndSharesTheLink() throws Exception {
        DetailActivity reader = open(post());
        // The first press turns the day colours to night and reopens the post.
        reader.onOptionsItemSelected(menu(reader).findItem(R.id.action_night));
        // Switching colours finishes this reader and starts a new one, which is built next from
        // the started intent.
        assertTrue(reader.isFinishing());
        reader = open(shadowOf(reader).getNextStartedActivity());
        // In night mode the munmun view's background is black and the page's body text is white.
        assertEquals(Color.BLACK, ((ColorDrawable) reader.findViewById(R.id.munmun).getBackground()).getColor());
        assertTrue(page(reader).contains("body{color:#FFFFFF;}"));

        reader.onOptionsItemSelected(menu(reader).findItem(R.id.action_textsize));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((SeekBar) popup.getContentView().findViewById(R.id.seekbar)).setProgress(5);
        assertEquals(20, ((WebView) reader.findViewById(R.id.detail_web)).getSettings().getDefaultFontSize());
        assertEquals(20, reader.getPreferences(Context.MODE_PRIVATE).getInt("txtsize", 0));
        // Opened again, the bar stands where it was left.
        reader.onOptionsItemSelected(menu(reader).findItem(R.id.action_textsize));
        // Reopening reads the saved 20 and places the bar back at 5.
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(5, ((SeekBar) popup.getContentView().findViewById(R.id.seekbar)).getProgress());

        reader.findViewById(R.id.btnShare).performClick();
        Intent share = shadowOf(reader).getNextStartedActivity();
        // Share wraps a send intent in a chooser; the link sits in the inner intent's EXTRA_TEXT.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("http://posts.example/losewa-materials/2/",
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        reader.findViewById(R.id.detail_website_link).performClick();
        Intent website = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        // The website link opens the post's own URL.
        assertEquals("http://posts.example/losewa-materials/2/", website.getDataString());
    }
}
