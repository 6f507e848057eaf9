package com.selnotec.main.misc;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/** What a file is, by its name: its MIME type, whether it is an app package, a picture or video, or previewable. */
public class FileTypeUtils {

    /** Files the servers can show as a web page: pictures, text and source files, office documents. */
    private static final String[] PREVIEW_SUFFIXES = {
            ".gif", ".png", ".jpg", ".jpeg", ".bmp", ".h", ".c", ".sql", ".java", ".py",
            ".txt", ".html", ".htm", ".js", ".css", ".cs", ".cpp", ".xml", ".ini", ".wps", ".dps",
            ".et", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".pdf"
    };

    private static String extension(String path) {
        int dot = path == null ? -1 : path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /** The MIME type of the file's extension, "*\/*" when it is unknown. */
    public static String getMimeType(String path) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension(path));
        return type == null ? "*/*" : type;
    }

    public static boolean isApkFile(String path) {
        return extension(path).equals("apk");
    }

    public static boolean isMediaPath(String path) {
        return path != null && (FileUtils2.isImage(path) || FileUtils2.isVideo(path));
    }

    public static boolean isPreviewable(String fileName) {
        if (fileName == null) {
            return false;
        }
        String name = fileName.toLowerCase(Locale.ROOT);
        for (String suffix : PREVIEW_SUFFIXES) {
            if (name.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }
}
