/*
 * A BaseView holding a filter panel with enterprise, state and application groups. initFilter
 * inflates the layout and registers a pre-draw listener on the items container. The first pre-draw
 * sends a message to a handler, which removes the listener and, if no panel exists yet, builds an
 * ExpandMenu in the container with the three groups and any previously set selections. Selections
 * take effect only if setSelectedFilters runs before the panel is built. releaseFilterPanel clears
 * the panel so that a later initFilter builds a new one.
 */
package com.selnotec.main.widget.menu.expandmenu;

import android.os.Handler;
import android.os.Message;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.view.BaseView;

import java.util.LinkedList;

public class OfficeFilterView extends BaseView implements ViewTreeObserver.OnPreDrawListener {

    private LinearLayout itemsContainer;

    private Handler filterHandler = null;
    private ExpandMenu filterPanel = null;

    /**
     * Maps each group key to a list of integers; it is applied to the panel only when the panel is
     * built.
     */
    private HashList<Integer, LinkedList<Integer>> selectedFilters = null;

    public OfficeFilterView() {

        super();

        setLayoutRes(R.layout.office_assistant_filter_menu);
    }

    public static OfficeFilterView create(BaseActivity activity) {

        OfficeFilterView view = new OfficeFilterView();
        view.attachActivity(activity);

        return view;
    }

    public void initFilter() {

        // The anonymous callback needs the view itself so it can remove that view as a pre-draw
        // listener.
        final OfficeFilterView classView = this;

        inflateView();

        itemsContainer = rootView.findViewById(R.id.fl_items);

        filterHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                // Removing the listener first makes the panel build run once per initFilter call.
                itemsContainer.getViewTreeObserver().removeOnPreDrawListener(classView);

                if (filterPanel == null) {

                    ExpandMenu.FilterPanelBuilder builder = new ExpandMenu.FilterPanelBuilder(
                            R.dimen.oa_helper_margin_space, R.dimen.oa_helper_margin_space,
                            R.dimen.oa_helper_margin_space, R.dimen.oa_helper_item_height);

                    // The entries are added with putLast, the processed label under key 2 first
                    // and the pending label under key 1 second.
                    HashList<Integer, String> stateLabels = new HashList<>();
                    stateLabels.putLast(2, activity.getStringRes(R.string.already_processed));
                    stateLabels.putLast(1, activity.getStringRes(R.string.pending));

                    filterPanel = ExpandMenu.obtain(activity, itemsContainer, builder)
                            .addItem(0, 1, R.string.enterprise,
                                    activity.getMainApp().getEnterpriseManager().getEnterpriseNames())
                            .addItem(1, 2, R.string.state, stateLabels)
                            .addItem(2, 2, R.string.application,
                                    activity.getMainApp().getCacheManager().getAppNames())
                            .setSelectedItems(selectedFilters)
                            .layoutItems();
                }

                return false;
            }
        });

        itemsContainer.getViewTreeObserver().addOnPreDrawListener(this);
    }

    @Override
    public boolean onPreDraw() {

        int width = itemsContainer.getWidth();
        // Posting to the handler moves the panel build out of the pre-draw callback and into a
        // later message.
        filterHandler.sendEmptyMessage(width);

        // Returning false cancels the current draw pass.
        return false;
    }

    public void setSelectedFilters(HashList<Integer, LinkedList<Integer>> selectedFilters) {
        this.selectedFilters = selectedFilters;
    }

    public ExpandMenu getFilterPanel() {
        return filterPanel;
    }

    public void releaseFilterPanel() {

        // The field is nulled even when no panel existed, so getFilterPanel returns null
        // afterwards.
        if (filterPanel != null) {
            filterPanel.release();
        }

        filterPanel = null;
    }
}
