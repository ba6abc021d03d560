/*
 * Checks the three side pages the drawer opens. AboutUs loads its page from the app's assets by
 * URL, while ContactUs hands its page to the WebView as data. DevPage's rows start dial, mail,
 * website and Facebook intents. The Facebook row falls back to a browser link when its own link
 * cannot be started.
 */
package project.makura.learnwithkepi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import project.makura.learnwithkepi.activity.AboutUs;
import project.makura.learnwithkepi.activity.ContactUs;
import project.makura.learnwithkepi.activity.DevPage;

/**
 * The drawer's side pages.
 */
@RunWith(RobolectricTestRunner.class)
public class SidePagesTest {
    @Test
    public void aboutUsShowsTheAboutPageFromTheAssets() throws Exception {
        Activity about = Robolectric.buildActivity(AboutUs.class).setup().get();
        // The WebView must be given the asset URL, and the asset itself must contain the app name.
        assertEquals("file:///android_asset/About.html", shadowOf((WebView) about.findViewById(R.id.about_us)).getLastLoadedUrl());
        // try-with-resources closes the asset stream even when the assertion fails.
        try (InputStream page = about.getAssets().open("About.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Learn With Kepi"));
        }
    }

    @Test
    public void contactUsShowsTheContactText() {
        Activity contact = Robolectric.buildActivity(ContactUs.class).setup().get();
        // The whole page is handed over as data, past the '#' in its style, not as a URL it ends.
        String page = shadowOf((WebView) contact.findViewById(R.id.contact_us)).getLastLoadDataWithBaseURL().data;
        // The page must hold its Nepali heading text and a mailto link.
        assertTrue(page.contains("सम्पर्क") && page.contains("mailto:mira.sharma@learnwithmira.example"));
    }

    @Test
    public void devPageRowsDialMailAndOpenTheSites() {
        Application app = RuntimeEnvironment.getApplication();
        Activity dev = Robolectric.buildActivity(DevPage.class).setup().get();
        assertTrue(((TextView) dev.findViewById(R.id.contact1)).getText().toString().startsWith("Example Studio"));
        assertEquals("1 SAMPLE ROAD, TOWN", ((TextView) dev.findViewById(R.id.contact2)).getText().toString());

        dev.findViewById(R.id.dev_mob_no).performClick();
        // Each click's intent is taken off the application's queue before the next click.
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0000000000", dial.getDataString());

        dev.findViewById(R.id.dev_mail).performClick();
        // The mail row starts a chooser, so the send intent is read from its EXTRA_INTENT, with
        // the address first in EXTRA_EMAIL.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("info@studio.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        dev.findViewById(R.id.dev_website).performClick();
        assertEquals("https://www.studio.example", shadowOf(app).getNextStartedActivity().getDataString());

        dev.findViewById(R.id.dev_fb).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("fb://facewebmodal/f?href="));

        // With no Facebook app, the link opens in the browser.
        shadowOf(app).checkActivities(true);
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplestudio "));
        ResolveInfo browserInfo = new ResolveInfo();
        browserInfo.activityInfo = new ActivityInfo();
        browserInfo.activityInfo.packageName = "org.example.browser";
        browserInfo.activityInfo.name = "Browser";
        // Only this exact browser intent resolves, to a made-up browser activity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(browser, browserInfo);
        dev.findViewById(R.id.dev_fb).performClick();
        // The fallback must carry the same link the browser intent was registered with.
        assertEquals(browser.getDataString(), shadowOf(app).getNextStartedActivity().getDataString());
    }
}
