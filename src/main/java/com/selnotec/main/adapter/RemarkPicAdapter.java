/*
 * Drives a nine-grid of photos for a friend remark. Tiles are ordered as the local paths first,
 * then the picked media items, then one add tile, and the total is capped at maxCount. Each tile's
 * RecyclerPicHolder is kept in the view tag. It binds a path and a display tag, and it shows a
 * re-upload strip when the tag is in failedPaths. Deleting a tile removes it from localPaths or
 * items, and the retry strip queues a type-6 ItemListRequest upload. updateItemState rebinds a
 * single visible media tile after its upload status changes.
 */
package com.selnotec.main.adapter;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.FileManager;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FileUtil;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objmgr.list.ImageSelectState;
import com.selnotec.main.processPM.ItemListRequest;
import com.selnotec.main.viewData.actions.ImageHandleOpt;
import com.selnotec.main.viewData.mediadata.MediaItem;
import com.selnotec.main.widget.nineGrid.NineGridAdapter;

import java.io.File;

//修改备注名所使用的GridView图片 Adapter
public class RemarkPicAdapter extends NineGridAdapter
{
    /**
     * Supplies the image handler. When it returns null, bind leaves the tile untouched and retry
     * does nothing.
     */
    private ImageSelectState resourceManager;
    private BaseActivity activity;

    //本地省略图的存放路经集合
    private HashList<String, String> localPaths;

    //图片最大数量
    private int maxCount;


    /** Local paths whose upload failed (shown with the re-upload strip). */
    private final java.util.HashSet<String> failedPaths = new java.util.HashSet<>();

    /**
     * items is the base NineGridAdapter's field. It is keyed by media path, and the same keys are
     * used for delete, retry and updateItemState.
     */
    public RemarkPicAdapter(BaseActivity activity, HashList<String, String> localPaths,
                            HashList<String, MediaItem> items, int maxCount)
    {
        this.activity = activity;
        this.maxCount = maxCount;
        this.localPaths = localPaths;
        resourceManager = this.activity.getMainApp().getImageSelectState();
        this.items = items;
    }

    @Override
    public int getCount()
    {
        // One is added for the add tile, along with the local paths, and the result is capped at
        // maxCount. For example, a base count of 3 with 2 local paths and maxCount 9 gives 6,
        // while 5 and 4 give 10, which is capped to 9.
        int count = super.getCount() + 1 + localPaths.size();
        AppLogger.logFatal("realTimeVoice ", "测试 ModifyRemarkNamePicAdapter(getCount) :" +
            "count= "+ count);
        if (count >= maxCount)
        {
            return maxCount;
        }
        else
        {
            return count;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        RemarkPicHolder holder;

        if (convertView == null)
        {
            convertView = activity.getLayoutInflater().inflate
                    (R.layout.layout_friend_remark_info_item, null);
            holder = new RemarkPicHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (RemarkPicHolder) convertView.getTag();
        }
        AppLogger.logFatal("realTimeVoice ", "测试 ModifyRemarkNamePicAdapter(createView) " +
            ": post="+position+",size="+items);
        // Positions below localPaths.size() are local tiles. Those up to itemCount are media
        // tiles, and position itemCount is the add tile.
        int itemCount = localPaths.size() + items.size();

        if (position < itemCount)
        {
            if (position < localPaths.size())
            {
                holder.bind(localPaths.keyAt(position), localPaths.getAt(position));
            }
            else
            {
                int index = position - localPaths.size();
                // Media tiles pass their key as both the path and the display tag.
                holder.bind(items.keyAt(index), items.keyAt(index));
            }
        }
        else if (position == itemCount)
        {
            holder.showAddButton();
        }

        return convertView;
    }

    /**
     * Paths that are not media keys are ignored. The tile position is the media index offset by
     * the local count. For example, with 2 local paths, media index 1 sits at position 3.
     */
    public void updateItemState(String localPath, String tag)
    {
        if (!items.containsKey(localPath))
        {
            return;
        }

        //刷新状态条信息
        int position = localPaths.size() + items.indexOfKey(localPath);

        AppLogger.logFatal("realTimeVoice ", "测试 ModifyRemarkNamePicAdapter(updateUploadingImageView) :" +
            "position= "+ position);
        // Returns null when that tile has no view, in which case nothing is rebound.
        View itemView = gridView.getChildView(position);

        if (itemView != null)
        {
            RemarkPicHolder chatItemHolder = (RemarkPicHolder) itemView.getTag();
            if (chatItemHolder != null)
            {
                chatItemHolder.bind(localPath, tag);
            }
        }
    }

    @Override
    public void notifyDataChanged()
    {
        super.notifyDataChanged();
    }

    /** The upload of this local path failed: its tile offers a re-upload. */
    public void markUploadFailed(String path)
    {
        // This does not refresh the grid. The strip appears once the tile is rebound with this
        // path as its tag.
        failedPaths.add(path);
    }

    /** The path is being uploaded (again): its tile drops the re-upload offer. */
    public void markUploading(String path)
    {
        // As with markUploadFailed, the tile changes only on its next bind.
        failedPaths.remove(path);
    }

    public boolean isUploadFailed(String path)
    {
        return path != null && failedPaths.contains(path);
    }

    //清空引用
    public void detach()
    {
        activity = null;
    }

    private class RemarkPicHolder
    {
        //存放到 itemView的 tag里
        private String path = null;
        private ImageView deleteIcon;          // 删除按钮
        private ImageView detailIcon;          // 图像
        private TextView resultText;           //提示信息
        private View resultView;               //提示图标+文字报错信息

        private RemarkPicHolder(View itemView)
        {
            deleteIcon = (ImageView) itemView.findViewById(R.id.deleteIv);
            detailIcon = (ImageView) itemView.findViewById(R.id.detailIv);
            resultText = (TextView) itemView.findViewById(R.id.resultTv);
            resultView = itemView.findViewById(R.id.resultView);

            // 删除按钮
            deleteIcon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The "local/" prefix marks entries of localPaths, and every other path is
                    // treated as a media key. Removed media items are unselected.
                    if (path.startsWith("local/"))
                    {
                        localPaths.remove(path);
                    }
                    else
                    {
                        MediaItem removeItem =  items.remove(path);
                        if(removeItem != null)
                        {
                            removeItem.setSelected(false);
                        }
                    }

                    // Rebuilds the grid so the remaining tiles shift into the gap.
                    notifyDataChanged();
                }
            });

