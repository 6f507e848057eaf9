/*
 * Fills a paged grid of face icons, where each cell's FaceItem type decides what its ImageView
 * shows. Type 0 loads an image file from the app's assets by name and decodes it only once. The
 * decoded result is kept in an LRU cache keyed by that name. Types 1, 2 and 3 show fixed drawable
 * resources. The asset manager is fetched lazily from the host activity, and release drops it
 * along with the cache contents.
 */
package com.selnotec.main.widget.bar;

import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.BitmapUtils;
import com.selnotec.main.widget.GridItem;
import com.selnotec.main.widget.GridItemHolder;
import com.selnotec.main.widget.GridPagerWidget;

import java.io.IOException;
import java.io.InputStream;

public class FaceAdapter extends GridPagerWidget {

    private LruCache<String, Drawable> drawableCache;
    private AssetManager assetManager;

    protected FaceAdapter() {
        super(null);
    }

    /**
     * Grid cell data; fileName is an asset path and is read only when type is 0.
     */
    class FaceItem extends GridItem {
        private String fileName;
        private int type;

        String getFileName() {
            return fileName;
        }

        int getType() {
            return type;
        }
    }

    class FaceViewHolder extends GridItemHolder {
        private ImageView faceImage = null;

        FaceViewHolder(View v) {
            super(v);
            faceImage = (ImageView) v.findViewById(R.id.face);
        }

        @Override
        public void bind(GridItem gridItem) {
            FaceItem faceItem = (FaceItem) gridItem;
            // Types other than 0 to 3 leave the image view showing whatever it had before.
            switch (faceItem.getType()) {
                case 0:
                    String key = faceItem.getFileName();
                    Drawable image = drawableCache.get(key);
                    // On a cache miss the asset is read, decoded and stored. If opening fails, the
                    // error is logged, nothing is cached and the view gets a null drawable, so the
                    // next bind of that name tries again.
                    if (image == null) {
                        try {
                            if (assetManager == null) {
                                // Fetched on first use, and again after release has cleared it.
                                assetManager = getActivity().getAssets();
                            }
                            InputStream is = assetManager.open(faceItem.getFileName());
                            image = BitmapUtils.decodeStreamToDrawable(getActivity(), is);
                            drawableCache.put(key, image);
                        } catch (IOException e) {
                            AppLogger.logError("FaceGridPager IOException fileName=" + key);
                        }
                    }
                    faceImage.setImageDrawable(image);
                    break;
                case 1:
                    faceImage.setImageResource(R.drawable.cc_btn_del_face);
                    break;
                case 2:
                    faceImage.setImageResource(R.drawable.send_face);
                    break;
                case 3:
                    faceImage.setImageResource(R.drawable.blank_face);
                    break;
            }

        }
    }

    @Override
    public int getItemsPerPage() {
        return R.layout.face_item;
    }

    @Override
    public GridItemHolder createHolder(View v) {
        return new FaceViewHolder(v);
    }

    /**
     * evictAll empties the cache but keeps it; assetManager is fetched again when a type-0 item next
     * binds.
     */
    public void release() {
        assetManager = null;
        drawableCache.evictAll();
    }
}
