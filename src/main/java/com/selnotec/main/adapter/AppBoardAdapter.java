/*
 * Pages one image per LabelInfo in dataSource, loading each image from its getDesc() string
 * through xUtils BitmapUtils with the shared display config. Page holders are pooled: destroyItem
 * looks up a removed view's holder in viewHolderMap and queues it, and instantiateItem reuses the
 * oldest queued holder before inflating a new one. Each holder sizes its image and sets its
 * background once, at inflation, from the large-screen flag read in the constructor. finishUpdate
 * records the pager's current item, and no page state is saved or restored.
 */
package com.selnotec.main.adapter;

import android.annotation.SuppressLint;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.viewData.LabelInfo;

import java.util.LinkedList;

@SuppressLint("HandlerLeak")
public class AppBoardAdapter extends PagerAdapter {
    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig bitmapConfig;
    /**
     * Keyed by each view returned from instantiateItem. Nothing in the adapter removes an entry,
     * so the map holds every holder ever created.
     */
    private HashList<View, AppBoardAdapter.AppBoardItemHolder> viewHolderMap;
    private LayoutInflater inflater;
    private boolean isLargeScreen;
    /**
     * destroyItem appends and instantiateItem pops from the front, so holders are reused oldest
     * first.
     */
    private LinkedList<AppBoardAdapter.AppBoardItemHolder> recycledHolders;
    private UniqueList<LabelInfo> dataSource;
    /**
     * Starts at -1, which no pager item matches, so the first finishUpdate always stores the real
     * position.
     */
    private int currentPosition = -1;

    public AppBoardAdapter(BaseActivity baseActivity, UniqueList<LabelInfo> dataSource, BitmapUtils bitmapUtils
            , BitmapDisplayConfig bitmapConfig) {
        this.dataSource = dataSource;
        this.bitmapUtils = bitmapUtils;
        this.bitmapConfig = bitmapConfig;

        inflater = baseActivity.getLayoutInflater();
        isLargeScreen = ScreenInfo.isLargeScreen(baseActivity);

        viewHolderMap = new HashList<>();
        recycledHolders = new LinkedList<>();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View itemView = (View) object;
        container.removeView(itemView);
        // The holder goes back to the pool, not just the view, so it keeps its ImageView reference
        // for the next page.
        recycledHolders.addLast(viewHolderMap.get(itemView));
    }

    @Override
    public void finishUpdate(@NonNull View container) {
        // Assumes the container is a ViewPager; any other View throws ClassCastException.
        int curPosition = ((ViewPager) container).getCurrentItem();
        if (curPosition == currentPosition) return;

        currentPosition = curPosition;
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        AppBoardAdapter.AppBoardItemHolder itemHolder;

        AppLogger.logVerbose("AppBoardAdapter, instantiateItem, availableSize=" + recycledHolders.size());

        if (recycledHolders.size() > 0) {
            itemHolder = recycledHolders.pop();
        }
        else {
            itemHolder = new AppBoardItemHolder(container);
        }

        View itemView = itemHolder.itemView;
        // Put again on each reuse so that the lookup in destroyItem finds the holder for this
        // view.
        viewHolderMap.put(itemView, itemHolder);

        // The image is reloaded on every instantiation and replaces whatever a recycled holder was
        // showing.
        itemHolder.loadImage(dataSource.get(position).getDesc());

        itemHolder.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        container.addView(itemView, 0);

        return itemView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(@NonNull View container) {

    }

    private class AppBoardItemHolder {
        View itemView;
        ImageView imageView;

        AppBoardItemHolder(ViewGroup container) {
            itemView = inflater.inflate(R.layout.app_board_item, container, false);
            imageView = (ImageView) itemView.findViewById(R.id.iv_app_board_item);
            if (isLargeScreen) {
                int screenWidth = ScreenInfo.getScreenWidth();
                ViewGroup.LayoutParams ivParams = imageView.getLayoutParams();
                // On large screens the image height is one fifth of the screen width, so a 1080 px
                // wide screen gives 216 px, with the big default background. Other screens keep
                // the layout's height and use the small background.
                ivParams.height = screenWidth / 5;
                imageView.setLayoutParams(ivParams);
                imageView.setBackgroundResource(R.drawable.defualt_board_big);
            }
            else {
                imageView.setBackgroundResource(R.drawable.default_board_small);
            }
        }

        void loadImage(String uri) {
            bitmapUtils.display(imageView, uri, bitmapConfig, null);
        }

        void setClickListener(View.OnClickListener listener) {
            imageView.setOnClickListener(listener);
        }
    }
}
