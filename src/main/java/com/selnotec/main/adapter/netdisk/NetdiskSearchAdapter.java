/*
 * Backs the netdisk search result list from a NetdiskList supplied by the caller, drawing each
 * result with a holder kept in the row's tag. When the list's parent is "-1" or a special code,
 * the search key is highlighted in red in file names, and the highlighted text is cached per file
 * name. The manager's loaded state decides whether rows show selection marks or transfer progress.
 * Taps on a row's progress bar pause or restart its transfer directly through the manager.
 * refreshItemView rebinds one visible row by key once setListView has been called, and release
 * drops the view-related references.
 */
package com.selnotec.main.adapter.netdisk;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.other.TaskInfo;
import com.selnotec.main.objmgr.list.NetdiskFileListManager;
import com.selnotec.main.objmgr.list.NetdiskList;
import com.selnotec.main.viewData.FileItem;
import com.selnotec.main.widget.RoundProgressBar;

public class NetdiskSearchAdapter extends BaseAdapter {

    private BaseActivity activity;
    private LayoutInflater inflater;
    private NetdiskFileListManager manager;
    private NetdiskList dataList;

    /**
     * Highlighted names are keyed by file name alone, so a name keeps its cached span even after
     * the search key changes, until clearCache runs.
     */
    private HashList<String, CharSequence> textCache;
    private ListView listView = null;

    public NetdiskSearchAdapter(BaseActivity activity, NetdiskFileListManager manager, NetdiskList dataList) {
        super();

        this.activity = activity;
        this.inflater = this.activity.getLayoutInflater();
        this.manager = manager;
        this.dataList = dataList;
        this.textCache = new HashList<>();
    }

    public void clearCache() {
        if (this.textCache == null) {
            return;
        }

        this.textCache.clear();
    }

