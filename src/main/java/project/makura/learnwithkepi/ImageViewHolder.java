/*
 * Caches the views of one list row that shows an image, so a RecyclerView adapter can fill them
 * without repeated lookups. The constructor finds the image, title, date, description and category
 * views once and gives title and description a font loaded from assets. The getters and setters
 * then return or swap those view references.
 */
package project.makura.learnwithkepi;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Holds the views of a list item that shows an image.
 */

public class ImageViewHolder extends RecyclerView.ViewHolder {
    public final View mView;
    private TextView title;
    private TextView date_added;
    private NetworkImageView image;
    private TextView content;
    private TextView category;

    public View getmView() {
        return mView;
    }

    /**
     * Expects the inflated row to contain views with ids image, title, date, description and
     * categoryTitle. The title and description lookups are used directly, so those two must exist.
     * A new Typeface is built from assets for every holder created.
     */
    public ImageViewHolder(View view) {
        super(view);
        mView = view;
        image = (NetworkImageView) mView.findViewById(R.id.image);
        Typeface mFont = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/RobotoCondensed_Regular.ttf");
        title = (TextView)mView.findViewById(R.id.title);
        title.setTypeface(mFont);
        date_added = (TextView)mView.findViewById(R.id.date);
        content = (TextView)mView.findViewById(R.id.description);
        content.setTypeface(mFont);
        category = (TextView)mView.findViewById(R.id.categoryTitle);

    }

    public TextView getTitle() {
        return title;
    }

    public void setTitle(TextView title) {
        this.title = title;
    }

    public NetworkImageView getImage() {
        return image;
    }

    public void setImage(NetworkImageView image) {
        this.image = image;
    }

    /**
     * Returns the category view, the same reference that setCategory replaces.
     */
    public TextView getComment() {
        return category;
    }

    public void setCategory(TextView category) {
        this.category = category;
    }

    public TextView getContent() {
        return content;
    }

    public void setContent(TextView content) {
        this.content = content;
    }

    public TextView getDate_added() {
        return date_added;
    }

    public void setDate_added(TextView date_added) {
        this.date_added = date_added;
    }
}
