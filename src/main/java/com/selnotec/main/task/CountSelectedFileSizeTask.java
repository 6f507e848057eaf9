package com.selnotec.main.task;

import android.content.Context;

import com.selnotec.main.misc.HashList;
import com.selnotec.main.objmgr.list.FileSelectManager.FileEntry;
import com.selnotec.main.task.taskMgr.BaseTask;
import com.selnotec.main.view.webdisk.FileSelectView;

public class CountSelectedFileSizeTask extends BaseTask
{
    private FileSelectView fileSelectView = null;
    private long totalSize = 0;
    private HashList<String, FileEntry> files = null;
    
    public CountSelectedFileSizeTask(HashList<String, FileEntry> files2, FileSelectView fileSelectView)
    {
        super("统计选中文件大小");
        // The sum is taken over files2.copy() rather than over the caller's list itself.
        this.files = files2.copy();
        this.fileSelectView = fileSelectView;
    }
    
    @Override
    public void execute()
    {
        if(null != files)
        {
            totalSize = 0L;
            for(int i = 0; i < files.size(); i++)
            {
                FileEntry file = files.getAt(i);
                totalSize += file.getSize();
            }
        }
        // The reference is dropped after summing, so a later execute leaves totalSize as it was.
        files = null;
    }
    
    @Override
    public void attach(Context context)
    {
        // If execute has not run, the view gets 0.
        if(null != fileSelectView)
        {
            fileSelectView.updateFileSize(totalSize);
        }
    }
}
