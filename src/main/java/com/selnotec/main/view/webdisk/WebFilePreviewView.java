/*
 * Shows a full-screen preview of one image or GIF. The file is either a web disk file (fileType 1)
 * that must first be fetched by id, or an external file (fileType 0) whose local path is already
 * known. The owning activity sets the type, id and path through the setters. onResumeView then
 * either sends a file URL request or previews the path at once. For web disk files, the reply
 * handled in registerCallbacks supplies the local path and marks the data loaded. showPreview
 * chooses between GIF playback, driven by a background frame thread, and static loading through
 * the image engine. The options menu opens only once a local file exists on disk.
 */
package com.selnotec.main.view.webdisk;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.norraVik.widget.GifView;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.webdisk.WebFilePreviewActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FileUtil;
import com.selnotec.main.misc.imageEngine.ImageEngine;
import com.selnotec.main.processPM.FetchFileUrlRequest;
import com.selnotec.main.serialization.selectMember.transponder.TransponderLocalFileItem;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.menu.FileSelectLongClickMenu;
import com.selnotec.main.widget.menu.WebFileMenu2;
import com.selnotec.main.widget.uk.co.senab.photoview.PhotoView;

import java.io.File;

/**
 * Web文件预览view
 */
public class WebFilePreviewView extends BaseView
{
    /**
     * Cast of the attached activity, kept so the view can show messages, queue tasks and go back.
     */
    private WebFilePreviewActivity activity = null;

    /**
     * Set by getHeadLoader: 1 means a web disk file fetched by id, 0 an external file known by
     * path. With the default -1, neither onResumeView nor the menu branch does anything.
     */
    private int fileType = -1;
    /**
     * Web disk id used to filter replies; while it is -1 no request is sent and every reply is
     * ignored.
     */
    private int fileId = -1;
    /**
     * Local path of the file to preview; for web disk files it is replaced by the path carried in
     * the fetch reply.
     */
    private String filePath = "";

    /**
     * Becomes true after the first matching fetch reply. Until then the web disk menu only asks
     * the user to wait, and a failed preview shows the missing-file message only while it is still
     * false.
     */
    private boolean dataLoaded = false;

    // true表示正在播放
    private volatile boolean playing = false;

    // 当前GIF帧线程序号
    private volatile int gifGeneration = 0;

    // 预览view

    private GifView gifView = null; // 播放GIF
    private ImageView imageView = null; // 播放静态照片
    private PhotoView photoView = null;
    private ProgressBar progressBar = null;

    /**
     * Builds the view and attaches it in one step; attachActivity casts, so the activity passed in
     * must be a WebFilePreviewActivity.
     */
    public static WebFilePreviewView create(BaseActivity baseActivity)
    {
        WebFilePreviewView view = new WebFilePreviewView();
        view.attachActivity(baseActivity);
        return view;
    }

    public WebFilePreviewView()
    {
        setLayoutRes(R.layout.file_preview_page);
    }

    @Override
    public void attachActivity(BaseActivity baseActivity)
    {
        super.attachActivity(baseActivity);
        activity = (WebFilePreviewActivity)baseActivity;
    }

