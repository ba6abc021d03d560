/*
 * Runs DatabaseConfigUtil.main and checks the ORMLite config it writes into the app's res/raw
 * folder. The config must name each of the three entity classes with its table and include the
 * dateAddedLocal field.
 */
package project.makura.learnwithkepi;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/**
 * The ORMLite config tool, run as the README tells: its folder made first, then its main.
 */
public class DatabaseConfigUtilTest {
    @Test
    public void writesTheConfigOfTheThreeEntities() throws Exception {
        File folder = new File("/home/developer/projects/learn-with-kepi/app/src/main/res/raw");
        assertTrue(folder.isDirectory() || folder.mkdirs());
        File config = new File(folder, "ormlite_config.txt");
        // Removes any earlier output, so the checks read only what this run writes.
        config.delete();

        DatabaseConfigUtil.main(new String[0]);

        String written = new String(Files.readAllBytes(config.toPath()), "UTF-8");
        for (String entity : new String[]{"Post", "Post_Bookmark", "Category"}) {
            assertTrue(entity, written.contains("dataClass=project.makura.learnwithkepi.activity." + entity + "\n"));
            // Table names are the class names lowercased; for example, Post_Bookmark becomes
            // post_bookmark.
            assertTrue(entity, written.contains("tableName=" + entity.toLowerCase() + "\n"));
        }
        assertTrue(written.contains("fieldName=dateAddedLocal"));
    }
}
