/*
 * Shares local images that another app sends in, as one grouped picture request per chosen target.
 * The dialog shows the image itself, a size note for one image over the limit, or a count for
 * several. For each target, share builds a request and caps the list at nine with a warning. Each
 * image then gets its path, an empty thumbnail path and a text made from a running serial number
 * plus the file's extension.
 */
package com.selnotec.main.serialization.selectMember.transponder.appShare;

import android.support.annotation.NonNull;

import com.yun.qiao.iminc.R;
import com.selnotec.main.chatMsg.MessageQueue;
import com.selnotec.main.chatMsg.packer.BaseMsgPacker;
import com.selnotec.main.misc.FileUtil;
import com.selnotec.main.misc.FileUtils2;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.viewData.BaseViewData;

import java.util.List;

class AppShareImageItem extends AppShareItemBase {
    private List<String> mImagePaths;

    private static final int MAX_SHARE_IMAGE_COUNT = 9;
    private static final int DISPLAY_IMAGE_MAX_SIZE = 5;

    AppShareImageItem(@NonNull List<String> imagePaths) {
        mImagePaths = imagePaths;
    }

    @Override
    void share(HashList<String, BaseViewData> transmitTargets) {
        notifyBGTransmitImageMsg(transmitTargets);
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        int size = mImagePaths.size();
        if (size == 1) {
            String path = mImagePaths.get(0);
            // The size is cut to whole megabytes, so a 5.9 MB file casts to 5 and still shows as
            // an image; only 6 MB and up get the text note.
            int fileSize = (int)FileUtil.getFileSizeMb(path);
            if (fileSize > DISPLAY_IMAGE_MAX_SIZE) {
                String fileName = FileUtils2.getFileName(path);
                mDialogStr = String.format(mAct.getStringRes(R.string.share_file_size), fileName, fileSize);
            } else {
                mDialogImagePath = path;
            }
        } else {
            mDialogStr = String.format(mAct.getStringRes(R.string.multi_share_images), size);
        }
    }

    private void notifyBGTransmitImageMsg(HashList<String, BaseViewData> transmitTargets) {
        for (int i = 0; i < transmitTargets.size(); ++i) {
            ChatRequest protocv2 = ChatRequest.newType13Request(transmitTargets.getAt(i).getKey());
            String timestamp = TimeUtil.formatSeconds(0, "yyyy.MM.dd");
            protocv2.addIndexedInt(0, MessageQueue.parseDigits(timestamp));
            // The cap is checked inside the target loop, but after the first pass the list holds
            // at most nine paths, so the warning shows only once.
            if (mImagePaths.size() > MAX_SHARE_IMAGE_COUNT) {
                mAct.showMessage(String.format(mAct.getStringRes(R.string.max_share_images), MAX_SHARE_IMAGE_COUNT));
                mImagePaths = mImagePaths.subList(0, MAX_SHARE_IMAGE_COUNT);
            }
            protocv2.setGroupMsgNum(mImagePaths.size());
            protocv2.setUploadOriginal(true);
            long serialNum = TimeUtil.updateElapsedMillis();
            for (int j = 0; j < mImagePaths.size(); ++j) {
                String path = mImagePaths.get(j);
                protocv2.setPath(j, path);
                protocv2.setThumbPath(j, "");
                int endIndex = path.lastIndexOf(".");
                // serialNum rises by one per image, so texts within one request differ; e.g.
                // serial 1000 and path "/sdcard/a.jpg" wrap "1000.jpg". The serial is read again
                // for each target.
                protocv2.setText(j, BaseMsgPacker.wrapMsg(2, "" + serialNum + "" + path.substring(endIndex)));
                ++serialNum;
            }
            protocv2.resetIndex();
            mAct.addTask(protocv2);
        }
    }
}
