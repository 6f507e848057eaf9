/*
 * Lists a SignUserManager's day records, one row per user with avatar and name and, when the user
 * has a record, its time, remark, address and up to four images. init must be called before the
 * list asks for views, since it sets the activity and inflater and the holder constructor reads
 * the display through the activity. A row whose data has no content yet queues one ItemListRequest
 * when first bound; sendRefresh later posts the key to a main-thread handler, which rebinds that
 * row only if it is visible. Tapping an image opens a preview of that record's images starting at
 * the tapped one.
 */
package com.selnotec.main.adapter.sign;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.sign.SignReadUserRecordActivity;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objmgr.list.SignUserManager;
import com.selnotec.main.processPM.ItemListRequest;
import com.selnotec.main.viewData.MonthViewData;
import com.selnotec.main.viewData.OptionGroupData;

public class UserRecordAdapter extends BaseAdapter {

    private SignUserManager dataSource = null;
    private BaseActivity activity = null;
    private LayoutInflater inflater = null;
    private ListView listView = null;
    private boolean readOnly = false;

    public UserRecordAdapter(SignUserManager dataSource) {
        this.dataSource = dataSource;

    }

    private Handler handler = null;

    public void init(SignReadUserRecordActivity activity) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();

        // The main looper makes rebinding run on the UI thread even when sendRefresh is called
        // from another thread; msg.obj must carry the key as an Integer.
        handler = new Handler(this.activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int spId = (Integer)msg.obj;
                if (dataSource != null) {
                    HashList<Integer, OptionGroupData> data = dataSource.getDayRecords();
                    if (data != null) {
                        // Keys not in the records give a negative index and are ignored.
                        int index = data.indexOfKey(spId);
                        if (index >= 0 && index < data.size())
                            refreshItem(index);
                    }
                }
            }
        };
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    public int getCount() {
        if (dataSource == null)
            return 0;
        return dataSource.getDayRecords() != null ? dataSource.getDayRecords().size() : 0;
    }

    @Override
    public Object getItem(int pos) {
        // Missing records or out-of-range positions give null, which bind ignores.
        HashList<Integer, OptionGroupData> data = dataSource.getDayRecords();
        if (data == null || pos < 0 || pos >= data.size())
            return null;
        return dataSource.getDayRecords().getAt(pos);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View v;
        UserRecordHolder holder;
        if (convertView == null) {
            v = inflater.inflate(R.layout.sign_user_item, null);
            holder = new UserRecordHolder(v);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (UserRecordHolder) v.getTag();
        }
        OptionGroupData data = (OptionGroupData) getItem(pos);

        holder.bind(data);

        return v;
    }

    public void sendRefresh(int dayId) {
        // The key travels in obj as an Integer, with what, arg1 and arg2 all 0; before init the
        // handler is null and the message is dropped.
        Message msg = Message.obtain(null, 0, 0, 0, dayId);
        if (handler != null)
            handler.sendMessage(msg);
    }

    private void refreshItem(int position) {

        if (listView == null) return;
        // Only visible rows have child views, counted from the first visible one: first = 10 and
        // position 12 give child 2, and an off-screen row gives null.
        int first = listView.getFirstVisiblePosition();
        int vIndex = position - first;
        View targetView = listView.getChildAt(vIndex);
        if (targetView == null) return;

        OptionGroupData data = (OptionGroupData) getItem(position);
        UserRecordHolder holder = (UserRecordHolder)targetView.getTag();
        if (data != null && holder != null)
            holder.bind(data);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    public class UserRecordHolder implements View.OnClickListener {
        TextView nameText;
        TextView timeText;
        TextView remarkText;
        TextView addressText;
        RelativeLayout remarkLayout;
        LinearLayout imagesLayout;
        ImageView avatar;
        ImageView image1;
        ImageView image2;
        ImageView image3;
        ImageView image4;
        /**
         * Holds the getType() value of the bound data, used as the user key when an image is
         * tapped.
         */
        private int position = 0;

        UserRecordHolder(View v) {
            nameText = (TextView) v.findViewById(R.id.tv_name);
            avatar = (ImageView) v.findViewById(R.id.iv_head);
            timeText = (TextView) v.findViewById(R.id.tv_time);
            remarkText = (TextView) v.findViewById(R.id.tv_remark);
            addressText = (TextView) v.findViewById(R.id.tv_address);
            remarkLayout = (RelativeLayout) v.findViewById(R.id.rl_remark);
            imagesLayout = (LinearLayout) v.findViewById(R.id.ll_images);
            image1 = (ImageView) v.findViewById(R.id.iv_1);
            image2 = (ImageView) v.findViewById(R.id.iv_2);
            image3 = (ImageView) v.findViewById(R.id.iv_3);
            image4 = (ImageView) v.findViewById(R.id.iv_4);

            // All four slots start hidden; bind shows the ones it fills.
            image1.setVisibility(View.INVISIBLE);
            image2.setVisibility(View.INVISIBLE);
            image3.setVisibility(View.INVISIBLE);
            image4.setVisibility(View.INVISIBLE);

            // The image row is a quarter of the display width less 48 pixels, so on a 1080-pixel
            // display it is (1080 - 48) / 4 = 258 pixels high.
            int width = 0;
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null)
                width = wm.getDefaultDisplay().getWidth();
            width = width - 48;
            int imageWidth = width / 4;

            ViewGroup.LayoutParams params = imagesLayout.getLayoutParams();
            params.height = imageWidth;
            imagesLayout.setLayoutParams(params);

            image1.setOnClickListener(this);
            image2.setOnClickListener(this);
            image3.setOnClickListener(this);
            image4.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The user is found by the key stored at bind time, so a tap on a recycled row maps to
            // the record it currently shows.
            OptionGroupData data = dataSource.getUser(position);
            if (data == null) return;
            String[] files = data.getNames();
            if (files == null) return;

            // Only the first four files have image views; the index of the tapped view becomes the
            // preview's start position, with the whole file array passed along.
            int count = files.length > 4 ? 4 : files.length;
            for (int i = 0; i < count; i++)
                if (v == imageAt(i)) {
                    ActivitySwitcher.switchToChatPhotoPreviewArray(activity, i, files, 4);
                    break;
                }
        }

        void bind(OptionGroupData data) {
            if (data == null) return;

            MonthViewData context = data.getContext();
            context.loadImage(activity, avatar);
            nameText.setText(context.getDayName(dataSource.getSpId()));

            boolean hasContent = data.isSelectable();
            // isSelectable tells whether this user has a record to show.
            position = data.getType();
            if (hasContent) {
                int time = data.getCount();
                timeText.setText(TimeUtil.formatSeconds(time, "HH:mm"));

                if (!"".equals(data.getTitle())) {
                    remarkText.setText(data.getTitle());
                    remarkLayout.setVisibility(View.VISIBLE);
                } else
                    remarkLayout.setVisibility(View.GONE);

                addressText.setText(data.getSubtitle());

                String[] imageUrls = data.getNames();
                String[] thumbNames = data.getIds();
                boolean hasImage = imageUrls != null && imageUrls.length > 0;
                imagesLayout.setVisibility(hasImage ? View.VISIBLE : View.GONE);
                if (hasImage) {
                    // At most four images appear: six URLs fill all four slots, two fill slots 1
                    // and 2 and leave 3 and 4 INVISIBLE, which keeps their space in the row.
                    int count = imageUrls.length > 4 ? 4 : imageUrls.length;
                    for (int i = 0; i < 4; i++) {
                        ImageView view = imageAt(i);
                        if (i < count) {
                            view.setVisibility(View.VISIBLE);

                            // Uses the thumbnail at the same index and falls back to the full
                            // image URL when it is empty.
                            String imgDL = thumbNames[i];
                            if (TextUtils.isEmpty(imgDL))
                                imgDL = imageUrls[i];
                            MainApp.getInstance().getImageEngine().loadUriHead(activity, view, Uri.parse(imgDL));

                        } else view.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                // Rows without content are blanked because a recycled view may still show another
                // user's record.
                timeText.setText("");
                remarkLayout.setVisibility(View.GONE);
                addressText.setText("");
                imagesLayout.setVisibility(View.GONE);
            }

            // close() records that the request was sent, so binding this row again does not queue
            // another; the request uses the same getType() key as position.
            if (!data.isSelectable() && !data.isClosed()) {
                data.close();
                activity.addTask(ItemListRequest.createById(data.getType()));
            }
        }

        /**
         * Maps slots 0 to 3 to their views; callers only pass indexes below four.
         */
        private ImageView imageAt(int pos) {
            switch (pos) {
                case 0:
                    return image1;
                case 1:
                    return image2;
                case 2:
                    return image3;
                case 3:
                    return image4;
                default:
                    break;
            }
            return image1;
        }
    }

}
