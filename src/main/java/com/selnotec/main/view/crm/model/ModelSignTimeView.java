/*
 * Shows the sign time field as the current time cut down to the minute. In editable mode the text
 * is set when the view is created and again when command 50001 arrives with sub-command 2. In
 * read-only mode only setData fills the text. getValue does not read the shown text; it takes the
 * current time afresh at each call.
 */
package com.selnotec.main.view.crm.model;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.crm.createOrEdit.CRMModelFiled;
import com.selnotec.main.processPM.ActivityProcessMessage;
import com.selnotec.main.widget.CommonViewRL;

@ViewLayoutId(R.layout.crm_model_sign_time_view)
@SuppressLint("ValidFragment")
public class ModelSignTimeView extends ModelBaseView{
    private CommonViewRL signTimeView;
    @Override
    public Object getValue(){return getTime();}
    @SuppressLint("ValidFragment")
    public ModelSignTimeView(boolean editable, CRMModelFiled field) {
        super(editable, field);
    }

    public static ModelSignTimeView create(BaseActivity activity, boolean editable, CRMModelFiled field) {
        ModelSignTimeView textView = new ModelSignTimeView(editable, field);
        textView.attachActivity(activity);
        textView.inflateView();
        return textView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // signTimeView is null until this line, so refreshTime can only write the text from here
        // on.
        signTimeView = (CommonViewRL) rootView.findViewById(R.id.crSignTime);
        signTimeView.setTitleText(modelField.getID());
        refreshTime();
        return rootView;
    }


    @Override
    protected void registerCallbacks() {
        registerHandler(50001, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ActivityProcessMessage apm=ActivityProcessMessage.fromBundle(msg.getData());
                // Other sub-commands of the same command are ignored.
                if(apm.getSubCMD()==2)
                    refreshTime();
            }
        });
    }
    private void refreshTime(){
        if(editable) {
            // Uses the same TimeUtil calls as getTime, so the shown text and the returned value
            // are worked out the same way but at different moments.
            int time=TimeUtil.truncateToMinute(TimeUtil.getElapsedSeconds());
            if(signTimeView!=null)
                signTimeView.setRightContentText(TimeUtil.formatSeconds(time,"yyyy-MM-dd HH:mm"));
        }
    }
    /**
     * Worked out on each call, so the submitted value is the time of the call, not the time shown
     * or a value passed to setData.
     */
    public Integer getTime(){
        return TimeUtil.truncateToMinute(TimeUtil.getElapsedSeconds());
    }
    @Override
    public void setData(Object data) {
        // Unboxes the argument, so null throws NullPointerException and a non-Integer throws
        // ClassCastException; unlike refreshTime, it writes the text in read-only mode too.
        int time=(int) data;
        if(signTimeView!=null)
            signTimeView.setRightContentText(TimeUtil.formatSeconds(time,"yyyy-MM-dd HH:mm"));
    }
    @Override
    protected void bindClick() {

    }
}
