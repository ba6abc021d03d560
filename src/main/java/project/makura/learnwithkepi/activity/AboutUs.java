/*
 * Shows a static about page by loading the bundled About.html asset into the layout's WebView when
 * the activity is created, and keeps no other state.
 */
package project.makura.learnwithkepi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import project.makura.learnwithkepi.R;

public class AboutUs extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        WebView webView = (WebView) findViewById(R.id.about_us);
        webView.loadUrl("file:///android_asset/About.html");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
