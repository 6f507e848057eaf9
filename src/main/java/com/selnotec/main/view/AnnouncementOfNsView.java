/*
 * Shows an announcement's title and scrollable content with one acknowledge button whose click is
 * forwarded to an optional listener. show attaches the activity and stores the data before calling
 * inflateView; the listener can be set afterwards because it is read only when the button is
 * clicked.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.viewData.AnnouncementDataOfNs;

/**
 * The layout resource comes from this annotation rather than from a setLayoutRes call.
 */
@ViewLayoutId(R.layout.dialog_announcement_of_ns)
public class AnnouncementOfNsView extends BaseView
{
    private AnnouncementDataOfNs announcementData;
    private OnIKnowListener knowListener;

    public static AnnouncementOfNsView show(BaseActivity activity, AnnouncementDataOfNs data)
    {
        AnnouncementOfNsView view = new AnnouncementOfNsView();
        view.attachActivity(activity);
        view.announcementData = data;
        view.inflateView();
        return view;
    }

    public void setKnowListener(OnIKnowListener listener)
    {
        knowListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        TextView tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        TextView tvContent = (TextView) rootView.findViewById(R.id.tvContent);
        Button btnIKnow = (Button) rootView.findViewById(R.id.btnIKnow);
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        // With no data the title and content keep whatever the layout defines.
        if(announcementData != null){
            tvTitle.setText(announcementData.getTitle());
            tvContent.setText(announcementData.getContent());
        }

        btnIKnow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The button does nothing beyond calling the listener; with none set, a click has
                // no effect.
                if(knowListener != null){
                    knowListener.onKnow();
                }
            }
        });

        return rootView;
    }



    public interface OnIKnowListener
    {
        void onKnow();
    }
}
