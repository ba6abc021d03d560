/*
 * Shows Model_items as display-only rows in a RecyclerView, with the image URL and the Volley
 * image loader fixed at construction. Every row takes one layout: list_row_image with an
 * ImageViewHolder when the constructor got a non-null URL, otherwise list_row with a
 * NonImageViewHolder. onBindViewHolder dispatches on the holder's type to one of three configure
 * methods. Each copies the item's title, content, comment and published date into the row, and
 * image rows also get the thumbnail.
 */
package project.makura.learnwithkepi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

import project.makura.learnwithkepi.ImageViewHolder;
import project.makura.learnwithkepi.NonImageViewHolder;
import project.makura.learnwithkepi.R;
import project.makura.learnwithkepi.model.Model_items;
import project.makura.learnwithkepi.network.VolleySingleton;

public class NewsPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private ArrayList<Model_items> data = new ArrayList<>();
    private VolleySingleton volleySingleton;
    private ImageLoader imageLoader;
    private Context ctx;
    private String imageUrl;
    private int previousPosition = 0;
    /**
     * Row type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder. The
     * holder class built for each code must match the cast applied when binding.
     */
    private final int USER    = 0;
    private final int IMAGE   = 1;

    /**
     * model is kept by reference and must be non-null, because getItemCount reads its size. imgUrl
     * fixes the row type for the life of the adapter, and setData cannot change it. ctx is this
     * adapter's own context.
     */
    public NewsPageAdapter(Context context, String imgUrl, ArrayList<Model_items> model){
        ctx = context;
        data = model;
        imageUrl = imgUrl;
        volleySingleton = VolleySingleton.getsInstance();
        // Fetched once and reused for every image row.
        imageLoader = volleySingleton.getmImageLoader();
    }

    /**
     * Swaps in the new list reference and reports the whole list changed, since its size may
     * differ.
     */
    public void setData(ArrayList<Model_items> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        // USER and any unknown type get the text-only layout, and IMAGE gets the layout with an
        // image view.
        switch (viewType) {
            case USER:
                View v1 = inflater.inflate(R.layout.list_row, viewGroup, false);
                viewHolder = new NonImageViewHolder(v1);
                break;
            case IMAGE:
                View v2 = inflater.inflate(R.layout.list_row_image, viewGroup, false);
                viewHolder = new ImageViewHolder(v2);
                break;
            default:
                View v = inflater.inflate(R.layout.list_row, viewGroup, false);
                viewHolder = new NonImageViewHolder(v);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        // The holder reports the type it was created with, so each cast matches the class built in
        // onCreateViewHolder.
        switch (viewHolder.getItemViewType()) {
            case USER:
                NonImageViewHolder vh1 = (NonImageViewHolder) viewHolder;
                configureViewHolder1(vh1, position);
                break;
            case IMAGE:
                ImageViewHolder vh2 = (ImageViewHolder) viewHolder;
                configureViewHolder2(vh2, position);
                break;
            default:
                NonImageViewHolder vh = (NonImageViewHolder) viewHolder;
                configureDefaultViewHolder(vh, position);
                break;
        }

    }

    private void configureViewHolder1(NonImageViewHolder vh1, final int position) {
        // The list is shared with the caller, so an edit made outside setData must be followed by
        // a notify call, or a bind can read past the new end and data.get throws.
        final Model_items currentData = data.get(position);
        vh1.getTitle().setText(currentData.getTitle());
        vh1.getContent().setText(currentData.getContent());
        vh1.getComment().setText(currentData.getComment());
        vh1.getDate_added().setText(currentData.getPublished_date());
    }


    private void configureViewHolder2(ImageViewHolder vh2, final int position) {
        final Model_items currentData = data.get(position);
        vh2.getTitle().setText(currentData.getTitle());
        vh2.getContent().setText(currentData.getContent());
        vh2.getComment().setText(currentData.getComment());
        vh2.getDate_added().setText(currentData.getPublished_date());
        // Uses each item's own thumbnail URL. The constructor's imgUrl only selects the layout.
        vh2.getImage().setImageUrl(currentData.getThumbnailUrl(), imageLoader);
    }

    private void configureDefaultViewHolder(NonImageViewHolder vh, final int position) {
        final Model_items currentData = data.get(position);
        vh.getTitle().setText(currentData.getTitle());
        vh.getContent().setText(currentData.getContent());
        vh.getComment().setText(currentData.getComment());
        vh.getDate_added().setText(currentData.getPublished_date());

    }

    @Override
    public int getItemViewType(int position) {
        // position is ignored. For example, new NewsPageAdapter(ctx, null, list) makes every row
        // USER, and any non-null imgUrl makes every row IMAGE.
        return (imageUrl != null) ? IMAGE : USER;
    }

    @Override
    public int getItemCount() {
        // Reads whichever list the constructor or setData last supplied. A null list throws here.
        return this.data.size();
    }
}
