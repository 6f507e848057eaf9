/*
 * Holds the fileType code and the WebFileManager that FileView reads, both package-visible, and
 * requires each subclass to implement refresh.
 */
package com.selnotec.main.view.webdisk;

import com.selnotec.main.objmgr.list.WebFileManager;
import com.selnotec.main.view.BaseView;

public abstract class FileViewBase extends BaseView {

    int fileType = -1;

    WebFileManager fileState = null;

    void getHeadLoader(int fileType) {
        this.fileType = fileType;
    }

    void setFileState(WebFileManager fileState) {
        this.fileState = fileState;
    }

    protected abstract void refresh();

}
