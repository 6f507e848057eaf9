/*
 * Callback that receives the index of the option the user tapped.
 */
package com.selnotec.main.widget.menu;

public interface OptionSelectedListener {
	void onOptionSelected(int which);
}
