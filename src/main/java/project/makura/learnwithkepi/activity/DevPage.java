/*
 * Shows a fixed developer contact screen: it fills two text views with a description and a
 * coloured address line, then makes four text views into links that hand off to other apps through
 * implicit intents (dialer, email chooser, browser, and the Facebook app or browser). All setup
 * runs in onCreate after the layout is set, and nothing is kept in fields. Each tap builds its own
 * intent when it happens.
 */
package project.makura.learnwithkepi.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import project.makura.learnwithkepi.R;

public class DevPage extends Activity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before the findViewById calls below; without the inflated layout they
        // return null and the setText and listener calls would throw NullPointerException.
        setContentView(R.layout.activity_dev_page);

        // Contact details of the developer
        TextView con1 =(TextView) findViewById(R.id.contact1);
        TextView con2 =(TextView) findViewById(R.id.contact2);
        String contact1 = "Example Studio, established in 2013 is a leading IT solution provider " +
                "in Nepal with expertise on Web design/development, Software development, " +
                "Mobile app development, Social media marketing and SEO.";
        con1.setText(contact1);
        // The builder text is 19 characters long, which is why the span below ends at 19. Shorter
        // text makes setSpan throw IndexOutOfBoundsException, so the text and the end index must
        // change together. With EXCLUSIVE_INCLUSIVE, text appended at the end takes the colour,
        // but text inserted at the start does not.
        SpannableStringBuilder contact2= new SpannableStringBuilder("1 SAMPLE ROAD, TOWN");

        // span to support color for some words in TextView
        ForegroundColorSpan phiColor = new ForegroundColorSpan(Color.rgb(255, 87, 34));



         /*
         Apply the color to the whole address line
         */
        contact2.setSpan(phiColor, 0, 19, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        con2.setText(contact2);

        /// Call option
        TextView dev_mob= (TextView) findViewById(R.id.dev_mob_no);
        dev_mob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in, and the user must
                // press call, so no call permission is needed.
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0000000000"));
                startActivity(callIntent);
            }
        });

        //// Mail Option

        TextView dev_mail=(TextView) findViewById(R.id.dev_mail);

        dev_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@studio.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Inquiry from Public Health Info App");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");

                // The chooser lists the apps that accept ACTION_SEND for this type and makes the
                // user pick one each time, rather than using a remembered default.
                startActivity(Intent.createChooser(emailIntent, "Select Application"));
            }
        });

//// Social Links

        /// Website Link click

        TextView dev_website= (TextView) findViewById(R.id.dev_website);
        dev_website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.studio.example"));
                startActivity(browserIntent);
            }
        });


///  Facebook Link
        TextView dev_fb= (TextView) findViewById(R.id.dev_fb);
        dev_fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String facebookUrl = "https://www.facebook.com/examplestudio ";
                try {
                    // try the Facebook app first, fall back to the browser
                    Uri uri = Uri.parse("fb://facewebmodal/f?href=" + facebookUrl);
                    // startActivity throws ActivityNotFoundException when no installed app handles
                    // the fb scheme, and the catch retries with the same page as a plain https
                    // link. The catch accepts any Exception, so other launch failures fall back
                    // too.
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl)));
                }

            }
        });



    }

    /**
     * Only forwards to the framework; nothing created in onCreate is held in a field that would
     * need releasing here.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
    }
}
