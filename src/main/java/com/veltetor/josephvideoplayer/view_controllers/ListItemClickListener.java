package com.veltetor.josephvideoplayer.view_controllers;

import android.view.View;

/**
 * Row events of the list adapters: a tap, the options icon and a long press.
 */
public interface ListItemClickListener {

    void onItemClicked(int index, View view);

    void onItemOptions(int position, View view);

    void onItemLongClicked(int index, View view);
}
