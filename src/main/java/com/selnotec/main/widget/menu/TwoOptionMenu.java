/*
 * Bottom popup with an optional title, up to three option rows and a cancel button, which reports
 * the tapped option through an OptionSelectedListener. The constructor finds all views, attaches
 * one shared click handler and sets the title. create then fills texts, colors and rounded
 * backgrounds through updateButtons, stores the listener and shows the popup at the bottom of the
 * base view.
 */
package com.selnotec.main.widget.menu;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;

/*
 * TwoOptionMenu(A 还是 B)
 * 
 */
public class TwoOptionMenu extends BasePopupMenu {
	private TextView  titleView = null;
    private RelativeLayout yesRow1Layout = null;
    private RelativeLayout lineLayout1 = null;
	private TextView yesButton1 = null;
    private RelativeLayout yesRow2Layout = null;
	private TextView yesButton2 = null;
    private RelativeLayout yesRow3Layout = null;
    private TextView yesButton3 = null;
    private RelativeLayout yesRow4Layout = null;
    private TextView yesButton4 = null;
    private Button noButton = null;
	private OptionSelectedListener listener = null;

	private int selectedIndex = -1;
    private boolean checked = false;

	private TwoOptionMenu(BaseActivity activity,String title) {
		super(activity, R.layout.two_option_menu_new);
        titleView = (TextView)contentView.findViewById(android.support.v4.R.id.title);
		yesRow1Layout = (RelativeLayout)contentView.findViewById(R.id.rl_yes_1);
        lineLayout1 = (RelativeLayout)contentView.findViewById(R.id.rl_line_1);
		yesButton1 = (TextView)contentView.findViewById(R.id.btn_yes_1);
		yesRow2Layout = (RelativeLayout)contentView.findViewById(R.id.rl_yes_2);
        yesButton2 = (TextView)contentView.findViewById(R.id.btn_yes_2);
        yesRow3Layout = (RelativeLayout)contentView.findViewById(R.id.rl_yes_3);
        yesButton3 = (TextView)contentView.findViewById(R.id.btn_yes_3);
        yesRow4Layout = (RelativeLayout)contentView.findViewById(R.id.rl_yes_4);
        yesButton4 = (TextView)contentView.findViewById(R.id.btn_yes_4);
        noButton = (Button)contentView.findViewById(R.id.btn_no);

        View.OnClickListener btnListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rows 1 to 4 report 0 to 3 and the cancel button reports 7, so listeners must
                // treat 7, not 1, as cancel.
                int selectedIndex = -1;
                if(view.equals(yesButton1)){
                    selectedIndex = 0;
                    if(checked){
                        setDimEnabled(false);
                    }else{
                        setDimEnabled(true);
                    }
                }else if(view.equals(yesButton2)){
                    selectedIndex = 1;
                    if(checked){
                        setDimEnabled(false);
                    }else{
                        setDimEnabled(true);
                    }
                }else if(view.equals(yesButton3)){
                    selectedIndex = 2;
                }else if(view.equals(yesButton4)){
                    selectedIndex = 3;
                }else if(view.equals(noButton)){
                    selectedIndex = 7;
                }
                // The popup is dismissed before the listener is called, and with a null listener a
                // click only closes it.
                dismiss();
                if(listener != null){
                    listener.onOptionSelected(selectedIndex);
                }
            }
        };
        yesButton1.setOnClickListener(btnListener);
        yesButton2.setOnClickListener(btnListener);
        yesButton3.setOnClickListener(btnListener);
        yesButton4.setOnClickListener(btnListener);
        noButton.setOnClickListener(btnListener);

        setTitle(title);
	}
	
	public static TwoOptionMenu create(BaseActivity activity,String title,String yesButtonText,String noButtonText,OptionSelectedListener listener) {
        TwoOptionMenu menu = new TwoOptionMenu(activity,title);
        // create always passes null for the second and third options, so exactly one option row is
        // shown, in red, above the cancel button.
        menu.updateButtons(title != null, yesButtonText, null, null, noButtonText, true, true, false);
        menu.setListener(listener);
		menu.showAtBottom(activity.getBaseView().getView());
		return menu;
	}
	
	/**
	 * Backgrounds give the stacked rows rounded ends. With a title and one option, row 1 takes the
	 * bottom shape; without a title, it takes the only-one shape. With two options and a title,
	 * row 1 is normal and row 2 is bottom; without a title, row 1 keeps top and row 2 is bottom.
	 */
	private void updateButtons(boolean hasTitle ,String yesText1,String yesText2,String yesText3, String noText, boolean isRed, boolean isRed2,boolean isRed3) {
        int radioBgResId = R.drawable.base_buttons_menu_round_corner_button_top;
        int yes2BgResId = R.drawable.base_buttons_menu_round_corner_button_normal;
        int redId = R.color.multimenu_txt_red;
        int blueId = R.color.multimenu_txt_blue;
        if(yesText3 == null){
            yesRow3Layout.setVisibility(View.GONE);
            if(yesText2 == null){
                yesRow2Layout.setVisibility(View.GONE);
                if(hasTitle){
                    radioBgResId = R.drawable.base_buttons_menu_round_corner_button_bottom;
                }else{
                    radioBgResId = R.drawable.base_buttons_menu_round_corner_button_only_one;
                }
            }else{
                yesRow2Layout.setVisibility(View.VISIBLE);
                if(!hasTitle){
                    yes2BgResId = R.drawable.base_buttons_menu_round_corner_button_bottom;
                }else{
                    radioBgResId = R.drawable.base_buttons_menu_round_corner_button_normal;
                    yes2BgResId = R.drawable.base_buttons_menu_round_corner_button_bottom;
                }
            }
        }else{
            yesRow2Layout.setVisibility(View.VISIBLE);
            yesRow3Layout.setVisibility(View.VISIBLE);
            // In the three-option branch, row 3 gets text and color but no background here. Row 2
            // keeps the normal background unless its text is given.
            yesButton3.setText(yesText3);
            yesButton3.setTextColor(activity.getColorRes(isRed3 ? R.color.multimenu_txt_red : R.color.multimenu_txt_blue));
            if(hasTitle){
                radioBgResId = R.drawable.base_buttons_menu_round_corner_button_normal;
            }
        }
        yesButton1.setText(yesText1 == null ? "" : yesText1);
        yesRow1Layout.setBackgroundResource(radioBgResId);
        yesButton1.setBackgroundResource(radioBgResId);
        yesButton1.setTextColor((activity.getColorRes(isRed ? R.color.multimenu_txt_red : R.color.multimenu_txt_blue)));
        // Row 4 is hidden on every call, so the index 3 it would report never reaches the
        // listener.
        yesRow4Layout.setVisibility(View.GONE);
		if (yesText2 != null) {
			yesButton2.setText(yesText2);
            yesRow2Layout.setBackgroundResource(yes2BgResId);
            yesButton2.setBackgroundResource(yes2BgResId);
            yesButton2.setTextColor((activity.getColorRes(isRed2 ? redId : blueId)));
		}

        // A null cancel text falls back to the localized cancel string.
        noText = (noText == null ? activity.getStringRes(R.string.cancel) : noText);
		noButton.setText(noText);
	}

	private void setTitle(String title){
        // A null title also hides the rl_line_1 layout, which matches updateButtons choosing row
        // shapes from hasTitle.
        if(title == null){
            titleView.setVisibility(View.GONE);
            lineLayout1.setVisibility(View.GONE);
        }else{
            titleView.setText(title);
        }
    }

	private void setListener(OptionSelectedListener listener) {
		this.listener = listener;
	}
}
