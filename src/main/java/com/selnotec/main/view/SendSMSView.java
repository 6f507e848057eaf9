/*
 * Screen for sending an SMS invitation. Receivers are held in a HashList keyed by contact id and
 * shown as tags in a TagFlowLayout, and each tag has a delete control. addInvitees adds contacts
 * and prefills the message from a format string. Sending checks that the message and the receivers
 * are not empty, builds an SMS intent for all receivers, posts event 4 with the contact ids when
 * every receiver has a remark, then starts the SMS app. receivers and msgEdit are created in
 * onCreateView, so addInvitees must come after it.
 */
package com.selnotec.main.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.bus.EventBus;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.PhoneHelper;
import com.selnotec.main.objects.Contact;
import com.selnotec.main.utils.EditTextUtils;
import com.selnotec.main.widget.label.FlowLayout;
import com.selnotec.main.widget.label.TagAdapter;
import com.selnotec.main.widget.label.TagFlowLayout;

import java.util.ArrayList;

/**
 * 发送短信视图
 */
@ViewLayoutId(R.layout.send_sms_layout)
public class SendSMSView extends BaseView implements View.OnClickListener {
    private EditText msgEdit;
    private TagFlowLayout receiverLayout;

    /**
     * Keyed by contact id; each delete tag carries that id as its view tag to find the entry to
     * remove.
     */
    private HashList<Integer, Contact> receivers;
    private TagAdapter<Contact> receiverAdapter;

    /**
     * 创建视图.
     */
    public static SendSMSView create(final BaseActivity activity) {
        final SendSMSView view = new SendSMSView();
        view.attachActivity(activity);

        return view;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        msgEdit = (EditText) rootView.findViewById(R.id.editMsg);
        EditTextUtils.setupInput(msgEdit);
        final ImageView sendIcon = (ImageView) rootView.findViewById(R.id.sendIv);

        receiverLayout = (TagFlowLayout) rootView.findViewById(R.id.smsReceiveTFL);

        receivers = new HashList<Integer, Contact>();
        // 创建适配器
        receiverAdapter = new TagAdapter<Contact>(receivers) {
            @Override
            public View getView(final FlowLayout parent, final int position, final Integer integer, final Contact contact) {
                // Inflated against receiverLayout for its layout params, but not attached; the
                // TagFlowLayout adds the returned view.
                final LinearLayout view = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.send_sms_flag_adapter, receiverLayout, false);
                ((TextView) view.findViewById(R.id.nameTv)).setText(TextUtils.isEmpty(contact.getRemark()) ? contact.getName() : contact.getRemark());

                final TextView deleteTv = ((TextView) view.findViewById(R.id.deleteTv));
                deleteTv.setTag(contact.getId());
                deleteTv.setOnClickListener(SendSMSView.this);

                return view;
            }
        };
        receiverLayout.setAdapter(receiverAdapter);

        sendIcon.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(final View v) {
        final int vId = v.getId();
        switch (vId) {
            case R.id.deleteTv:
                // The tag is the boxed contact id set in getView; it is boxed again for the
                // HashList key lookup.
                final int deleteCid = (Integer) v.getTag();
                receivers.remove(Integer.valueOf(deleteCid));

                receiverLayout.removeView(v);
                if (receiverAdapter != null) {
                    // notifyDataChanged redraws the tags from receivers, which no longer holds the
                    // removed contact.
                    receiverAdapter.notifyDataChanged();
                }

                break;
            case R.id.sendIv:
                final String msg = msgEdit.getText().toString();
                if (TextUtils.isEmpty(msg)) {
                    activity.showMessageRes(R.string.sms_content_can_not_null);

                    break;
                }

                if (receivers.size() == 0) {
                    activity.showMessageRes(R.string.sms_receive_can_not_null);

                    break;
                }

                // phones and contactIds are parallel arrays, both indexed by receiver position.
                final String[] phones = new String[receivers.size()];
                final int[] contactIds = new int[receivers.size()];

                boolean allHasContact = true;

                for (int i = 0; i < receivers.size(); i++) {
                    final Contact receiveContact = receivers.getAt(i);
                    // The value passed to the SMS intent as a phone is the contact's getName().
                    phones[i] = receiveContact.getName();

                    // The flag turns false at the first receiver with an empty remark. Example:
                    // with three receivers where the second has no remark, the flag is false and
                    // no event is posted.
                    if (TextUtils.isEmpty(receiveContact.getRemark()) && allHasContact) {
                        allHasContact = false;
                    }

                    contactIds[i] = receiveContact.getId();
                }

                // The event is posted and the message shown before startActivity, so both happen
                // even when no SMS app handles the intent and ActivityNotFoundException is caught.
                try {
                    final Intent intent = PhoneHelper.buildSmsIntent(phones, msg);

                    if (allHasContact) {
                        EventBus.getInstance().post(4, new Object[]{contactIds});
                    }

                    activity.showMessageRes(R.string.already_send_activate_msg);
                    activity.startActivity(intent);
                } catch (final ActivityNotFoundException e) {
                    AppLogger.logDebug("no sms UI");
                }

                break;
            default:
                break;
        }
    }

    /**
     * 添加受邀人
     *
     * @param inviteeViewDataList 受邀人列表
     */
    public void addInvitees(final ArrayList<Contact> inviteeViewDataList, final String companyName, final String inviter) {
        // Missing company name, missing inviter, or no invitees closes the screen without adding
        // anyone.
        if (TextUtils.isEmpty(companyName) || TextUtils.isEmpty(inviter) || inviteeViewDataList == null || inviteeViewDataList.size() == 0) {
            activity.onBackClicked();
            return;
        }

        for (int i = 0; i < inviteeViewDataList.size(); i++) {
            receivers.putLast(inviteeViewDataList.get(i).getId(), inviteeViewDataList.get(i));
        }

        if (receiverAdapter != null) {
            receiverAdapter.notifyDataChanged();
        }

        // companyName fills the first format argument and inviter the second.
        final String msgContent = String.format(activity.getStringRes(R.string.invite_join_company_hint), companyName, inviter);

        // Replaces any text already in the message box.
        msgEdit.setText(msgContent);
    }
}
