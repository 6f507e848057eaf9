/*
 * Supplies the grid page of face images listed from the png_face asset folder, sorted by the
 * number embedded in each name. A tap turns the chosen file into a display span through the chat
 * FaceCopyMgr and hands it to the panel. A long press hands the panel the file name and a point
 * above the cell for a preview, which the base class's touch listener closes on release. Cell
 * images come from the shared BitmapCache.
 */
package com.selnotec.main.widget.emoticon;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;

import com.selnotec.main.chatMsg.MsgCopyMgr.FaceCopyMgr;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AssetListUtil;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.misc.ServerUrls;
import com.selnotec.main.widget.bar.ChatFootBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BaoZiEmoticonFragment extends BaseEmoticonFragment<String> {

    @Override
    protected List<String> loadItems() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            /* 读取并排序 */
            try {
                String[] faces = activity.getAssets().list("png_face");
                ArrayList<String> faceList = AssetListUtil.filterValidNames(faces);
                AssetListUtil.sortByEmbeddedNumber(faceList);
                return faceList;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached with no activity or when listing the assets fails; returning an empty list
        // instead of null keeps the base adapter's getItemCount from dereferencing null.
        return new ArrayList<>();
    }

    @Override
    protected void onItemClick(View view, int position, String imgFileName) {
        if (panel != null) {
            // Only the part after the last slash is kept, e.g. "sub/#01.png" becomes "#01.png"; a
            // bare name is left as it is.
            int index = imgFileName.lastIndexOf("/");
            if (index != -1) {
                imgFileName = imgFileName.substring(index + 1);
            }
            if (AssetListUtil.isBqEmoticon(imgFileName)) {
                imgFileName = "image-emotion-" + imgFileName;
            }
            FaceCopyMgr mgr = MainApp.getInstance().getChatMessageManager().getCopyManager().getFaceCopyMgr();
            SpannableString spanString = mgr.getSpan(mgr.getDisplayFor(imgFileName));
            panel.dispatchEmoticonView(view, position, spanString, imgFileName);
        }
    }

    @Override
    protected boolean onItemLongClick(BaseEmoticonFragment<String>.GridHolder holder, String imgFileName) {
        FragmentActivity activity = getActivity();
        if (panel != null && activity != null) {
            ChatFootBar.setAnimating(true);
            int[] size = new int[2];
            holder.itemView.getLocationInWindow(size);
            int viewHeight = holder.itemView.getHeight();
            int dy = ScreenInfo.dpToPx(12.0F, activity);
            // Places the preview point three cell heights above the cell's top, then 12dp back
            // down: a cell at y=900, 100px tall, with 12dp = 36px gives 900 - 300 + 36 = 636.
            int y = size[1] - viewHeight * 3 + dy;
            panel.dispatchEmoticonPick(imgFileName, size[0], y, true);
            // Consuming the long press keeps the tap handler from also firing when the finger
            // lifts.
            return true;
        }
        return false;
    }

    @Override
    protected void loadImage(String imgFileName, int position, ImageView imageView) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        String path = ServerUrls.pngFacePath(imgFileName);
        Bitmap bitmap;
        bitmap = BitmapCache.getInstance().loadBitmap(activity, path);
        // A failed decode leaves whatever the recycled ImageView showed before.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
