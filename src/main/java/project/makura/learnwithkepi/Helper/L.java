/*
 * Two static shortcuts: m writes a message to the debug log under the tag "Znith", and t shows a
 * short toast.
 */
package project.makura.learnwithkepi.Helper;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class L {
    public static void m(String message){
        Log.d("Znith", ""+ message);
    }
    public static void t(Context context, String message){
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
