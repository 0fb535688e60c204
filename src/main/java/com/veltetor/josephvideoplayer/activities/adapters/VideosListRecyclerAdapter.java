/*
 * Shows a list of MediaFile entries as rows with a thumbnail, title, size, duration and
 * resume-progress bar, and turns taps, long presses and option taps into calls on a
 * ListItemClickListener. A long press switches the adapter into multi-selection mode and toggles
 * the row's selected flag. While that mode is on, a plain tap goes to the long-press handler, and
 * getSelected and deselectAll read and clear the flags. A tap is handled at once when
 * PhotoApp.freewifi_data is null or empty; otherwise the tapped file and views are kept in adapter
 * fields and acted on in the next onCreateViewHolder call.
 */
package com.veltetor.josephvideoplayer.activities.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.veltetor.josephvideoplayer.R;
import com.veltetor.josephvideoplayer.data.MediaFile;
import com.veltetor.josephvideoplayer.helperClasses.FileDataHelper;
import com.veltetor.josephvideoplayer.localads.PhotoApp;
import com.veltetor.josephvideoplayer.utils.AppPreferences;
import com.veltetor.josephvideoplayer.view_controllers.ListItemClickListener;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class VideosListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Set by a long press and cleared only by deselectAll; while true, a tap toggles selection
     * instead of opening the item.
     */
    public boolean isMultiSelectionMode = false;

    TextView txt_no_video;
    /**
     * Entries are Objects; only MediaFile entries count as selected, but onBindViewHolder casts
     * every entry to MediaFile.
     */
    ArrayList<Object> moviesList;
    public ListItemClickListener listItemClickListener;
    /**
     * selectedVideoFile, itemView and parentView hold the last tapped row until onCreateViewHolder
     * acts on it and clears selectedVideoFile.
     */
    MediaFile selectedVideoFile;
    View itemView;
    View parentView;


    public VideosListRecyclerAdapter(ArrayList<Object> moviesList, ListItemClickListener listItemClickListener, TextView txt_no_video) {
        this.moviesList = moviesList;
        this.txt_no_video = txt_no_video;
        this.listItemClickListener = listItemClickListener;
    }


    /**
     * Picks the unit from the base-1024 logarithm and formats to at most one decimal. For 1536,
     * log10(1536)/log10(1024) is about 1.06, truncated to 1, and 1536/1024 gives "1.5 kB"; for 500
     * the group is 0, giving "500 B". Zero or negative sizes return "0" with no unit.
     */
    public static String readableFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A tap held while freewifi_data is non-empty is acted on once, here.
        if (selectedVideoFile != null && PhotoApp.freewifi_data != null && PhotoApp.freewifi_data.size() > 0) {

            if (isMultiSelectionMode) {
                // In multi-selection mode the held tap toggles the row through its long-click
                // listener, as a direct tap would.
                parentView.performLongClick();
            } else {
                listItemClickListener.onItemClicked(selectedVideoFile.getFileIndex(), itemView);
            }
            selectedVideoFile = null;
        }

        // Every holder is a MyViewHolder whatever the viewType, so the instanceof check in
        // onBindViewHolder always passes.
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list_item, parent, false));

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof MyViewHolder) {
            MyViewHolder itemHolder = (MyViewHolder) holder;
            itemHolder.setData(position, (MediaFile) moviesList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // Shows or hides txt_no_video as a side effect each time the count is asked for; a null
        // list counts as empty.
        if (moviesList == null) {
            txt_no_video.setVisibility(View.VISIBLE);
            return 0;
        } else {
            txt_no_video.setVisibility(View.GONE);
            return (moviesList.size());
        }
    }

    public ArrayList<MediaFile> getSelected() {
        ArrayList<MediaFile> selected = new ArrayList<>();
        for (int i = 0; i < moviesList.size(); i++) {
            if (moviesList.get(i) instanceof MediaFile) {
                if (((MediaFile) moviesList.get(i)).isSelected()) {
                    selected.add((MediaFile) moviesList.get(i));
                }
            }
        }
        return selected;
    }

    /**
     * Clears the selection flags, ends multi-selection mode and redraws every row so that no
     * checked state is left on screen.
     */
    public void deselectAll() {
        for (int i = 0; i < moviesList.size(); i++) {
            if (moviesList.get(i) instanceof MediaFile) {
                if (((MediaFile) moviesList.get(i)).isSelected()) {
                    ((MediaFile) moviesList.get(i)).setSelected(false);

                }
            }
        }
        isMultiSelectionMode = false;
        notifyDataSetChanged();
    }

    /**
     * Returns 1 for an entry that is a RecyclerView and 0 otherwise; onCreateViewHolder doesn't
     * use the type.
     */
    public int getItemViewType(int position) {
        return moviesList.get(position) instanceof RecyclerView ? 1 : 0;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle, txtduration, txt_video_size;
        ImageView thumbImage;
        SeekBar progressBar;
        RelativeLayout videoOptions;
        View parentView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_video_size = itemView.findViewById(R.id.txt_video_size);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtduration = itemView.findViewById(R.id.txtduration);
            thumbImage = itemView.findViewById(R.id.imgIcon);
            progressBar = itemView.findViewById(R.id.progress_seekbar);
            // Disabled so the bar only shows the saved resume point and can't be dragged.
            progressBar.setEnabled(false);
            parentView = itemView.findViewById(R.id.video_item_row);
            videoOptions = itemView.findViewById(R.id.video_options);
        }

        public void setData(final int position, final MediaFile data) {

            // Glide loads a frame from the file path with rounded corners only when no thumbnail
            // bitmap is held, and shows the placeholder drawable if loading fails.
            if (data.getThumbnailBitmap() == null) {
                RequestOptions requestOptions = new RequestOptions();
                requestOptions = requestOptions.transforms(new RoundedCorners(7));
                Glide.with(thumbImage.getContext())
                        .load(data.getPath())
                        .apply(requestOptions)
                        .error(R.drawable.ic_video_item_place_holder)
                        .into(thumbImage);
            }

            parentView.setOnClickListener(view -> {
                // The tapped file and views are stored first so that a deferred tap can be acted
                // on later in onCreateViewHolder.
                selectedVideoFile = data;
                VideosListRecyclerAdapter.this.itemView = view;
                VideosListRecyclerAdapter.this.parentView = parentView;
                if (PhotoApp.freewifi_data == null || PhotoApp.freewifi_data.size() <= 0) {
                    if (isMultiSelectionMode) {
                        parentView.performLongClick();
                    } else {
                        listItemClickListener.onItemClicked(selectedVideoFile.getFileIndex(), VideosListRecyclerAdapter.this.itemView);
                    }
                }

            });
            parentView.setOnLongClickListener(view -> {
                // A long press starts multi-selection mode and toggles this row.
                isMultiSelectionMode = true;
                data.setSelected(!data.isSelected());
                // Redraws just this row so the background below picks up the new selected flag.
                notifyItemChanged(position);
                listItemClickListener.onItemLongClicked(position, view);
                return true;
            });
            // Selected rows get the selected_row colour and others are transparent, which also
            // clears a colour left on a recycled row.
            parentView.setBackgroundResource(data.isSelected() ? R.color.selected_row : android.R.color.transparent);
            File file = new File(data.getPath());
            // Size is read from the file on disk, not from the MediaFile; a missing file has
            // length 0 and shows "0".
            txt_video_size.setText(readableFileSize(file.length()));
            videoOptions.setOnClickListener(view -> {
                listItemClickListener.onItemOptions(position, view);
            });
            txtTitle.setText(data.getFileName());
            // Selecting the title lets a marquee ellipsize, if the layout sets one, scroll the
            // text.
            txtTitle.setSelected(true);
            progressBar.setMax(data.getDuration());
            progressBar.setPadding(0, 0, 0, 0);
            // The bar's max is the duration and its progress the saved resume position for this
            // path; with no position above 0 the bar is hidden.
            int position_media = AppPreferences.getResumePositionByPath(thumbImage.getContext(), data.getPath());
            if (position_media > 0) {
                progressBar.setProgress(position_media);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
            txtduration.setText(FileDataHelper.getFileDurationFormated(data.getDuration()));

        }
    }
}
