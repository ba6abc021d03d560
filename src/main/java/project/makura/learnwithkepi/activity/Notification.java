package project.makura.learnwithkepi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import project.makura.learnwithkepi.MainActivity;
import project.makura.learnwithkepi.R;

/**
 * Shows the text passed in the "message" extra. It throws if the launching intent carries no
 * extras.
 */
public class Notification extends Activity {

    public String notify="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification);
        TextView message=(TextView)findViewById(R.id.notification);
        message.setText("");
        notify=getIntent().getExtras().getString("message");
        message.setText(notify);
        // The key is switched from the text to a boolean, so a later getString("message") on this
        // intent no longer returns the text. After a rotation the TextView shows the text it
        // saved (freezesText in the layout).
        getIntent().removeExtra("message");
        getIntent().putExtra("message",true);
    }

    @Override
    public void onBackPressed() {
       getIntent().removeExtra("message");
        // super is not called: back starts MainActivity instead, and this screen finishes.
        Intent intent = new Intent(Notification.this,
                MainActivity.class);


       startActivity(intent);
       finish();
    }
}
