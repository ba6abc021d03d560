/*
 * Renders a fixed contact card in a WebView. An inline HTML string with its own style block holds
 * a name, a role, an address and links for email, web, Facebook and Twitter. The string is loaded
 * as data rather than from a file, and everything is built in onCreate.
 */
package project.makura.learnwithkepi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import project.makura.learnwithkepi.R;

public class ContactUs extends Activity {

    @Override
    protected  void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        // The style colours the element with id pink in pink and the one with id blue in blue. All
        // links are pink except the one with id web, because the more specific a#web selector
        // makes it blue.
        final String stringData =
                "<style>" +
                        "#pink {\n" +
                        "  color: #e80881;\n" +
                        "}\n" +
                        "\n" +
                        "#blue {\n" +
                        "  color: #1155bf;\n" +
                        "}\n" +
                        "\n" +
                        "a {\n" +
                        "  color: #e80881;\n" +
                        "}\n" +
                        "\n" +
                        "a#web {\n" +
                        "  color: #1155bf;\n" +
                        "}" +
                        "</style>" +
                        "<p>\n" +
                        "  <b id=\"pink\">सम्पर्क: </b>\n" +
                        "  <br>\n" +
                        "  <b>मीरा शर्मा</b>\n" +
                        "  <br> सस्थापक\n" +
                        "  <br> “आफु सिकौ अरुलाई सिकाऔ अभियान”\n" +
                        "  <br> ठेगाना: नमुना टोल\n" +
                        "  <br> फोन: 9800000000\n" +
                        "  <br> ईमेल: <a href=\"mailto:mira.sharma@learnwithmira.example\">mira.sharma@learnwithmira.example</a>\n" +
                        "  <br> वेबसाइट: <a href=\"http://www.learnwithmira.example\" id=\"web\">www.learnwithmira.example</a>\n" +
                        "  <br> फेसबुक: <a href=\"https://www.facebook.com/MiraSharma\">www.facebook.com/MiraSharma</a>\n" +
                        "  <br> टुइटर: <a href=\"https://twitter.com/MiraSharma\">https://twitter.com/MiraSharma</a>\n" +
                        "  <br> स्काइप: mira.5\n" +
                        "  <br> युट्युब: Mira Sharma\n" +
                        "\n" +
                        "</p>";
        WebView web= (WebView)findViewById(R.id.contact_us);
        // The UTF-8 encoding is what lets the Devanagari text render correctly. With a base URL the
        // data is not read as a URL, so the '#' in the style doesn't cut the page.
        web.loadDataWithBaseURL(null, stringData, "text/html", "UTF-8", null);
    }

    /**
     * Only calls through to the superclass; the activity keeps no fields to clear.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
    }
}
