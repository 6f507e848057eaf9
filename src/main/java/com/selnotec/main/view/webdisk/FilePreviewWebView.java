package com.selnotec.main.view.webdisk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objmgr.list.WebFileManager;
import com.selnotec.main.processPM.FetchFileUrlRequest;

/**
 * The file screen's preview: the web page the file server renders for the file (mode 1, asked
 * for by the file's key id) or for the attachment (mode 2, whose address comes with its details).
 */
public class FilePreviewWebView extends FileViewBase {

    private BaseActivity activity = null;
    private WebView webView = null;
    private ProgressBar progressBar = null;
    private String url = null;

    public FilePreviewWebView() {
        setLayoutRes(R.layout.netdisk_detail_page_web);
    }

    public static FilePreviewWebView create(BaseActivity activity, WebFileManager fileState) {
        FilePreviewWebView view = new FilePreviewWebView();
        view.setFileState(fileState);
        view.getHeadLoader(fileState.getMode());
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        this.activity = activity;
        fileState.setUrlListener(new WebFileManager.UrlListener() {
            @Override
            public void onUrlReady(String previewUrl) {
                url = previewUrl;
                if (webView != null && url != null) {
                    webView.loadUrl(url);
                }
            }
        });
        // the file screen adds the view it gets (getView), so its views are made here, as FileDefaultView does
        inflateView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        webView = rootView.findViewById(R.id.webView);
        progressBar = rootView.findViewById(R.id.loadingProgress);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        if (url != null) {
            webView.loadUrl(url);
        }
        return rootView;
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        if (url == null && fileType == 1 && fileState.getFileId() != -1) {
            FetchFileUrlRequest request = FetchFileUrlRequest.create(18);
            request.setKeyId(fileState.getFileId());
            activity.addTask(request);
        }
    }

    @Override
    protected void refresh() {
    }

    @Override
    public void onReleaseView() {
        super.onReleaseView();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        activity = null;
    }
}
