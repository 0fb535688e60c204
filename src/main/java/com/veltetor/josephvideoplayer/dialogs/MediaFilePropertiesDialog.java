/*
 * A dialog that lays out the five PropertiesModel strings, closes on OK and shows itself from the
 * constructor, so creating it is all a caller does.
 */
package com.veltetor.josephvideoplayer.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.veltetor.josephvideoplayer.R;
import com.veltetor.josephvideoplayer.data.PropertiesModel;

/**
 * Shows a file's name, location, size, duration and resolution as soon as it is constructed.
 */
public class MediaFilePropertiesDialog extends Dialog {

    public MediaFilePropertiesDialog(Context context, PropertiesModel propertiesModel) {
        super(context);
        // The title feature must be requested before setContentView; afterwards the window rejects
        // the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.media_file_properties_dialog);
        ((TextView) findViewById(R.id.file_name)).setText(propertiesModel.getFileName());
        ((TextView) findViewById(R.id.file_location)).setText(propertiesModel.getLocation());
        ((TextView) findViewById(R.id.file_size)).setText(propertiesModel.getSize());
        ((TextView) findViewById(R.id.file_duration)).setText(propertiesModel.getDuration());
        ((TextView) findViewById(R.id.file_resolution)).setText(propertiesModel.getResolution());
        // OK only dismisses; nothing is saved or changed.
        findViewById(R.id.ok_button).setOnClickListener(v -> dismiss());
        // Applied after the content is set, so the dialog spans the screen width and takes only
        // the height its rows need.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Shown from the constructor, so the caller does not call show.
        show();
    }
}
