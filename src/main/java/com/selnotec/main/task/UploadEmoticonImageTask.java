/*
 * Uploads a custom emoticon image and, on success, records its address and announces it. execute
 * first stores a resource entry with an empty URL and then uploads. attach relies on the reply
 * that execute left. It re-saves the same entry with the returned URL and sends a one-item upload
 * list through EmoticonProtocol. Nothing is sent when the upload yields no address.
 */
package com.selnotec.main.task;

import android.content.Context;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.UploadFileInfo;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.protocol.EmoticonProtocol;
import com.selnotec.main.viewData.RecordInfo;

import java.io.File;
import java.util.LinkedList;

public class UploadEmoticonImageTask extends BaseUploadImageTask {
    private int emoticonType;
    private final String uploadDir;
    private final String uploadKey;
    private String filePath;
    private final String fileName;

    public UploadEmoticonImageTask(CoService coService, int type, String path) {
        super(coService, path);
        this.emoticonType = type;
        // Hash key built from 0 and the emoticon type. The same key selects the resource database
        // and is stored in each entry.
        this.uploadKey = ChatTarget.makeHashKey(0, this.emoticonType);
        this.filePath = path;
        // Keeps the text between the last separator and the last dot, so "/x/face.png" gives
        // "face"; a name without a dot is kept whole.
        this.fileName = ThumbImageDownloadTask.stripExtension(this.filePath.substring(this.filePath.lastIndexOf(File.separator) + 1));
        AppLogger.logDebug("CCUploadEmoticonImageTask fileName = " + this.fileName + ",fullPath =" + path);
        this.uploadDir = service.getSettingsStore().getValue("U_CUSTOM_EMOTICON");
    }

    @Override
    public void execute() {
        super.execute();
        UploadFileInfo uploadFileInfo = new UploadFileInfo(this.emoticonType, this.filePath, this.uploadDir);
        // This placeholder entry has an empty URL. sendEmoticon later overwrites it under the same
        // name and key with the uploaded address.
        this.service.getDataManager().getResUrlDb(this.uploadKey).saveResUrl(this.fileName, this.uploadKey, "", this.filePath);
        // No progress listener is passed, so the upload runs without progress checks.
        uploadImage(uploadFileInfo, null);
    }

    @Override
    public void attach(Context context) {
        super.attach(context);
        String uploadUrl = getUploadUrl();
        if (!TextUtils.isEmpty(uploadUrl)) {
            sendEmoticon(uploadUrl);
        }
    }

    private void sendEmoticon(String str) {
        this.service.getDataManager().getResUrlDb(this.uploadKey).saveResUrl(this.fileName, this.uploadKey, str, this.filePath);

        LinkedList<RecordInfo> linkedList = new LinkedList<>();
        RecordInfo recordInfo = new RecordInfo();
        // The remark carries the uploaded address, and the name comes from the local file name.
        recordInfo.setRemark(str);
        String name = new File(this.filePath).getName();
        // The prefix is added only once: "face.png" becomes "image-useremoji-face.png", while an
        // already prefixed name is left as is.
        if (!name.startsWith("image-useremoji-")) {
            name = "image-useremoji-" + name;
        }
        recordInfo.setName(name);
        linkedList.add(recordInfo);
        EmoticonProtocol.sendUploadList(this.service, linkedList);
        AppLogger.logDebug("CCUploadEmoticonImageTask onTaskFinishNotify url=" + str + ",name =" + name);
    }
}
