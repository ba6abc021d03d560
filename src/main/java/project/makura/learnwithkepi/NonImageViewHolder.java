/*
 * Caches the views of one list row without an image; it uses the same ids as the image row, minus
 * the image view. The constructor looks up the title, date, description and category views once
 * and gives title and description a font loaded from assets. The accessors return or replace those
 * references for the adapter.
 */
package project.makura.learnwithkepi;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * Holds the views of a list item without an image.
 */

public class NonImageViewHolder extends RecyclerView.ViewHolder {
    public final View mView;
    private TextView title;
    private TextView date_added;
    private TextView content;
    private TextView category;

    public View getmView() {
        return mView;
    }

    /**
     * The row layout must contain title and description views, because setTypeface is called on
     * their lookup results directly.
     */
    public NonImageViewHolder(View view) {
        super(view);
        mView = view;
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
