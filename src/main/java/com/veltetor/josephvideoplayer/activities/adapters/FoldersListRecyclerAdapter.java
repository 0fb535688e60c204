/*
 * RecyclerView adapter that lists folders with their name and a file count, and passes row and
 * options-icon taps to a ListItemClickListener with the row position. While PhotoApp.freewifi_data
 * is non-empty, a row tap only stores its position in the position field; the next MyViewHolder
 * built calls onItemClicked with it and resets the field to -1.
 */
package com.veltetor.josephvideoplayer.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltetor.josephvideoplayer.R;
import com.veltetor.josephvideoplayer.data.MediaFolder;
import com.veltetor.josephvideoplayer.localads.PhotoApp;
import com.veltetor.josephvideoplayer.view_controllers.ListItemClickListener;

import java.util.ArrayList;

public class FoldersListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    ArrayList<Object> foldersList;
    public ListItemClickListener listItemClickListener;
    String type;
    // The row tapped while freewifi_data is non-empty, -1 when none is held.
    int position = -1;

    public FoldersListRecyclerAdapter(Context mContext, String type, ArrayList<Object> foldersList, ListItemClickListener listItemClickListener) {
        this.foldersList = foldersList;
        this.mContext = mContext;
        this.type = type;
        this.listItemClickListener = listItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks items that are RecyclerView instances, but onCreateViewHolder builds the
        // same folder row for either type.
        return foldersList.get(position) instanceof RecyclerView ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflating recycler item view
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            ((MyViewHolder) holder).setData(holder.getAdapterPosition(), (MediaFolder) foldersList.get(position));
        }

    }

    @Override
    public int getItemCount() {
        if (foldersList == null) {
            return 0;
        } else {
            return foldersList.size();
        }
    }

    /**
     * Item ids equal positions, so an id changes whenever rows shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView folderName, videos;
        View parentView;
        ImageView folderOptions;

        public MyViewHolder(View view) {
            super(view);
            folderName = view.findViewById(R.id.folder_name);
            videos = view.findViewById(R.id.no_of_videos);
            parentView = view.findViewById(R.id.folder_item_row);
            folderOptions = view.findViewById(R.id.folder_options);
            // The stored tap is delivered with this new holder's view, not the row that was
            // tapped, and the reset makes it fire only once.
            if (position >= 0 && PhotoApp.freewifi_data != null && PhotoApp.freewifi_data.size() > 0) {

                listItemClickListener.onItemClicked(position, view);
                position = -1;
            }
        }


        public void setData(int position, final MediaFolder mediaFolder) {
            folderName.setText(mediaFolder.getDisplayName());
            // The count comes from the folder, so a folder holding 3 files shows "3 Videos".
            videos.setText(mediaFolder.getNumberOfMediaFiles() + " Videos");
            parentView.setOnClickListener(view -> {
                // While PhotoApp.freewifi_data is non-empty, a row tap is only held; the next
                // holder created acts on it. The options icon below still responds.
                if (PhotoApp.freewifi_data != null && PhotoApp.freewifi_data.size() > 0) {
                    // Storing the position here is what the next holder constructor picks up.
                    FoldersListRecyclerAdapter.this.position = position;
                } else {
                    listItemClickListener.onItemClicked(position, view);
                }
            });

            folderOptions.setOnClickListener(view -> {
                listItemClickListener.onItemOptions(position, view);
            });
        }
    }
}
