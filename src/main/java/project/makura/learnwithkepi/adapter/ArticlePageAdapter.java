/*
 * Binds a list of Model_items to RecyclerView rows in two layouts. Items whose thumbnail URL is
 * null use list_row with a NonImageViewHolder, and all others use list_row_image with an
 * ImageViewHolder whose picture loads through the Volley ImageLoader. getItemViewType picks the
 * type for each position, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * casts back by that same type and copies title, content, comment and date into the row. The
 * adapter keeps the caller's list rather than a copy and reads it by position on every bind.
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
 * Class to handle the Adapter connecting the Views and their data
 */
public class ArticlePageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced by the constructor's list, so this empty list is only a starting value.
     */
    private ArrayList<Model_items> data = new ArrayList<Model_items>();

    /**
     * The context this adapter was built with.
     */
    private Context ctx;

    // View Types
    private final int USER = 0;
    /**
     * These values link getItemViewType to both switches, so each returned type must have a case
     * that inflates and casts to the same holder class.
     */
    private final int IMAGE = 1;


    // For Volly Image Loader Pattern
    private String imageUrl;
    /**
     * Both are fetched once at construction, and every image row in this adapter then loads
     * through the same ImageLoader.
     */
    private VolleySingleton volleySingleton;
    private ImageLoader imageLoader;

    private int previousPosition = 0;

    /*
    Constructor fo accessing on any other Class
     */
    public ArticlePageAdapter(Context context,String imgUrl,ArrayList<Model_items> model) {
        ctx = context;
        // The caller's list itself is kept; getItemCount and every bind read it directly.
        data = model;
        imageUrl = imgUrl;

        /*
         To Implement Volley Image Loader Pattern
         */
        volleySingleton = VolleySingleton.getsInstance();
        imageLoader = volleySingleton.getmImageLoader();
    }

    /**
     * Keeps the caller's list itself, not a copy. Later changes to that list appear on the next
     * bind. The whole list is reported changed, since its size may differ.
     */
    public void setData(ArrayList<Model_items> data)
    {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {


        // Inflating with the parent and attachToRoot false applies the parent's layout params
        // without adding the view; RecyclerView attaches it itself.
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        RecyclerView.ViewHolder viewHolder;

        switch (viewType)
        {

            case USER:
                View v1 = inflater.inflate(R.layout.list_row, viewGroup, false);
                viewHolder = new NonImageViewHolder(v1);
                break;

            case IMAGE:
                View v2 = inflater.inflate(R.layout.list_row_image, viewGroup, false);
                viewHolder = new ImageViewHolder(v2);
                break;


            // getItemViewType returns only USER or IMAGE, so this branch runs only if another type
            // is introduced.
            default:

                View v3 = inflater.inflate(R.layout.list_row, viewGroup, false);
                viewHolder = new NonImageViewHolder(v3);
                break;

        }


        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Switching on the holder's own type, not recomputing it from the data, guarantees that
        // each cast matches the class onCreateViewHolder actually built for this holder.
        switch (viewHolder.getItemViewType())
        {
            case USER:
                NonImageViewHolder viewHolder1 = (NonImageViewHolder) viewHolder;
                configureViewHolder1(viewHolder1, position);
                break;

            case IMAGE:
                ImageViewHolder viewHolder2 = (ImageViewHolder) viewHolder;
                configureViewHolder2(viewHolder2, position);
                break;

            default:
                NonImageViewHolder viewHolder3 = (NonImageViewHolder) viewHolder;
                configureDefaultViewHolder(viewHolder3, position);
                break;
        }
    }

    private void configureViewHolder1(NonImageViewHolder vh1, int position) {
        Model_items currentData = data.get(position);

        vh1.getTitle().setText(currentData.getTitle());
        vh1.getContent().setText(currentData.getContent());
        vh1.getComment().setText(currentData.getComment());
        vh1.getDate_added().setText(currentData.getPublished_date());


    }

    /**
     * Reached only for IMAGE holders, whose positions had a non-null thumbnail URL when their type
     * was chosen.
     */
    private void configureViewHolder2(ImageViewHolder vh2, int position) {
        Model_items currentData = data.get(position);

        vh2.getTitle().setText(currentData.getTitle());
        vh2.getContent().setText(currentData.getContent());
        vh2.getComment().setText(currentData.getComment());
        vh2.getDate_added().setText(currentData.getPublished_date());

        // NetworkImageView requests the URL through the loader and shows the bitmap when it
        // arrives.
        vh2.getImage().setImageUrl(currentData.getThumbnailUrl(),imageLoader);

    }

    private void configureDefaultViewHolder(NonImageViewHolder vh, int position) {

        Model_items currentData = data.get(position);

        vh.getTitle().setText(currentData.getTitle());
        vh.getContent().setText(currentData.getContent());
        vh.getComment().setText(currentData.getComment());
        vh.getDate_added().setText(currentData.getPublished_date());

    }


    /**
     * Only null counts as missing. A null URL gives 0 and the text layout, while an empty string
     * gives 1, so that row gets the image layout and an image request for "".
     */
    @Override
    public int getItemViewType(int position) {

        //get the view type by checking if the current URL is null or not

        String thumbnailUrl = data.get(position).getThumbnailUrl();

        if(thumbnailUrl == null)
            return USER;
        else
            return IMAGE;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }



}
