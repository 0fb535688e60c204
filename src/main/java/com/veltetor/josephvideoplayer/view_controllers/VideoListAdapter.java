/*
 * Fills one ListView row per MediaFile from the given layout resource. getView reuses a recycled
 * row or inflates a new one, then loads the thumbnail from the file path and writes the name,
 * readable size and formatted duration. It also sets a read-only bar to the resume position that
 * AppPreferences holds for that path. The bar is shown only when that stored position is above
 * zero.
 */
package com.veltetor.josephvideoplayer.view_controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veltetor.josephvideoplayer.R;
import com.veltetor.josephvideoplayer.activities.adapters.VideosListRecyclerAdapter;
import com.veltetor.josephvideoplayer.data.MediaFile;
import com.veltetor.josephvideoplayer.helperClasses.FileDataHelper;
import com.veltetor.josephvideoplayer.utils.AppPreferences;

import java.util.ArrayList;

/**
 * ListView rows for videos: thumbnail, name, size, duration and the watched bar.
 */
public class VideoListAdapter extends ArrayAdapter<MediaFile> {

    /**
     * Layout that is inflated for any row that has no recycled view to reuse.
     */
    private final int resource;

    public VideoListAdapter(Context context, int resource, ArrayList<MediaFile> videoList) {
        super(context, resource, videoList);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still holds another file's content, so every field below is rewritten on
        // each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        MediaFile mediaFile = getItem(position);
        ImageView thumbImage = convertView.findViewById(R.id.imgIcon);
        Glide.with(getContext()).load(mediaFile.getPath()).error(R.drawable.ic_video_item_place_holder).into(thumbImage);
        ((TextView) convertView.findViewById(R.id.txtTitle)).setText(mediaFile.getFileName());
        ((TextView) convertView.findViewById(R.id.txt_video_size)).setText(VideosListRecyclerAdapter.readableFileSize(mediaFile.getSize()));
        ((TextView) convertView.findViewById(R.id.txtduration)).setText(FileDataHelper.getFileDurationFormated(mediaFile.getDuration()));
        SeekBar progressBar = convertView.findViewById(R.id.progress_seekbar);
        // Disabled so the bar only displays progress and cannot be dragged by the user.
        progressBar.setEnabled(false);
        // The max and the stored position must share the units of getDuration, or the bar's fill
        // is off.
        progressBar.setMax(mediaFile.getDuration());
        int resumePosition = AppPreferences.getResumePositionByPath(getContext(), mediaFile.getPath());
        progressBar.setProgress(resumePosition);
        // Example: a duration of 12500 and a stored position of 6000 give a visible bar filled to
        // 6000 of 12500, while a position of 0 hides the bar.
        progressBar.setVisibility(resumePosition > 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
