package project.makura.learnwithkepi;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application class, named in the manifest. It hands its context to the parts that
 * live as long as the app, such as VolleySingleton.
 */
public class MyApplication extends Application {
    private static MyApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static Context getAppContext() {
        return sInstance.getApplicationContext();
    }
}