    private CharSequence highlightName(String fileName) {
        String parent = dataList.getParent();
        // Under any other parent, names are shown plain and nothing is cached.
        if (!"-1".equals(parent) && !TaskInfo.isSpecialCode(parent)) {
            return fileName;
        }

        CharSequence text = textCache.get(fileName);
        // An empty cached value counts as a miss and is recomputed.
        if (!TextUtils.isEmpty(text)) {
            return text;
        }

        String key = dataList.getSearchKey();
        // The match is case-insensitive and only the first occurrence is marked: key "rep" in "My
        // Report.doc" gives start 3, so characters 3 to 5 (end index 6) turn red.
        int startIndex = ((key == null) || (fileName == null)) ? -1 : fileName.toLowerCase().indexOf(key.toLowerCase());
        if (startIndex < 0) {
            // No key, no name or no match caches the plain name.
            text = fileName;
        } else {
            text = StringUtils.highlightSpan(fileName, startIndex, startIndex + key.length(), Color.RED);
        }

        textCache.putLast(fileName, text);

        return text;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * Afterwards getView cannot inflate new rows, and bind cannot size the icon of non-special
     * items, since both use the cleared fields; refreshItemView simply returns.
     */
    public void release() {
        activity = null;
        inflater = null;
        listView = null;
    }

    @Override
    public int getCount() {
        // The count and the rows come straight from the shared list on each call.
        return dataList.getItemCount();
    }

    @Override
    public Object getItem(int position) {
        return dataList.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * No header count is added here: for index 8 with first visible position 5, the child slot is
     * 3. Off-screen rows give null and are skipped.
     */
    public void refreshItemView(int index, String keyID) {
        if (listView == null) {
            return;
        }

        int top = index - listView.getFirstVisiblePosition();
        View itemView = listView.getChildAt(top);
        if (itemView == null) {
            return;
        }

        // Data is looked up by key in the search list, not taken from the position.
        FileItem data = dataList.findItem(keyID);
        SearchItemHolder holder = (SearchItemHolder)itemView.getTag();
        if ((data == null) || (holder == null)) {
            return;
        }

        holder.bind(data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchItemHolder holder;
        View view = convertView;

        if (view == null) {
            view = inflater.inflate(R.layout.netdisk_searchfile_list_item, null);
            holder = new SearchItemHolder(view);
            view.setTag(holder);
        } else {
            holder = (SearchItemHolder)view.getTag();
        }

        holder.bind(dataList.getItem(position));

        return view;
    }

    /**
     * Same row logic as the file list's holder, with three differences: taps never go through a
     * listener, the select icon follows dataList.isSelected, and progress is not limited to folder
     * flag 0.
     */
    class SearchItemHolder {

        private FileItem data;
        private ImageView logoView;
        private ImageView stateIcon;
        private TextView nameView;
        private TextView sizeView;
        private TextView timeView;
        private RelativeLayout rightPart;
        private ImageView selectIcon;
        private RoundProgressBar progressBar;

        SearchItemHolder(View view) {
            data = null;

            logoView = (ImageView)view.findViewById(R.id.iv_image);
            nameView = (TextView)view.findViewById(R.id.tv_name);
            sizeView = (TextView)view.findViewById(R.id.tv_filesize);
            timeView = (TextView)view.findViewById(R.id.tv_send_time);
            stateIcon = (ImageView)view.findViewById(R.id.iv_state);
            rightPart = (RelativeLayout)view.findViewById(R.id.rl_rightpart);
            selectIcon = (ImageView)view.findViewById(R.id.iv_multiselect);
            progressBar = (RoundProgressBar)view.findViewById(R.id.round_progress);

            progressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps before the first bind, or after binding null, are ignored.
                    if (data == null) {
                        return;
                    }
                    String keyID = data.getKey();
                    // pause a running transfer, resume a stopped one
                    switch (data.getState()) {
                        case 1:
                            manager.stopDownload(activity, new String[]{keyID});
                            break;

                        case 3:
                        case 4:
                        case 10:
                            manager.download(activity, new String[]{keyID});
                            break;

                        case 5:
                            manager.stopUpload(activity, new String[]{keyID});
                            break;

                        case 6:
                        case 7:
                        case 11:
                            manager.continueUpload(activity, new String[]{keyID});
                            break;

                        default:
                            break;
                    }
                }
            });
        }

        void bind(FileItem data) {
            this.data = data;
            // A null item only clears the stored data; the views keep their previous content.
            if (this.data == null) {
                return;
            }

            int resID = this.data.getIconResId();
            logoView.setImageResource(resID);

            ViewGroup.LayoutParams lp = logoView.getLayoutParams();
            // Special keys keep the icon's natural size; others get a 35 dp square, e.g. 105 x 105
            // px at density 3.0.
            if (TaskInfo.isSpecialCode(this.data.getKey())) {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {

                float density = activity.getResources().getDisplayMetrics().density;
                int size = (int) (35 * density);

                lp.width = lp.height = size;
            }
            logoView.setLayoutParams(lp);

            int state = this.data.getState();
            // States 1 and 5 are checked before the two flags, and the flags before states 4 and
            // 10. Anything else clears the icon, so a recycled row drops its old one.
            if (state == 1) {
                stateIcon.setImageResource(R.drawable.ico_state_downloading);
            } else if (state == 5) {
                stateIcon.setImageResource(R.drawable.ico_state_upload);
            } else if (data.isStateTwoFlag(true) || data.isStateEightFlag(true)) {
                stateIcon.setImageResource(R.drawable.ico_state_downloaded);
            } else if ((state == 4) || (state == 10)) {
                stateIcon.setImageResource(R.drawable.ico_state_stop);
            } else {
                stateIcon.setImageDrawable(null);
            }

            nameView.setText(highlightName(this.data.getFileName()));

            String size = this.data.getSizeText();
            // A null size text is treated as empty, which hides the size view; items with folder
            // flag 1 never show it.
            if (size == null) {
                size = "";
            }
            boolean showSizeText = (this.data.getFolderFlag() != 1)
                    && (size.length() != 0);
            sizeView.setVisibility(showSizeText ? View.VISIBLE : View.GONE);
            sizeView.setText(this.data.getSizeText());

            int count = data.getIndex();
            // A negative getCount() means no time and is shown as empty text. Otherwise it is
            // printed as seconds with date, hour and minute.
            timeView.setText((this.data.getCount() < 0) ? "" :
                    TimeUtil.formatSeconds(this.data.getCount(), "yyyy-MM-dd HH:mm"));

            // In loaded mode every row, special ones included, shows only the select icon, and the
            // method ends before the progress bar is touched.
            boolean multiSelect = manager.isLoaded();
            if (multiSelect) {
                rightPart.setVisibility(View.GONE);
                selectIcon.setVisibility(View.VISIBLE);
                selectIcon.setImageResource(dataList.isSelected(this.data.getKey()) ?
                        R.drawable.photo_item_selected : R.drawable.photo_item_unselected);
                return;
            }

            // States 0, 2 and 8 show neither a selection mark nor progress.
            if ((state == 0) || (state == 2) || (state == 8)) {
                rightPart.setVisibility(View.GONE);
                selectIcon.setVisibility(View.GONE);
                return;
            }

            rightPart.setVisibility(View.VISIBLE);
            selectIcon.setVisibility(View.GONE);

            progressBar.setProgress(data.getProgress());
            // count comes from getIndex(). At 2 the bar is locked in state 4 and not clickable;
            // otherwise it shows state 2 for states 1 and 5 and state 3 for the rest.
            progressBar.setClickable(count != 2);
            if (count == 2) {
                progressBar.setState(4);
            } else {
                boolean progressing = (state == 1) || (state == 5);
                progressBar.setState(progressing ? 2 : 3);
            }
        }
    }
}
