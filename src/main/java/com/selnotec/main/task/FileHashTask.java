package com.selnotec.main.task;

import android.content.Context;

import com.selnotec.main.misc.SizeUtils;
import com.selnotec.main.task.callback.DurationCallback;
import com.selnotec.main.task.taskMgr.BaseTask;

import java.io.File;

/**
 * hash holds SizeUtils.formatSize output for the file length and hashAlgorithm, not a digest of
 * the file contents.
 */
public class FileHashTask extends BaseTask
{
    private DurationCallback listener = null;
    private String path = "";
    private String hash = "";
    private String hashAlgorithm = "";
    private long fileSize = 0;
    
    public FileHashTask(String path, String algorithm, DurationCallback l)
    {
        super(path);
        this.path = path;
        this.listener = l;
        this.hashAlgorithm = algorithm;
    }
    
    @Override
    public void execute()
    {
        File file = new File(path);
        // File.length() gives 0 for a missing file, so a bad path still produces a formatted
        // value.
        fileSize = file.length();
        hash = SizeUtils.formatSize(fileSize, hashAlgorithm);
    }
    
    @Override
    public void attach(Context context)
    {
        // The listener is called only when execute produced a non-empty value.
        if(null == hash || "".equals(hash))
        {
            return;
        }
        
        listener.onDuration(path, fileSize, hash);
    }
}
