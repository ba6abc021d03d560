package project.makura.learnwithkepi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

public class RegisterActivity extends Activity {
 
    AlertDialogManager alert = new AlertDialogManager();
    ConnectionDetector cd;
    SharedPreferences infoSharePref;
    Button btnRegister;
    EditText txtName;
    EditText txtEmail;
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        infoSharePref = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Only the stored value "registered", in any letter case, counts. A registered device goes
        // straight to MainActivity and is not registered again.
        if (infoSharePref.getString("message", "empty").equalsIgnoreCase("registered")) {
            Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
            startActivity(intent);
            return;
        }

        cd = new ConnectionDetector(getApplicationContext());
 
        // Check if Internet present
        if (!cd.isConnectingToInternet()) {
            // Internet Connection is not present
            alert.showAlertDialog(RegisterActivity.this,
                    "Internet Connection Error",
                    "Please connect to working Internet connection", false);
            // stop executing code by return
            return;
        }

        // Only null or empty values stop here. Any non-empty string passes.
        if(CommonUtilities.SERVER_URL == null || CommonUtilities.SENDER_ID == null
                || CommonUtilities.SERVER_URL.length() == 0 || CommonUtilities.SENDER_ID.length() == 0)
        {
            // user friendly message.
            alert.showAlertDialog(RegisterActivity.this, "Configuration Error!",
                    "Please set your Server URL and GCM Sender ID", false);
            return;
        }
        // Reached only when online and both settings are non-empty.
        Intent i = new Intent(getApplicationContext(), gcmmain.class);
        startActivity(i);
    }
}
