/*
 * RecyclerView adapter that shows audio files as rows with title, artist and album, duration and a
 * Glide thumbnail, and passes taps, long presses and option taps to a ListItemClickListener. A
 * long press turns on multi-selection mode and flips the selected flag stored on the MediaFile
 * itself, which is what getSelected and deselectAll read and reset. While PhotoApp.freewifi_data
 * is non-empty, a row tap is only stored in clickedFile, clickedView and parentView; the next
 * onCreateViewHolder call acts on it once and clears clickedFile.
 */
package com.veltetor.josephvideoplayer.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.veltetor.josephvideoplayer.R;
import com.veltetor.josephvideoplayer.data.MediaFile;
import com.veltetor.josephvideoplayer.helperClasses.FileDataHelper;
import com.veltetor.josephvideoplayer.localads.PhotoApp;
import com.veltetor.josephvideoplayer.view_controllers.ListItemClickListener;

import java.util.ArrayList;

public class AudiosListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Items are typed Object, yet onBindViewHolder casts each bound item to MediaFile, and
     * getSelected and deselectAll skip non-MediaFile entries.
     */
    ArrayList<Object> moviesList;
    public ListItemClickListener listItemClickListener;
    TextView txt_no_video;
    public boolean isMultiSelectionMode = false;
    /**
     * Pending tap state: set by the row click listener, read and cleared in onCreateViewHolder.
     */
    MediaFile clickedFile;
    View clickedView;
    View parentView;

    public AudiosListRecyclerAdapter(Context mContext, ArrayList<Object> moviesList, ListItemClickListener listItemClickListener, TextView txt_no_video) {
        this.moviesList = moviesList;
        this.mContext = mContext;
        this.listItemClickListener = listItemClickListener;
        this.txt_no_video = txt_no_video;
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 marks items that are RecyclerView instances and 0 the rest;
        // onCreateViewHolder builds the same holder either way.
        return moviesList.get(position) instanceof RecyclerView ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflating recycler item view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_list_item, parent, false);
        // A tap held while freewifi_data is non-empty is acted on once, here.
        if (clickedFile != null && PhotoApp.freewifi_data != null && PhotoApp.freewifi_data.size() > 0) {
            // The stored tap takes the same branch a live tap would, based on the mode at this
            // moment.
            if (isMultiSelectionMode) {
                parentView.performLongClick();
            } else {
                listItemClickListener.onItemClicked(clickedFile.getFileIndex(), clickedView);
            }
            // Clearing the file makes the stored tap act only once.
            clickedFile = null;
        }


        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.music_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            ((MyViewHolder) holder).setData(position, (MediaFile) moviesList.get(position));
        }

    }

    @Override
    public int getItemCount() {
        // Besides counting, this shows the empty message when there is no list and hides it
        // otherwise; RecyclerView calls it during layout, so the message follows the list.
        if (moviesList == null) {
            txt_no_video.setVisibility(View.VISIBLE);
            return 0;
        } else {
            txt_no_video.setVisibility(View.GONE);
            return moviesList.size();
        }
    }

    /**
     * Returns the selected MediaFile items in list order, or an empty list when none are selected.
     */
    public ArrayList<MediaFile> getSelected() {
        ArrayList<MediaFile> selectedItems = new ArrayList<>();
        for (int i = 0; i < moviesList.size(); i++) {
            if (moviesList.get(i) instanceof MediaFile) {
                if (((MediaFile) moviesList.get(i)).isSelected()) {
                    selectedItems.add((MediaFile) moviesList.get(i));
                }
            }
        }
        return selectedItems;
    }

    /**
     * Clears every selection flag, ends multi-selection mode and redraws all rows.
     */
    public void deselectAll() {
        for (int i = 0; i < moviesList.size(); i++) {
            if (moviesList.get(i) instanceof MediaFile) {
                if (((MediaFile) moviesList.get(i)).isSelected()) {
                    ((MediaFile) moviesList.get(i)).setSelected(false);
                }
            }
        }
        // Leaving the mode sends later plain taps back to onItemClicked instead of toggling rows.
        isMultiSelectionMode = false;
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle, musicInfo, txtduration;
        ImageView thumbImage;
        View parentView, musicOptions;


        public MyViewHolder(View view) {
            super(view);

            txtTitle = view.findViewById(R.id.txtTitle);
            musicInfo = view.findViewById(R.id.txt_music_info);
            txtduration = view.findViewById(R.id.txtduration);
            thumbImage = view.findViewById(R.id.imgIcon);
            parentView = view.findViewById(R.id.music_item_row);
            musicOptions = view.findViewById(R.id.music_options);
        }


        public void setData(int i, final MediaFile mediaFile) {
            parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    // The tapped file, view and row are kept on the adapter. While
                    // PhotoApp.freewifi_data is non-empty, the tap does nothing more. In
                    // multi-selection mode the tap becomes a long click on the row, so it follows
                    // the long-click path.
                    clickedFile = mediaFile;
                    AudiosListRecyclerAdapter.this.clickedView = clickedView;
                    AudiosListRecyclerAdapter.this.parentView = parentView;
                    if (PhotoApp.freewifi_data != null && PhotoApp.freewifi_data.size() > 0) {

                    } else {
                        if (isMultiSelectionMode) {
                            parentView.performLongClick();
                        } else {
                            listItemClickListener.onItemClicked(clickedFile.getFileIndex(), AudiosListRecyclerAdapter.this.clickedView);
                        }
                    }
                }
            });
            parentView.setOnLongClickListener(view -> {
                // A long press starts multi-selection mode and toggles this row.
                isMultiSelectionMode = true;
                mediaFile.setSelected(!mediaFile.isSelected());
                // Rebinding the row redraws its background from the new selected flag; i is the
                // position at bind time.
                notifyItemChanged(i);
                listItemClickListener.onItemLongClicked(i, view);
                return true;
            });
            // Set on every bind because holders are reused, so a recycled row must not keep
            // another item's highlight.
            parentView.setBackgroundResource(mediaFile.isSelected() ? R.color.selected_row : android.R.color.transparent);
            // The options icon reports the bind-time position and is not held back by
            // freewifi_data.
            musicOptions.setOnClickListener(view -> listItemClickListener.onItemOptions(i, view));
            musicInfo.setText(mediaFile.getArtist() + " | " + mediaFile.getAlbum());
            // The thumbnail is loaded from the file path, with the same placeholder while loading
            // and on failure.
            Glide.with(thumbImage.getContext()).load(mediaFile.getPath())
                    .centerCrop()
                    .placeholder(R.drawable.ic_music_item_place_holder)
                    .error(R.drawable.ic_music_item_place_holder).into(thumbImage);
            txtTitle.setText(mediaFile.getFileName());
            txtTitle.setSelected(true);
            txtduration.setText(FileDataHelper.getFileDurationFormated(mediaFile.getDuration()));
        }
    }

}
