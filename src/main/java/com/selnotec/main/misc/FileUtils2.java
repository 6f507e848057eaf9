/*
 * Static helpers for file names: making a name unique within a folder, splitting a name into base
 * and extension, taking the name out of a path, and case-insensitive extension checks for images
 * and videos. uniqueFileName builds on splitExtension, and every type check goes through
 * endsWithAny.
 */
package com.selnotec.main.misc;

import android.text.TextUtils;

import java.io.File;

/**
 * 常用文件工具类
 */
public class FileUtils2
{
    /**
     * 生成在指定目录下唯一的文件名，如果重复就在文件名中添加（序号）
     * @param pathDir 指定目录路径
     * @param fileName 文件名，包含扩展名
     * @return 如果重复，返回添加（序号）之后的文件名；否则返回指定的文件名
     */
    public static String uniqueFileName(String pathDir, String fileName)
    {
        // An empty directory or name skips the disk check and returns the name unchanged.
        if(TextUtils.isEmpty(pathDir) || TextUtils.isEmpty(fileName)) return fileName;
        String[] names = splitExtension(fileName);
        fileName = names[0] + names[1];
        File file = new File(pathDir, fileName);
        int index = 1;
        // Numbers are tried upward from 1 until no file has that name: with a.txt and a (1).txt
        // present the result is a (2).txt.
        while(file.exists())
        {
            // A name that is only an extension, such as .gitignore, gets the number appended with
            // no space: .gitignore(1).
            if(TextUtils.isEmpty(names[0])) fileName = names[1] + "(" + index + ")";
            else fileName = names[0] + " (" + index + ")" + names[1];
            file = new File(pathDir, fileName);
            index += 1;
        }
        return fileName;
    }

    /**
     * 获得路径中的文件名（包括扩展名）
     * @param filePath 文件路径
     * @return 如果路径中没有分隔符，返回空字符串；否则返回路径中的文件名
     */
    public static String getFileName(String filePath)
    {
        int pos = filePath.lastIndexOf(File.separator);
        // A bare name without the platform separator gives an empty string, not the name itself.
        if(pos < 0) return "";
        return filePath.substring(pos + 1, filePath.length());
    }

    /**
     * 把文件名分割成主名部分和扩展名部分
     * @param fileName 文件名，包含扩展名
     * @return 保存主名和扩展名的字符串数组。主名：字符串数组的第一个元素，扩展名：字符串数组的第二个元素，
     * 扩展名包含小数点(".")
     */
    public static String[] splitExtension(String fileName)
    {
        int pos = fileName.lastIndexOf(".");
        // The split is at the last dot, so archive.tar.gz becomes archive.tar and .gz; a name
        // without a dot gets an empty extension.
        if(pos < 0) return new String[]{ fileName, "" };
        return new String[] { fileName.substring(0, pos), fileName.substring(pos) };
    }

    /**
     * 判断文件路径是否以指定的字符串的其中一个结尾
     */
    private static boolean endsWithAny(String filePath, String... exts)
    {
        if(!TextUtils.isEmpty(filePath) && exts != null)
        {
            // Only the path is lowercased, so the extensions passed in must be lowercase;
            // PHOTO.JPG then matches .jpg.
            String path = filePath.toLowerCase();
            for(String ext : exts)
            if(path.endsWith(ext)) return true;
        }
        return false;
    }

    /**
     * 判断文件是否是图片
     * @param filePath 文件路径
     * @param allowGifPic 如果为true，返回结果中gif图片也算做img格式
     * @return 如果是图片返回true，否则返回false
     */
    public static boolean isImage(String filePath, boolean allowGifPic)
    {
        if(allowGifPic) return endsWithAny(filePath, ".jpg", ".png", ".bmp", ".gif", ".jpeg");
        return endsWithAny(filePath, ".jpg", ".png", ".bmp", ".jpeg");
    }

    /**
     * 判断文件是否是图片，GIF算做图片格式
     */
    public static boolean isImage(String filePath) { return isImage(filePath, true); }

    /**
     * 判断文件是否是mov或mp4格式，判断方法：根据文件扩展名判断，大小写不敏感
     */
    public static boolean isMovie(String filePath)
    {
        return endsWithAny(filePath, ".mov", ".mp4");
    }

    /**
     * 判断文件是否是视频，判断方法：根据文件扩展名判断，大小写不敏感
     */
    public static boolean isVideo(String filePath)
    {
        return endsWithAny(filePath,
                ".3gp", ".asf", ".avi", ".m4u", ".m4v", ".mov", ".mp4", ".mpeg", ".mpg", ".mpg4", ".wmv");
    }
}
