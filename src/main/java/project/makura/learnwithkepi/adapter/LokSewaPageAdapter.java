/*
 * Shows a list of Model_items in a RecyclerView and opens DetailActivity with the tapped item's
 * fields. setData replaces the list and the image URL together, and the URL alone decides whether
 * every row uses the text-only layout or the image layout. RecyclerView then calls getItemViewType
 * and onCreateViewHolder to build a NonImageViewHolder or ImageViewHolder, and onBindViewHolder to
 * fill it through one of three configure methods. Until setData is first called, the list is empty
 * and the URL is null, so the adapter shows no rows. Image rows load each item's own thumbnail
 * with the Volley image loader taken at construction.
 */
package project.makura.learnwithkepi.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

import project.makura.learnwithkepi.ImageViewHolder;
import project.makura.learnwithkepi.NonImageViewHolder;
import project.makura.learnwithkepi.R;
import project.makura.learnwithkepi.activity.DetailActivity;
import project.makura.learnwithkepi.model.Model_items;
import project.makura.learnwithkepi.network.VolleySingleton;

public class LokSewaPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private ArrayList<Model_items> data = new ArrayList<>();
    private VolleySingleton volleySingleton;
    private ImageLoader imageLoader;
    private static Context ctx;
    private String imageUrl;
    private int previousPosition = 0;
    /**
     * Row type codes. getItemViewType, onCreateViewHolder and onBindViewHolder all switch on these
     * same values, so the holder class built for a code must match the cast applied when binding
     * it.
     */
    private final int USER    = 0;
    private final int IMAGE   = 1;

    public LokSewaPageAdapter(Context context){
        volleySingleton = VolleySingleton.getsInstance();
        // Fetched once here and reused for every image row bound later.
        imageLoader = volleySingleton.getmImageLoader();
    }

    /**
     * Keeps the given list by reference rather than copying it, and takes the image URL that
     * decides every row's type. The whole list is reported changed, since its size may differ.
     */
    public void setData(ArrayList<Model_items> data,String imgUrl) {
        this.data = data;
        imageUrl = imgUrl;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        // USER and any unknown type both get the text-only list_row layout, and only IMAGE gets
        // list_row_image.
        switch (viewType) {
            case USER:
                // With false, inflate returns the row itself, sized by viewGroup's layout params
                // but not attached, because RecyclerView attaches rows on its own.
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

        // A holder reports the type it was created with, and a recycled holder keeps that type, so
        // each cast matches the class built in onCreateViewHolder.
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

    /**
     * Configure the View Holder with User data
     */
    private void configureViewHolder1(NonImageViewHolder vh1, final int position) {
        // data.get throws for a position past the end. Because setData keeps the caller's list by
        // reference, any edit to that list must be followed by a notify call.
        final Model_items currentData = data.get(position);
        vh1.getTitle().setText(currentData.getTitle());
        vh1.getContent().setText(currentData.getContent());
        vh1.getComment().setText(currentData.getComment());
        vh1.getDate_added().setText(currentData.getPublished_date());

        previousPosition = position;
        // Each bind replaces the listener left by the item this recycled holder showed before.
        // Since currentData is captured at bind time, a tap always opens the item now on screen.
        vh1.getmView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view supplies the context that starts the activity, so no stored
                // context is needed.
                Context context = v.getContext();

                Intent intent =new Intent(context, DetailActivity.class);
                // A text-only USER row sends only these four extras. The image and default rows
                // also send date, comment, pid and final_content.
                intent.putExtra("image",currentData.getThumbnailUrl());
                intent.putExtra("name",currentData.getTitle());
                intent.putExtra("url", currentData.getSelfURL());
                intent.putExtra("Content", currentData.getContentDetail());

                context.startActivity(intent);
            }
        });
    }

    /**
     * Configure the View Holder with Image
     */
    private void configureViewHolder2(ImageViewHolder vh2, final int position) {
        final Model_items currentData = data.get(position);
        vh2.getTitle().setText(currentData.getTitle());
        vh2.getContent().setText(currentData.getContent());
        vh2.getComment().setText(currentData.getComment());
        vh2.getDate_added().setText(currentData.getPublished_date());
        // Loads this item's own thumbnail URL, not the adapter-wide imageUrl, which only chose the
        // layout.
        vh2.getImage().setImageUrl(currentData.getThumbnailUrl(), imageLoader);
        previousPosition = position;
        vh2.getmView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();

                Intent intent =new Intent(context, DetailActivity.class);
                // Extras are looked up by key on the receiving side, so renaming any of these
                // strings breaks the match with whatever reads it.
                intent.putExtra("image",currentData.getThumbnailUrl());
                intent.putExtra("name",currentData.getTitle());
                intent.putExtra("url", currentData.getSelfURL());
                intent.putExtra("date", currentData.getPublished_date());
                intent.putExtra("comment", currentData.getComment());
                intent.putExtra("Content", currentData.getContentDetail());
                intent.putExtra("pid", currentData.getId());
                intent.putExtra("final_content", currentData.getContent());

                context.startActivity(intent);
            }
        });
    }


    /**
     * Fills a text-only row the same way as configureViewHolder1, but its click sends the full
     * eight-extra set of the image row.
     */
    private void configureDefaultViewHolder(NonImageViewHolder vh, final int position) {
        final Model_items currentData = data.get(position);
        vh.getTitle().setText(currentData.getTitle());
        vh.getContent().setText(currentData.getContent());
        vh.getComment().setText(currentData.getComment());
        vh.getDate_added().setText(currentData.getPublished_date());
        previousPosition = position;
        vh.getmView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();

                Intent intent =new Intent(context, DetailActivity.class);
                intent.putExtra("image",currentData.getThumbnailUrl());
                intent.putExtra("name",currentData.getTitle());
                intent.putExtra("url", currentData.getSelfURL());
                intent.putExtra("date", currentData.getPublished_date());
                intent.putExtra("comment", currentData.getComment());
                intent.putExtra("Content", currentData.getContentDetail());
                intent.putExtra("pid", currentData.getId());
                intent.putExtra("final_content", currentData.getContent());

                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // position is ignored, so every row shares one type. For example, setData(list, null)
        // makes all rows USER with list_row, and any non-null URL makes all rows IMAGE. A new URL
        // takes effect because notifyDataSetChanged makes RecyclerView query the types again.
        return (imageUrl != null) ? IMAGE : USER;
    }

    @Override
    public int getItemCount() {
        // Throws if setData was given a null list.
        return this.data.size();
    }
}
