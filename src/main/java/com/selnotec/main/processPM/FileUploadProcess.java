/*
 * Packages file and image upload requests and results as type-49 Bundle messages, with one static
 * factory for each sub-command from 0 to 4. Each item list is stored as a count under upload_count
 * plus per-index keys for path, file name, URL and add time, so a reader loops getUploadCount
 * times over the indexed getters. The getters for names, URLs, times and the count supply empty or
 * zero defaults, while image paths and the hash key read back as null when unset.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

import com.selnotec.main.viewData.RecordInfo;

import java.util.ArrayList;
import java.util.LinkedList;

public class FileUploadProcess extends TypedProcessMessage
{
    public static FileUploadProcess fromBundle(Bundle bundle)
    {
        return new FileUploadProcess(bundle);
    }
    
    /**
     * Sub-command 0 with exactly one path at index 0, so getImagePath(0) returns it and the count
     * is 1.
     */
    public static FileUploadProcess ofSingleImage(String hashKey, String imagePath)
    {
        FileUploadProcess msg = new FileUploadProcess(49);
        msg.setSubCMD(0);
        msg.setUploadCount(1);
        msg.setImagePath(0, imagePath);
        msg.setHashKey(hashKey);
        return msg;
    }
    
    /**
     * Also sub-command 0; paths go to indices 0 to n-1 in list order, so two paths fill
     * image_path0 and image_path1 with a count of 2.
     */
    public static FileUploadProcess ofImages(String hashKey, ArrayList<String> imagePaths)
    {
        FileUploadProcess msg = new FileUploadProcess(49);
        msg.setSubCMD(0);
        msg.setUploadCount(imagePaths.size());
        for(int i = 0; i < imagePaths.size(); i ++)
        {
            msg.setImagePath(i, imagePaths.get(i));
        }
        msg.setHashKey(hashKey);
        return msg;
    }
    
    /**
     * Also sub-command 0 but without a hash key. Each RecordInfo contributes its name as the file
     * name and its remark as the URL, every item gets the same addTime, and mode becomes the
     * result flag.
     */
    public static FileUploadProcess ofUploadItems(boolean mode, long addTime, LinkedList<RecordInfo> uploadedUrl)
    {
        FileUploadProcess msg = new FileUploadProcess(49);
        msg.setSubCMD(0);
        msg.setUploadCount(uploadedUrl.size());
        for(int i = 0; i < uploadedUrl.size(); i ++)
        {
            msg.setFileName(i, uploadedUrl.get(i).getName());
            msg.setImageUrl(i, uploadedUrl.get(i).getRemark());
            msg.setAddTime(i, addTime);
        }
        msg.setResult(mode);
        return msg;
    }
    
    /**
     * Sub-command 2. A null list sets no count, which getUploadCount reads as 0, and each item
     * keeps its own add time.
     */
    public static FileUploadProcess ofUploadItemList(LinkedList<RecordInfo> uploadedUrl)
    {
        FileUploadProcess msg = new FileUploadProcess(49);
        msg.setSubCMD(2);
        if(uploadedUrl != null)
        {
            msg.setUploadCount(uploadedUrl.size());
            for(int i = 0; i < uploadedUrl.size(); i ++)
            {
                msg.setFileName(i, uploadedUrl.get(i).getName());
                msg.setImageUrl(i, uploadedUrl.get(i).getRemark());
                msg.setAddTime(i, uploadedUrl.get(i).getAddTime());
            }
        }
        return msg;
    }
    
    public static FileUploadProcess ofFileNames(ArrayList<String> fileNameList)
    {
        FileUploadProcess msg = new FileUploadProcess(49);
        msg.setSubCMD(3);
        msg.setUploadCount(fileNameList.size());
        for(int i = 0; i < fileNameList.size(); i ++)
            msg.setFileName(i, fileNameList.get(i));
        return msg;
    }
    
    /**
     * Sub-command 4 pairs every file name with one shared add time, whereas sub-command 3 from
     * ofFileNames carries names only, so getAddTime on it reads 0.
     */
    public static FileUploadProcess ofFileNamesWithTime(long addTime, ArrayList<String> fileNameList)
    {
        FileUploadProcess msg = new FileUploadProcess(49);
        msg.setSubCMD(4);
        msg.setUploadCount(fileNameList.size());
        for(int i = 0; i < fileNameList.size(); i ++)
        {
            msg.setFileName(i, fileNameList.get(i));
            msg.setAddTime(i, addTime);
        }
        return msg;
    }
    
    public static FileUploadProcess ofSubCmd1()
    {
        FileUploadProcess msg = new FileUploadProcess(49);
        msg.setSubCMD(1);
        return msg;
    }

    private FileUploadProcess(int pmType)
    {
        super(pmType);
    }
    
    private FileUploadProcess(Bundle bundle)
    {
        super(bundle);
    }
    
    private void setResult(boolean result)
    {
        m_bundle.putBoolean("result",result);
    }
    
    public boolean isResult()
    {
        // Reads false when unset; only ofUploadItems sets this flag.
        return m_bundle.getBoolean("result", false);
    }
    
    private void setImagePath(int index, String imagePath)
    {
        m_bundle.putString("image_path" + index, imagePath);
    }
    
    public String getImagePath(int index)
    {
        return m_bundle.getString("image_path" + index);
    }
    
    private void setHashKey(String hashKey)
    {
        m_bundle.putString("hash_key", hashKey);
    }
    
    public String getHashKey()
    {
        return m_bundle.getString("hash_key");
    }
    
    public void setAddTime(int index,long addTime)
    {
        m_bundle.putLong("add_time"+index,addTime);
    }
    
    public long getAddTime(int index)
    {
        return m_bundle.getLong("add_time"+index, 0);
    }
    
    public void setFileName(int index, String fileName)
    {
        m_bundle.putString("file_name"+index,fileName);
    }
    
    public String getFileName(int index)
    {
        return m_bundle.getString("file_name"+index, "");
    }
    
    public void setImageUrl(int index, String imageUrl)
    {
        m_bundle.putString("image_url"+index,imageUrl);
    }
    
    public String getImageUrl(int index)
    {
        return m_bundle.getString("image_url"+index, "");
    }
    
    public void setUploadCount(int uploadCount)
    {
        m_bundle.putInt("upload_count",uploadCount);
    }
    
    public int getUploadCount()
    {
        return m_bundle.getInt("upload_count", 0);
    }
}
