/*
 * Lists bookmarked posts in swipeable rows showing title, date, content, comment count and
 * thumbnail. Tapping a closed row opens DetailActivity with the post's fields. Swiping reveals a
 * delete button that drops the item from the list and deletes the matching Post_Bookmark rows
 * through ORMLite. The swipe library's mItemManger tracks which rows are open, using the swipe
 * view id from getSwipeLayoutResourceId. Callbacks pass state through fields: the constructor sets
 * the static context that holders read for fonts, onCreateViewHolder fetches the database helper,
 * and onOpen records the post id that the delete click later uses.
 */
package project.makura.learnwithkepi.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;

import project.makura.learnwithkepi.Helper.DatabaseHelper;
import project.makura.learnwithkepi.R;
import project.makura.learnwithkepi.activity.DetailActivity;
import project.makura.learnwithkepi.activity.Post_Bookmark;
import project.makura.learnwithkepi.model.Model_items;
import project.makura.learnwithkepi.network.VolleySingleton;

public class BookmarkAdapter extends RecyclerSwipeAdapter<BookmarkAdapter.SimpleStringRecyclerViewAdapter> {

    private ArrayList<Model_items> data = new ArrayList<Model_items>();
    /**
     * Assigned in onCreateViewHolder, so it is available to delete clicks only after at least one
     * row has been created.
     */
    DatabaseHelper helper;
    RuntimeExceptionDao<Post_Bookmark, Integer> post_BookmarkRuntimeDao;
    private LayoutInflater layoutInflater;
    /**
     * Static so that the static holder class can read it to load fonts; the constructor must run
     * before any holder is built.
     */
    private static Context ctx;
    /**
     * Holds the id of the item whose swipe layout opened most recently. All rows share it, and the
     * delete query filters on it.
     */
    String post_id;
    private VolleySingleton volleySingleton;
    private ImageLoader imageLoader;


    DeleteBuilder<Post_Bookmark, Integer> deleteBuilder ;

    public BookmarkAdapter(Context context) {
        ctx = context;
        layoutInflater = LayoutInflater.from(context);


        /*
            To Implement Volley Image Loader Pattern
         */
        volleySingleton = VolleySingleton.getsInstance();
        imageLoader = volleySingleton.getmImageLoader();
    }

    /**
     * Keeps the caller's list and reports a change over the first data.size() positions of that
     * new list.
     */
    public void setData(ArrayList<Model_items> data)
    {
        this.data = data;
        notifyItemRangeChanged(0, data.size());
    }


    @Override
    public SimpleStringRecyclerViewAdapter onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.bookmark_list_row, parent, false);
        SimpleStringRecyclerViewAdapter viewHolder = new SimpleStringRecyclerViewAdapter(view);

        /// Database helper used by the delete action
        helper =
                OpenHelperManager.getHelper(parent.getContext(), DatabaseHelper.class);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final SimpleStringRecyclerViewAdapter holder, final int position) {
        final Model_items currentData = data.get(position);

           /*
            Added Swipe Functionality to the bookmark list
         */

        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        // The delete button is reachable only after a swipe opens the row, and this callback runs
        // at that moment, recording which post the delete should target.
        holder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {

                post_id =  currentData.getId();

            }
        });



        holder.title.setText(currentData.getTitle());
        holder.date_added.setText(currentData.getPublished_date());
        holder.content.setText(currentData.getContent());
        holder.comment.setText(currentData.getComment());

        String urlThumbnail = currentData.getThumbnailUrl();
        // A null URL leaves the image view as it is; no request is made.
        if (urlThumbnail!=null) {
            holder.thumbnail.setImageUrl(urlThumbnail, imageLoader);
        }




        // Lets the swipe manager restore this position's open or closed state on a view that may
        // have been recycled.
        mItemManger.bindView(holder.itemView, position);

         /*
        To Implement verticalrecyclerview click functionality
         */

        holder.swipeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Box view click
                if (holder.swipeLayout.getOpenStatus() == SwipeLayout.Status.Close) {
                    Context context = v.getContext();


                    // The item's fields travel as extras under fixed keys, so DetailActivity gets
                    // everything it shows from this intent rather than from the database.
                    final Intent intent = new Intent(context,
                            DetailActivity.class);
                    intent.putExtra("image", currentData.getThumbnailUrl());
                    intent.putExtra("name", currentData.getTitle());
                    intent.putExtra("url", currentData.getSelfURL());
                    intent.putExtra("date", currentData.getPublished_date());
                    intent.putExtra("comment", currentData.getComment());
                    intent.putExtra("Content",currentData.getContentDetail());
                    intent.putExtra("pid",currentData.getId());
                    intent.putExtra("final_content",currentData.getContent());
                    context.startActivity(intent);


                }

            }
        });


        ///// Delete the data in Bookmark
        holder.buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemManger.removeShownLayouts(holder.swipeLayout);
                // position is the index captured at bind time; the rebind triggered below
                // refreshes it for the rows that follow.
                data.remove(position);


                try {
                    Dao<Post_Bookmark, Integer> postDaoSql;
                    postDaoSql = helper.getDao(Post_Bookmark.class);


                    deleteBuilder = postDaoSql.deleteBuilder();

                    // Matches on the postId column, not the generated id, so every bookmark row
                    // carrying that post id is deleted.
                    deleteBuilder.where().eq("postId", post_id) ;

                    // now delete
                    deleteBuilder.delete();

                } catch (SQLException e) {
                    // couldn't delete for some reason
                    e.printStackTrace();
                    // The item has already been removed from the list, so it disappears from the
                    // screen even when the database delete fails.
                    Log.e("database error", "i got error", e);
                }



                notifyItemRemoved(position);
                // Rebinds the rows from position onward so their listeners capture their new
                // indexes. For example, after deleting index 1 from five items, rows 1 to 3 shift
                // up and get rebound.
                notifyItemRangeChanged(position, data.size());
                // Closes any swipe layouts still open, so no row keeps showing its delete button
                // after the list shifts.
                mItemManger.closeAllItems();

            }
        });


    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Tells the swipe manager which child view in each row is the SwipeLayout whose state it
        // tracks.
        return R.id.swipe;
    }

    /**
     * Despite its name, this is the row's view holder. It looks up the swipe view, the delete
     * button and the text and image views once per created row.
     */
    public static class SimpleStringRecyclerViewAdapter extends RecyclerView.ViewHolder {
        public final View mView;
        private NetworkImageView thumbnail;
        private TextView title;
        private TextView date_added;
        private TextView content;
        private TextView comment;


        SwipeLayout swipeLayout;
        Button buttonDelete;

        public SimpleStringRecyclerViewAdapter(View itemView) {
            super(itemView);
            mView = itemView;
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            buttonDelete = (Button) itemView.findViewById(R.id.delete);

            // Both typefaces are loaded from assets each time a holder is created; only title and
            // content get a custom font.
            Typeface mTitle = Typeface.createFromAsset(ctx.getAssets(), "fonts/Ananda_1Hv.ttf");
            Typeface mDescription = Typeface.createFromAsset(ctx.getAssets(), "fonts/Nepali.ttf");

            thumbnail = (NetworkImageView) itemView.findViewById(R.id.thumbnail);
            title = (TextView) itemView.findViewById(R.id.title);
            title.setTypeface(mTitle);
            date_added = (TextView) itemView.findViewById(R.id.date_added);
            content = (TextView) itemView.findViewById(R.id.content);
            content.setTypeface(mDescription);
            comment = (TextView) itemView.findViewById(R.id.commentNumber);
        }

    }
}
