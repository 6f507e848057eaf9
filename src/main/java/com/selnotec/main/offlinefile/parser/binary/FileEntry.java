/*
 * Holds one file record filled by the binary parsers, with public fields set directly.
 */
package com.selnotec.main.offlinefile.parser.binary;

public class FileEntry {
    public String relativePath = "";
    public String fileName = "";
    public String fileId = "";
    public long fileSize = 0;
    public int createTime = 0;
    /**
     * dirId stays 10000 unless a parser sets it, as FolderContentParser does.
     */
    public int dirId = 10000;
    private int limit = 10000;
    private int status = 0;
    private String note = "";

    public FileEntry(String relativePath, String lpath, String fileId, long fileSize, int createTime) {
        this.relativePath = relativePath;
        this.fileId = fileId;
        this.fileSize = fileSize;
        this.createTime = createTime;
    }
}
