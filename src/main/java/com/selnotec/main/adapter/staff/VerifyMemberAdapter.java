/*
 * Lists verification replies from the app's VerifyMemberManager. Each row has an avatar, name,
 * reply text and action buttons whose label and enabled state follow the reply's status. The type
 * given at construction changes two things: type 1 prefixes the reply text with who replied, and
 * type 0 shows the negative button for pending replies. Taps on either button go to the
 * OperationClickListener with the reply and a status byte, 1 from the action button and 0 from the
 * negative one.
 */
package com.selnotec.main.adapter.staff;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objmgr.list.VerifyMemberManager;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.viewData.VerifyReplyData;

public class VerifyMemberAdapter extends BaseAdapter {

    public interface OperationClickListener {
        public void onOperationClick(VerifyReplyData reply, byte status);
    }

    private BaseActivity activity;
    private VerifyMemberManager memberList;
    private OperationClickListener listener;
    private int type = 0;

    public VerifyMemberAdapter(BaseActivity activity, OperationClickListener listener, int type) {
        this.activity = activity;
        this.listener = listener;
        this.type = type;
        // The manager is fetched once, at construction, and every later count and lookup goes
        // through that same object.
        memberList = activity.getMainApp().getVerifyMemberManager();
    }

    @Override
    public int getCount() {
        return memberList.getMembers().size();
    }

    @Override
    public Object getItem(int arg0) {
        return memberList.getMembers().getAt(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int arg0, View convertView, ViewGroup parent) {

        VerifyMemberViewHolder holder;
        if (convertView != null) {
            holder = (VerifyMemberViewHolder) convertView.getTag();
        } else {
            convertView = activity.getLayoutInflater().inflate(R.layout.verify_member_item, null);
            holder = new VerifyMemberViewHolder(convertView);
            convertView.setTag(holder);
        }

        // Items are cast to VerifyReplyData, so the manager's list must hold only that type.
        VerifyReplyData reply = (VerifyReplyData) getItem(arg0);
        holder.bind(reply);
        return convertView;
    }

    class VerifyMemberViewHolder {
        private TextView nameView;
        private TextView infoView;
        private TextView actionButton;
        private TextView negativeButton;
        private ImageView avatarView;
        /**
         * Captured when the holder is built, before any binding, so the red text set for one
         * status can be undone when the view is reused.
         */
        private ColorStateList actionDefaultColors;

        VerifyMemberViewHolder(View v) {
            nameView = (TextView) v.findViewById(R.id.name);
            infoView = (TextView) v.findViewById(R.id.verify_info);
            actionButton = (TextView) v.findViewById(R.id.btn_operation);
            actionDefaultColors = actionButton.getTextColors();
            negativeButton = (TextView) v.findViewById(R.id.btn_operation_negative);
            avatarView = (ImageView) v.findViewById(R.id.iv_head);
        }

        void bind(final VerifyReplyData reply) {
            // With a null reply the row keeps whatever the previous binding left in it.
            if (reply == null) {
                return;
            }

            nameView.setText(reply.getLabel());

            String replyText = reply.getReplyText();

            if(type == 1) {
                UserViewData user = activity.getMainApp().getUserViewData();
                // For type 1, if the reply's flag equals the current user's index, the text reads
                // as the "my" string, a full-width colon and the reply; otherwise it reads as the
                // reply's label, the colon and the reply. An empty reply is first replaced by the
                // no_have string.
                String findStr = user != null && reply.getReplyFlag() == user.getIndex() ? activity.getStringRes(R.string.my) + "：" : reply.getLabel() + "：";
                if (TextUtils.isEmpty(replyText)) {
                    replyText = activity.getStringRes(R.string.no_have);
                }
                replyText = findStr + replyText;
            }

            infoView.setText(replyText);

            // Reset on every bind, so only a status-2 reply in type 0 shows it.
            negativeButton.setVisibility(View.GONE);
            // Only status 2 enables the action button. A disabled view does not deliver clicks, so
            // the listener below fires only for pending replies. Statuses outside 0–5 keep the
            // button's text and enabled state from the previous binding.
            actionButton.setTextColor(actionDefaultColors);
            switch (reply.getStatus()) {
                case 0:
                    actionButton.setEnabled(false);
                    actionButton.setText(activity.getStringRes(R.string.already_add));
                    break;
                case 1:
                    actionButton.setEnabled(false);
                    // The red text appears only when a current user exists and the reply's number
                    // matches that user's index; otherwise the plain refused text shows.
                    if(activity.getMainApp().getUserViewData() != null && reply.getReplyNumber() == activity.getMainApp().getUserViewData().getIndex()) {
                        actionButton.setText(activity.getStringRes(R.string.refused_by_other));
                        actionButton.setTextColor(Color.RED);
                    }else{
                        actionButton.setText(activity.getStringRes(R.string.refused));
                    }
                    break;
                case 2:
                    actionButton.setText(activity.getStringRes(R.string.accept));
                    actionButton.setEnabled(true);
                    if(type == 0) {
                        negativeButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    actionButton.setEnabled(false);
                    actionButton.setText(activity.getStringRes(R.string.invalid));
                    break;
                case 4:
                    actionButton.setEnabled(false);
                    actionButton.setText(activity.getStringRes(R.string.refused));
                    break;
                case 5:
                    actionButton.setEnabled(false);
                    actionButton.setText(activity.getStringRes(R.string.wait_confirm));
                    break;
            }

            //调用图片加载方法
            reply.loadImage(activity, avatarView);

            // Both listeners are replaced on each bind, so they report the reply now shown in this
            // row.
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onOperationClick(reply, (byte) 1);
                }
            });

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onOperationClick(reply, (byte) 0);
                }
            });
        }
    }

}
