/*
 * Describes one file to upload: type, size, index, overwrite flag, path and md5, plus a settable
 * extra string. Each constructor sets a different subset and leaves the rest at 0, false or null;
 * every one splits path into directory and file name.
 */
package com.selnotec.main.net;

public class UploadFileInfo {

  public UploadFileInfo(int type, int index, String path) {
    this.type = type;
    this.index = index;
    this.path = path;
    if(path != null) {
      // Splits at the last '/': "/sdcard/a/b.jpg" gives dirPath "/sdcard/a" and fileName "b.jpg",
      // and "/b.jpg" gives an empty dirPath. A null path or one with no '/' leaves both null.
      int pos = path.lastIndexOf("/");
      if(pos != -1) {
        fileName = path.substring(pos + 1);
        dirPath = path.substring(0,pos);
      }
    }
  }

  public UploadFileInfo(int type, String path, String md5) {
    this.type = type;
    this.path = path;
    this.md5 = md5;
    if(path != null) {
      int pos = path.lastIndexOf("/");
      if(pos != -1) {
        fileName = path.substring(pos + 1);
        dirPath = path.substring(0,pos);
      }
    }
  }

  public UploadFileInfo(int type, int size, int index, boolean overwrite, String path, String md5) {
    this.type = type;
    this.size = size;
    this.index = index;
    // Stored inverted: passing overwrite false makes isNotOverwrite return true.
    this.notOverwrite = !overwrite;
    this.path = path;
    this.md5 = md5;
    if(this.path != null) {
      int pos = this.path.lastIndexOf("/");
      if(pos != -1) {
        this.fileName = this.path.substring(pos + 1);
        this.dirPath = this.path.substring(0,pos);
      }
    }
  }

  private String path = null;
  private String dirPath = null;
  private String fileName = null;
  private String md5 = null;
  private int type = 0;
  private int size = 0;
  private int index = 0;
  private boolean notOverwrite = false;
  private String extra;

  public int getIndex() {
    return index;
  }
  public boolean isNotOverwrite() {
    return notOverwrite;
  }
  public String getPath() {
    return path;
  }
  public String getFileName() {
    return fileName;
  }
  public String getMd5() {
    return md5;
  }
  public String getExtra() {
    return extra;
  }
  public void setExtra(String extra) {
    this.extra = extra;
  }
}