    // 点击浮动菜单
    private static final int HEAD_FUNC_MENU = R.id.item_first;

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The method returns true for every item, so the selection counts as handled even when
        // only a message is shown.
        switch (item.getItemId())
        {
            case android.R.id.home:  // 返回
                activity.onBackClicked();
                break;

            case HEAD_FUNC_MENU: // 更多功能
                // The checks run in order: a web disk file still loading, then a path that is
                // empty or no longer on disk, and only then is a menu built.
                if (fileType == 1 && !dataLoaded)
                {
                    // 提示 等待文件加载完成
                    activity.showMessage(activity.getStringRes(R.string.wait_until_data_loaded));
                }
                else if (filePath == null || filePath.equals("") || !(new File(filePath).exists()))
                {
                    // 提示 文件缺失或损坏
                    activity.showMessage(activity.getStringRes(R.string.web_file_miss_or_broken));
                }
                else
                {
                    if (fileType == 1)
                    {
                        // 网盘文件菜单
                        popupMenu = WebFileMenu2.create(activity, fileId, false);
                    }
                    else if (fileType == 0)
                    {
                        // 外部文件菜单
                        popupMenu = FileSelectLongClickMenu.create(activity, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                // The clicked menu entry carries its command key as its tag; a tag
                                // that is not an Integer is ignored.
                                Object cmdKey = view.getTag();
                                if (!(cmdKey instanceof Integer))
                                {
                                    return;
                                }

                                int i = (Integer) cmdKey;
                                switch (i)
                                {
                                    case 0:

                                        // 跳转到 转发 外部文件
                                        String[] filePaths = { filePath };
                                        // Key 0 forwards the file: its single path is wrapped in a
                                        // one-element array and handed to the member selection
                                        // screen.
                                        TransponderLocalFileItem item = new TransponderLocalFileItem(filePaths);
                                        ActivitySwitcher.switchToSelectMember(activity, item);
                                }

                            }
                        });
                    }
                }
                break;
        }

        return true;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        imageView = (ImageView)rootView.findViewById(R.id.image_pic);
        gifView = (GifView)rootView.findViewById(R.id.image_gif);
        photoView = (PhotoView)rootView.findViewById(R.id.image);
        progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);

        // 定义默认的PhotoView放大比例
        photoView.setMidScale(2.0f);
        photoView.setMaxScale(5.0f);

        return rootView;
    }

    @Override
    public void onResumeView()
    {
        super.onResumeView();
        if (isReusable())
        {
            // Web disk files are requested again on each resume so the reply can refresh the path;
            // external files are previewed straight from filePath.
            if (fileType == 1)
            {
                requestWebFile();
            }
            else if (fileType == 0)
            {
                showPreview();
            }
        }
    }

    /**
     * Despite its name, this only stores the file type; it must be called before the view resumes,
     * since onResumeView branches on it.
     */
    public void getHeadLoader(int fileType)
    {
        this.fileType = fileType;
    }

    public void setFileId(int fileId)
    {
        this.fileId = fileId;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    @Override
    protected void registerCallbacks()
    {
        // 网盘请求文件路径应答
        registerHandler(21, new CmdRouter.CmdListener()
        {
            @Override
            public void onMessage(Message msg)
            {
                // Replies are matched against fileId so that replies for other files are dropped.
                // Subcommand 0 carries the local path, 6 a changed id, 1 a save result and 11 a
                // deletion.
                FetchFileUrlRequest res = FetchFileUrlRequest.fromBundle(msg.getData());
                switch (res.getSubCMD())
                {

                    case 0:

                        // 获取文件url
                        if (fileId == -1 || fileId != res.getKeyId())
                        {
                            return;
                        }

                        // The preview is rebuilt only when the reported path differs from the
                        // current one, so repeated replies with the same path do not restart a GIF
                        // or reload an image.
                        if (filePath == null || !filePath.equals(res.getLocalPath()))
                        {
                            filePath = res.getLocalPath();
                            if (!showPreview() && !dataLoaded)
                            {
                                // 请求后提示 文件丢失或损坏
                                activity.showMessage(activity.getStringRes(R.string.web_file_miss_or_broken));
                            }
                        }

                        // Set even when the preview failed, so later menu clicks move on to the
                        // missing-file check instead of asking the user to wait.
                        dataLoaded = true;
                        break;
                    case 6:
                        // This case matches on the old id: the file now has a new id, which is
                        // adopted and then requested again through onResumeView.
                        if (fileId == -1 || fileId != res.getOldFileId())
                        {
                            return;
                        }

                        fileId = res.getKeyId();
                        onResumeView();

                        break;
                    case 1:

                        // 弹提示
                        if (fileId == -1 || fileId != res.getKeyId())
                        {
                            return;
                        }

                        // Only return codes 0 and 105 produce a message; any other code is
                        // ignored.
                        switch (res.getRetCode())
                        {
                            case 0:
                                if (res.isSaveSuccess())
                                {
                                    activity.showMessage(activity.getStringRes(R.string.success_to_save_in_webdisk));
                                }
                                else
                                {
                                    activity.showMessage(activity.getStringRes(R.string.fail_to_save_in_webdisk));
                                }
                                break;
                            case 105:
                                activity.showMessage(activity.getStringRes(R.string.file_was_drawback));
                                break;
                        }

                        break;

                    case 11: // 企业网盘删除 自动返回

                        if (fileId == -1 || fileId != res.getKeyId())
                        {
                            return;
                        }

                        // The shown file was deleted, so the screen closes itself.
                        activity.onBackClicked();

                        break;


                }

            }
        });
    }

    // 显示gif图
    private boolean showGif()
    {
        // A failed load returns false so that showPreview falls back to a static image. On
        // OutOfMemoryError the GIF view is also hidden.
        try
        {
            gifView.setGifImage(filePath);
        }
        catch (Exception e)
        {
            return false;
        }
        catch (OutOfMemoryError error)
        {
            AppLogger.logError("加载gif OOM异常");
            gifView.setVisibility(View.GONE);
            return false;
        }

        gifView.setPause(false);
        gifView.play();
        gifView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        photoView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        // Frames are advanced through a handler on the main looper, so invalidate and nextFrame
        // run on the UI thread rather than on the timing thread.
        final Handler gifHandler = new Handler(activity.getMainLooper())
        {
            @Override
            public void dispatchMessage(Message msg)
            {
                if (gifView == null) { return; }
                gifView.invalidate();
                gifView.nextFrame();
            }
        };

        // Posts a frame every 66 ms (about 15 per second) while playing is true. If playing is
        // false at start, the thread ends at once and the GIF stays on its first frame. Each
        // showGif call starts a new thread, and the previous thread then ends.
        final int generation = ++gifGeneration;
        new Thread()
        {
            public void run()
            {
                while (playing && generation == gifGeneration)
                {
                    SystemClock.sleep(66);
                    gifHandler.sendMessage(gifHandler.obtainMessage());
                }
            }
        }.start();

        return true;
    }

    private boolean showStaticImage()
    {
        // The GIF view is hidden before loading. The method returns true as soon as loading
        // starts, because the outcome arrives later through the engine's listener.
        gifView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        photoView.setVisibility(View.GONE);

        loadImage();

        return true;
    }

    private void loadImage()
    {
        final String path  = "file://" + filePath;

        AppLogger.logDebug("WebFilePreviewView, loadImage, path=" + path);

        // 设置加载图片前显示的图片
        imageView.setImageResource(R.drawable.icon_list_image);
        imageView.setVisibility(View.INVISIBLE);
        photoView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        AppLogger.logDebug("WebFilePreviewView, loadImage, start");

        ImageEngine imageEngine = MainApp.getInstance().getImageEngine();

        Uri uri = Uri.parse(path);
        // The engine loads into photoView, the zoomable view, not into imageView.
        imageEngine.loadUriHeadWithListener(activity, photoView, uri, new ImageEngine.LoadListener()
        {
            @Override
            public void onSuccess()
            {
                activity.showMessage(activity.getStringRes(R.string.image_load_fail));

                imageView.setImageResource(R.drawable.ic_error);
                imageView.setVisibility(View.VISIBLE);
                photoView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure()
            {
                imageView.setVisibility(View.GONE);
                photoView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                AppLogger.logDebug("WebFilePreviewView, loadImage, success");
            }
        });
    }

    // 显示gif或者图片 文件
    private boolean showPreview()
    {
        // Returns false for an empty path, a missing file or a directory, which lets the fetch
        // reply handler show the missing-file message.
        if (filePath == null || filePath.equals(""))
        {
            return false;
        }

        File file = new File(filePath);
        if (!file.exists() || file.isDirectory())
        {
            return false;
        }

        // GIF files are tried first; if playback cannot start, the same file is shown as a static
        // image.
        if (FileUtil.isGifFile(new File(filePath)) && showGif())
        {
            return true;
        }

        return showStaticImage();
    }

    /**
     * Must be true before showGif runs for frames to advance; setting it to false ends the frame
     * thread at its next loop check.
     */
    public void setPlaying(boolean playing)
    {
        this.playing = playing;
    }

    /**
     * 文件url请求
     */
    private void requestWebFile()
    {
        // Nothing is sent without an id. Subcommand 0 carries the file id as key, and case 0 of
        // the registered handler accepts replies whose key id equals fileId.
        if (fileId == -1) { return; }
        FetchFileUrlRequest req = FetchFileUrlRequest.create(0);
        req.setKeyId(fileId);
        activity.addTask(req);
    }
}