            // 重新上传
            resultView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String filePath = items.get(path).getMediaPath();
                    File file = new File(filePath);

                    // The file must be an existing regular file, and GIFs are refused. Each
                    // failure shows a message and queues nothing.
                    if (!file.isFile() || !file.exists())
                    {
                        activity.showMessageRes(R.string.file_is_inexist);
                        return;
                    }

                    if (FileUtil.isGifFile(file))
                    {
                        activity.showMessageRes(R.string.not_support_gif_upload_remark);
                        return;
                    }

                    ImageHandleOpt imgHandler = resourceManager.getImageHandler();
                    // Without a network or an image handler, the click does nothing and the failed
                    // strip stays.
                    if (activity.isNetworkReady() && imgHandler != null)
                    {
                        ItemListRequest request = ItemListRequest.create(6);
                        request.setItems(new String[]{filePath});
                        activity.addTask(request);

                        // Clears the failed mark and changes the strip text at once. The strip
                        // itself stays visible until the tile is rebound.
                        markUploading(filePath);
                        resultText.setText(R.string.image_is_uploading_please_wait);
                    }
                }
            });
        }

        /**
         * Returns before touching any view when there is no image handler, so a recycled tile
         * keeps its previous content and path.
         */
        void bind(String path, String tag)
        {
            ImageHandleOpt imgHandler = resourceManager.getImageHandler();
            if (imgHandler == null)
            {
                return;
            }
            this.path = path;

            String showUrl;
            if (FileManager.checkAndDeleteEmptyFile(tag))
            {
                showUrl = "file://" + tag;
            }
            else
            {
                showUrl = tag;
            }

            // 如果处于重传状态
            if (isUploadFailed(tag))
            {
                resultView.setVisibility(View.VISIBLE);
                resultText.setVisibility(View.VISIBLE);
                resultText.setText(R.string.upload_fail_click_to_reupload);
            }
            else
            {
                resultView.setVisibility(View.INVISIBLE);
                resultText.setVisibility(View.INVISIBLE);
            }

            MainApp.getInstance().getImageEngine().loadUriHead(activity, detailIcon, Uri.parse(showUrl));
            deleteIcon.setVisibility(View.VISIBLE);
        }

        /**
         * Hides the delete icon and the strip so a recycled photo tile does not leave them on the
         * add tile.
         */
        void showAddButton()
        {
            //显示添加按钮
            detailIcon.setImageDrawable(ContextCompat.getDrawable(activity,
                    R.drawable.friend_remark_pic_add));
            deleteIcon.setVisibility(View.INVISIBLE);
            resultView.setVisibility(View.INVISIBLE);
            resultText.setVisibility(View.INVISIBLE);
        }
    }
}
