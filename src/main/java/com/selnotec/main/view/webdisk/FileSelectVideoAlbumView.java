package com.selnotec.main.view.webdisk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.MediaFolderAdapter;
import com.selnotec.main.misc.MediaListCache;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.mediadata.MediaBucket;

import java.util.List;

/**
 * The device's video folders. A folder's videos go to the video selection, which opens next with
 * this screen's type (what the chosen videos are for).
 */
public class FileSelectVideoAlbumView extends BaseView {

    private BaseActivity activity = null;
    private MediaFolderAdapter albumAdapter = null;
    private int type = 1;

    public FileSelectVideoAlbumView() {
        setLayoutRes(R.layout.photoalbum);
    }

    public static FileSelectVideoAlbumView newInstance(BaseActivity activity) {
        FileSelectVideoAlbumView view = new FileSelectVideoAlbumView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        this.activity = activity;
        MediaListCache.getInstance().init(activity.getApplicationContext());
    }

    /** The type the video selection is opened with. */
    public void getHeadLoader(int type) {
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        PullToRefreshListView listView = (PullToRefreshListView) rootView.findViewById(R.id.ambum_pull);
        RelativeLayout noDataPage = (RelativeLayout) rootView.findViewById(R.id.noDataPageRl);
        ((ImageView) rootView.findViewById(R.id.noDataIv)).setImageResource(R.drawable.ic_no_image);
        ((TextView) rootView.findViewById(R.id.noDataTextTv)).setText(R.string.no_album_data);

        List<MediaBucket> folders = MediaListCache.getInstance().getVideoList();
        noDataPage.setVisibility(folders.size() == 0 ? View.VISIBLE : View.GONE);
        albumAdapter = new MediaFolderAdapter(activity, folders);
        albumAdapter.setListener(new MediaFolderAdapter.OnFolderClickListener() {
            @Override
            public void onFolderClick(int position) {
                MediaBucket folder = albumAdapter.getFolder(position);
                activity.getMainApp().getVideoSelectManager().clearSelection();
                activity.getMainApp().getVideoSelectManager().setItems(folder.getVideoList());
                activity.getMainApp().getVideoSelectManager().onMemberDelete(folder.getBucketPath());
                ActivitySwitcher.switchToFileSelectVideoSelect(activity, type);
            }
        });
        listView.setAdapter(albumAdapter);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activity.onBackClicked();
        }
        return true;
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        if (albumAdapter != null) {
            albumAdapter.notifyDataSetChanged();
        }
    }
}
