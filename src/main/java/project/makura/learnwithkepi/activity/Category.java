package project.makura.learnwithkepi.activity;

import com.j256.ormlite.field.DatabaseField;

/**
 * ORMLite entity. The database assigns id on insert, so it stays 0 until the row is created.
 */
public class Category {

    @DatabaseField(generatedId = true)
    int id;
    @DatabaseField
    public String Category;

    @Override
    public String toString() {
        return "Label{" +
                "id=" + id +
                ", Category='" + Category + '\'' +
                '}';
    }
}
