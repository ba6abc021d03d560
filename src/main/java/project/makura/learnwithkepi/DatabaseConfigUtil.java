package project.makura.learnwithkepi;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

/**
 * This is used to generate the ormlite_config.txt configuration file for the Android
 * application.
 */

public class DatabaseConfigUtil {
    /**
     * Run as a plain Java program, not in the app. The absolute output path only works where that
     * directory exists.
     */
    public static void main(String[] args) throws IOException, SQLException {
        OrmLiteConfigUtil.writeConfigFile(new File("/home/developer/projects/learn-with-kepi/app/src/main/res/raw/ormlite_config.txt"));
    }
}
