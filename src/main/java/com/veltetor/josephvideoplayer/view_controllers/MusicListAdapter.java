/*
 * An ArrayAdapter that fills one row per audio file, with a Glide-loaded image, the title, "artist
 * | album" and the formatted duration. It hides the row's options button, so a row offers only
 * what its tap does.
 */
package com.veltetor.josephvideoplayer.view_controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veltetor.josephvideoplayer.R;
import com.veltetor.josephvideoplayer.data.MediaFile;
import com.veltetor.josephvideoplayer.helperClasses.FileDataHelper;

import java.util.ArrayList;

/**
 * ListView rows for audio files: title, "artist | album" and duration.
 */
public class MusicListAdapter extends ArrayAdapter<MediaFile> {

    /**
     * Row layout id, inflated only when no recycled row is passed in.
     */
    private final int resource;

    public MusicListAdapter(Context context, int resource, ArrayList<MediaFile> audioList) {
        super(context, resource, audioList);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused rows keep their views, and each field is set again below, so stale data from the
        // earlier item does not show.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        // getItem reads from the list handed to the constructor, so that list's changes show after
        // notifyDataSetChanged.
        MediaFile mediaFile = getItem(position);
        ImageView thumbImage = convertView.findViewById(R.id.imgIcon);
        // Glide loads from the file's path. The placeholder shows while it loads and stays when
        // nothing can be decoded, which error() ensures.
        Glide.with(getContext()).load(mediaFile.getPath()).placeholder(R.drawable.ic_music_item_place_holder)
                .error(R.drawable.ic_music_item_place_holder).into(thumbImage);
        ((TextView) convertView.findViewById(R.id.txtTitle)).setText(mediaFile.getFileName());
        ((TextView) convertView.findViewById(R.id.txt_music_info)).setText(mediaFile.getArtist() + " | " + mediaFile.getAlbum());
        ((TextView) convertView.findViewById(R.id.txtduration)).setText(FileDataHelper.getFileDurationFormated(mediaFile.getDuration()));
        // this list has no file options
        convertView.findViewById(R.id.music_options).setVisibility(View.GONE);
        // The duration shown is formatted from milliseconds; for example, 245000 reads "04:05".
        return convertView;
    }
}
