/*
 * Renders Model_items as rows in a RecyclerView, choosing one layout for all rows and filling each
 * row's title, content, comment and published date, plus a thumbnail on image rows. The Volley
 * image loader is taken once in the constructor and used for every thumbnail. RecyclerView asks
 * getItemViewType for the type, builds a holder in onCreateViewHolder and fills it in
 * onBindViewHolder. It fills the holder through configureViewHolder1, configureViewHolder2 or
 * configureDefaultViewHolder, according to the type the holder was built with.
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

/**
 * Selects layouts the same way as NewsPageAdapter. Its rows have no click handler.
 */
public class TeacherPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private ArrayList<Model_items> data = new ArrayList<>();
    private VolleySingleton volleySingleton;
    private ImageLoader imageLoader;
    private Context ctx;
    private String imageUrl;
    private int previousPosition = 0;
    /**
     * Row type codes. onCreateViewHolder builds NonImageViewHolder for USER and ImageViewHolder
     * for IMAGE, and onBindViewHolder casts on the same codes, so the two switches must stay in
     * step.
     */
    private final int USER    = 0;
    private final int IMAGE   = 1;

    /**
     * model is kept by reference and must be non-null, because getItemCount reads its size. imgUrl
     * fixes the row type for the life of the adapter. ctx is this adapter's own context.
     */
    public TeacherPageAdapter(Context context, String imgUrl, ArrayList<Model_items> model){
        ctx = context;
        data = model;
        imageUrl = imgUrl;
        volleySingleton = VolleySingleton.getsInstance();
        // One loader fetched here serves every image row this adapter binds.
        imageLoader = volleySingleton.getmImageLoader();
    }

    /**
     * Replaces the list reference and reports the whole list changed, since its size may differ.
     */
    public void setData(ArrayList<Model_items> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        // viewType comes from getItemViewType. Unknown values fall back to the text-only list_row
        // layout.
        switch (viewType) {
            case USER:
                // With false, inflate returns the row unattached but sized by viewGroup's layout
                // params, leaving RecyclerView to attach it.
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

        // A recycled holder keeps the type it was created with, so the cast here always matches
        // its class.
        switch (viewHolder.getItemViewType()) {
            case USER:
                NonImageViewHolder vh1 = (NonImageViewHolder) viewHolder;
                configureViewHolder1(vh1, position);
                break;
            case IMAGE:
                ImageViewHolder vh2 = (ImageViewHolder) viewHolder;
                configureViewHolder2(vh2, position);
                break;
            // This is reached only for types other than 0 and 1.
            default:
                NonImageViewHolder vh = (NonImageViewHolder) viewHolder;
                configureDefaultViewHolder(vh, position);
                break;
        }

    }

    private void configureViewHolder1(NonImageViewHolder vh1, final int position) {
        // The list is held by reference, so a caller that edits it outside setData must notify the
        // adapter, or data.get can be asked for a position past the end and throw.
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
        // Loads the item's own thumbnail URL, while the constructor's imgUrl only decides that
        // this layout is used.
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
        // position is ignored, so all rows share one type. A null imgUrl gives every row USER with
        // list_row, and any non-null value gives every row IMAGE with list_row_image.
        return (imageUrl != null) ? IMAGE : USER;
    }

    @Override
    public int getItemCount() {
        // Reads the list supplied to the constructor or the last setData call, and throws if that
        // list is null.
        return this.data.size();
    }
}
