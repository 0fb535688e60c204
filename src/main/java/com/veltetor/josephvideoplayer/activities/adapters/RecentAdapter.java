/*
 * RecyclerView adapter for a caller-owned list of media files that shows each with a rounded
 * thumbnail, its duration and a seek bar marking how far playback had got. The mark comes from
 * AppPreferences by file path on every bind, so it reflects the saved value at draw time. A row
 * tap reports its bind-time position to OnItemClickListener, and onRemoveItem deletes from the
 * shared list and refreshes the rows.
 */
package com.veltetor.josephvideoplayer.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.veltetor.josephvideoplayer.R;
import com.veltetor.josephvideoplayer.data.MediaFile;
import com.veltetor.josephvideoplayer.helperClasses.FileDataHelper;
import com.veltetor.josephvideoplayer.utils.AppPreferences;

import java.util.ArrayList;

public class RecentAdapter extends RecyclerView.Adapter<RecentAdapter.ViewHolder> {
    /**
     * The caller's list itself; onRemoveItem changes it directly.
     */
    ArrayList<MediaFile> allData;
    Context applicationContext;
    OnItemClickListener onItemClickListener;

    public RecentAdapter(Context applicationContext, ArrayList<MediaFile> allData, OnItemClickListener onItemClickListener) {
        this.applicationContext = applicationContext;
        this.allData = allData;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_video, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        RequestOptions requestOptions = new RequestOptions();
        // Corners are rounded with a radius of 7 pixels before the image is shown.
        requestOptions = requestOptions.transforms(new RoundedCorners(7));
        Glide.with(applicationContext).load(allData.get(position).getPath()).apply(requestOptions).centerCrop().error(R.drawable.ic_video_item_place_holder).into(holder.img_video);

        // The bar's range is the file's duration, so the resume position fills it in proportion; a
        // duration of 120000 with a resume position of 30000 fills a quarter.
        holder.progressBar.setMax(allData.get(position).getDuration());
        holder.progressBar.setPadding(0, 0, 0, 0);
        int resumePosition = AppPreferences.getResumePositionByPath(applicationContext, allData.get(position).getPath());
        // A stored position of 0 or less means nothing to resume, so the bar is hidden.
        if (resumePosition > 0) {
            holder.progressBar.setProgress(resumePosition);
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
        }
        holder.txtduration.setText(FileDataHelper.getFileDurationFormated(allData.get(position).getDuration()));
        // The click listener captures this position, so it stays correct only until rows shift
        // without a rebind.
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return allData.size();
    }

    /**
     * position must be from 0 to size minus 1. The range notify covers the rows after it, whose
     * captured positions are now one too high, and the full notify rebinds everything.
     */
    public void onRemoveItem(int position) {
        allData.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, allData.size() - position);
        notifyDataSetChanged();


    }

    // Define the listener interface
    public interface OnItemClickListener {
        /**
         * Receives the row position captured when the row was last bound.
         */
        void onItemClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img_video;
        TextView txtTitle, txtduration;
        SeekBar progressBar;

        public ViewHolder(View convertView) {
            super(convertView);
            img_video = convertView.findViewById(R.id.imgIcon);
            txtTitle = convertView.findViewById(R.id.txtTitle);
            txtduration = convertView.findViewById(R.id.txtduration);
            progressBar = convertView.findViewById(R.id.progress_seekbar);
            // Disabled so the bar only shows progress and cannot be dragged.
            progressBar.setEnabled(false);
        }

        public void bind(final int position) {
            itemView.setOnClickListener(view -> onItemClickListener.onItemClick(position));
        }

    }

}
