/*
 * Callback that receives the clicked view and its position in a list of emoticon items.
 */
package com.selnotec.main.widget.emoticon.listener;

import android.view.View;

public interface EmoticonItemListener {

    void onItemClick(View v, int position);
}
