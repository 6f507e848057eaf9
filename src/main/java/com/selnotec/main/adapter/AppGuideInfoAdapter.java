/*
 * Pages guide entries, where each TabItem shows an optional image, title and content text.
 * instantiateItem reuses a view from recycledViews when one is available and gets its holder back
 * from the view's tag; otherwise it inflates item_image and tags a new holder. destroyItem returns
 * views to that list. Holders read itemHeight and maxLines only when they are built, so
 * setItemHeightAndLines must run before the first page is created to affect all pages. bind resets
 * every visibility for each item because recycled views keep the previous item's state.
 */
package com.selnotec.main.adapter;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.objects.other.AppGuideObject;
import com.selnotec.main.widget.AppGuideInfoTextView;

import java.util.LinkedList;
import java.util.List;

public class AppGuideInfoAdapter extends PagerAdapter {
    private BaseActivity activity;
    private List<AppGuideObject.TabItem> tabItems;
    /**
     * Gets each holder's content view once, at construction, so it grows with inflations rather
     * than with pages shown.
     */
    private List<TextView> contentViews;
    private int maxLines = 0;
    private int itemHeight = 0;
    private LayoutInflater inflater;
    private List<View> recycledViews;

    public AppGuideInfoAdapter(BaseActivity baseActivity, List<AppGuideObject.TabItem> items) {
        tabItems = items;
        activity = baseActivity;
        contentViews = new LinkedList<>();
        inflater = activity.getLayoutInflater();
        recycledViews = new LinkedList<>();
    }

    /**
     * Affects only holders built afterwards. With the default values of 0, a holder gets
     * setLines(0) and a zero image height.
     */
    public void setItemHeightAndLines(int height, int lines) {
        itemHeight = height;
        maxLines = lines;
    }

    @Override
    public int getCount() {
        return (tabItems.size());
    }

    @Override
    public void destroyItem(@NonNull View container, int position, @NonNull Object object) {
        ViewPager pager = (ViewPager) container;
        View itemView = (View) object;
        pager.removeView(itemView);
        // Views are added at the end and taken from index 0, so they are reused oldest first.
        recycledViews.add(itemView);
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull View container, int position) {
        AppGuideInfoAdapter.AppGuideItemHolder holder;

        View itemView = null;
        if (recycledViews.size() > 0) {
            itemView = recycledViews.remove(0);
            holder = (AppGuideInfoAdapter.AppGuideItemHolder) itemView.getTag();
        }
        else {
            // Inflating with a null parent means the layout root's own layout parameters are not
            // applied. addView then gives the view the pager's default layout parameters.
            itemView = inflater.inflate(R.layout.item_image, null);
            holder = new AppGuideItemHolder(itemView);
            itemView.setTag(holder);
        }

        ((ViewPager) container).addView(itemView, 0);
        holder.bind(tabItems.get(position));

        return itemView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return (view == object);
    }

    private class AppGuideItemHolder {
        View rootView;
        ImageView imageView;
        TextView titleView;
        AppGuideInfoTextView contentView;
        RelativeLayout textArea;
        View bottomPadding;

        AppGuideItemHolder(View itemView) {
            rootView = itemView.findViewById(R.id.rl_root);
            imageView = (ImageView) itemView.findViewById(R.id.iv);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            contentView = (AppGuideInfoTextView) itemView.findViewById(R.id.tv_content);
            textArea = (RelativeLayout) itemView.findViewById(R.id.rl_tv_area);
            bottomPadding = itemView.findViewById(R.id.v_padding_bottom);
            contentViews.add(contentView);
            contentView.setLines(maxLines);
            ViewGroup.LayoutParams rootParams = imageView.getLayoutParams();
            rootParams.height = itemHeight;
            imageView.setLayoutParams(rootParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
        }

        void bind(AppGuideObject.TabItem tabItem) {
            // Bottom padding shows only when there are at least two tabs; with one tab it is GONE.
            boolean isMoreThanOne = (tabItems.size() > 1);
            bottomPadding.setVisibility(isMoreThanOne ? View.VISIBLE : View.GONE);

            // The text area is hidden only when the title and the content are both empty. For
            // example, an empty title with content "Tip" keeps the area visible and hides only the
            // title view.
            if (TextUtils.isEmpty(tabItem.m_title)) {
                if (TextUtils.isEmpty(tabItem.m_content)) {
                    textArea.setVisibility(View.GONE);
                }
                else {
                    textArea.setVisibility(View.VISIBLE);
                }
            }
            else {
                textArea.setVisibility(View.VISIBLE);
            }

            titleView.setVisibility(TextUtils.isEmpty(tabItem.m_title) ? View.GONE : View.VISIBLE);
            contentView.setVisibility(TextUtils.isEmpty(tabItem.m_content) ? View.GONE : View.VISIBLE);

            // Text is set only for non-empty fields. A recycled view keeps the old text in a field
            // that is now GONE.
            if (!TextUtils.isEmpty(tabItem.m_title)) {
                titleView.setText(tabItem.m_title);
            }

            if (!TextUtils.isEmpty(tabItem.m_content)) {
                contentView.setText(tabItem.m_content);
            }

            // An empty URL hides the image and skips loading. Otherwise the image engine's
            // loadUriHead loads the parsed URI into the image view.
            imageView.setVisibility(TextUtils.isEmpty(tabItem.m_url) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(tabItem.m_url)) {
                MainApp.getInstance().getImageEngine().loadUriHead(activity, imageView, Uri.parse(tabItem.m_url));
            }
        }
    }
}
