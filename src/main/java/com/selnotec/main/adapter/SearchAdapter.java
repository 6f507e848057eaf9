/*
 * An expandable adapter of contact sections, where each section is a group row and its entries are
 * child rows. Group rows show the section title and an up or down arrow, and sections of type 0
 * have their row hidden. Child rows show an avatar and a name. When saved search info in
 * PhoneNumberPrefs matches the child's index, they can also show an ID line and a phone line. A
 * child that is not yet loaded queues an ObjectInfoMessage on its first bind.
 */
package com.selnotec.main.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.expandable.BaseChildViewHolder;
import com.selnotec.main.adapter.expandable.BaseExpandableAdapter;
import com.selnotec.main.adapter.expandable.BaseGroupViewHolder;
import com.selnotec.main.adapter.tree.TreeParent;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.environment.PhoneNumberPrefs;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.SearchInfo;
import com.selnotec.main.objmgr.list.ContactListManager2.ContactSection;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.BaseViewData;

import java.util.ArrayList;

public class SearchAdapter extends BaseExpandableAdapter
{
    public class SearchUserHolder extends BaseChildViewHolder
    {
        ImageView avatar;
        TextView nameText, userIdText;
        TextView phoneText;
        /**
         * Stored so rows can return to the layout's scale type after the -100 row switched the
         * avatar to CENTER.
         */
        ImageView.ScaleType defaultScaleType;

        SearchUserHolder(@NonNull View itemView)
        {
            super(itemView);
            avatar = (ImageView)itemView.findViewById(R.id.head);
            nameText = (TextView)itemView.findViewById(R.id.name);
            userIdText = (TextView)itemView.findViewById(R.id.userId);
            phoneText = (TextView)itemView.findViewById(R.id.phoneNumber);
            defaultScaleType = avatar.getScaleType();
        }

        @SuppressLint("SetTextI18n")
        void bind(BaseViewData data)
        {
            PhoneNumberPrefs prefs = PhoneNumberPrefs.getInstance(MainApp.getInstance().
                            getApplicationContext());
            boolean isSeePhone = prefs.isSeePhone();
            // Index -100 marks a special row that shows a centred search icon instead of a user
            // avatar.
            if (data.getIndex() == -100)
            {
                avatar.setScaleType(ImageView.ScaleType.CENTER);
                avatar.setImageResource(R.drawable.search_icon);
            }
            else
            {
                avatar.setScaleType(defaultScaleType);
                data.loadImage(activity, avatar);
            }

            String name = data.getLabel();
            nameText.setText(name);
            // Hidden by default, so a recycled row never keeps the previous user's ID or phone.
            userIdText.setVisibility(View.GONE);
            phoneText.setVisibility(View.GONE);
            // The saved list is JSON, and Gson parses it again on each bind. A null string or a
            // null parse result leaves both lines hidden.
            String list = prefs.getSearchUserInfo();
            if (list != null)
            {
                ArrayList<SearchInfo> array = new Gson().fromJson(list,
                        new TypeToken<ArrayList<SearchInfo>>()
                        {
                        }.getType());
                if (array != null)
                {
                    // The loop ends at the first entry whose user id equals the row's index.
                    // Entries that do not match only keep the lines hidden.
                    for (SearchInfo info : array)
                    {
                        //匹配数据
                        if (data.getIndex() == info.getUserId())
                        {
                            // Both lines show only when all of these hold: the prefs allow seeing
                            // phones, the user shares a company with the session user (inCompany
                            // is 1), the type is 0, and the row is not the -100 row.
                            if (isSeePhone && info.getInCompany() == 1 && data.getType() == 0
                                    && data.getIndex() != -100)
                            {
                                userIdText.setText("星河ID：" + info.getDigitId());
                                phoneText.setText("绑定手机号：" + info.getPhone());

                                userIdText.setVisibility(View.VISIBLE);
                                phoneText.setVisibility(View.VISIBLE);
                                break;
                            }
                            else
                            {
                                userIdText.setVisibility(View.GONE);
                                phoneText.setVisibility(View.GONE);
                                break;
                            }
                        }
                        else
                        {
                            //不匹配的
                            userIdText.setVisibility(View.GONE);
                            phoneText.setVisibility(View.GONE);
                        }
                    }
                }
            }
            // markDirty comes before queuing so the request is sent once. Selected rows are not
            // requested.
            if (!data.isSelected() && !data.isDirty())
            {
                data.markDirty();
                activity.addTask(ObjectInfoMessage.createWithText(0, data.getKey()));
            }
        }
    }

    public class SearchSpecialHolder extends BaseGroupViewHolder
    {
        RelativeLayout rootLayout;
        TextView nameText;
        ImageView arrowIcon;

        SearchSpecialHolder(@NonNull View itemView)
        {
            super(itemView);
            rootLayout = (RelativeLayout)itemView.findViewById(R.id.rl_root);
            nameText = (TextView)itemView.findViewById(R.id.tv_name);
            arrowIcon = (ImageView)itemView.findViewById(R.id.iv_arrow);
        }

        /**
         * The arrow is updated before the base class records the state, and it points up while the
         * section is expanded.
         */
        @Override
        public void setExpanded(boolean expand)
        {
            if (expand)
            {
                arrowIcon.setImageResource(R.drawable.icon_up);
            }
            else
            {
                arrowIcon.setImageResource(R.drawable.icon_down);
            }
            super.setExpanded(expand);
        }

        /**
         * Type-0 sections hide their root layout, so the header takes no visible space.
         */
        void bind(ContactSection section)
        {
            nameText.setText(section.getTitle());
            rootLayout.setVisibility(section.getType() == 0 ? View.GONE :
                    View.VISIBLE);
        }
    }

    /**
     * The same list handed to the base class. Group positions index into it in bindGroupViewHolder
     * and bindChildViewHolder.
     */
    private HashList<Integer, ContactSection> data;
    private BaseActivity activity;
    private LayoutInflater inflater;

    public SearchAdapter(BaseActivity activity, @NonNull HashList<Integer, ContactSection> data)
    {
        super(data);
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        this.data = data;
    }

    @Override
    @SuppressLint("InflateParams")
    @NonNull
    public BaseGroupViewHolder createGroupViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Inflated with a null root, as the lint suppression allows.
        return new SearchSpecialHolder(inflater.inflate(R.layout.search_new_sp_item, null));
    }

    @Override
    public View createChildView(ViewGroup parent, int viewType)
    {
        return inflater.inflate(R.layout.search_new_item, parent, false);
    }

    @Override
    public BaseChildViewHolder createChildViewHolder(View itemView, int viewType)
    {
        return new SearchUserHolder(itemView);
    }

    @Override
    public void bindGroupViewHolder(@NonNull BaseGroupViewHolder holder, int groupPosition,
                     @NonNull TreeParent g)
    {
        ((SearchSpecialHolder)holder).bind(data.getAt(groupPosition));
    }

    @Override
    public void bindChildViewHolder(@NonNull BaseChildViewHolder holder, int groupPosition,
                     int childPosition, @NonNull Object c)
    {
        // The base binding runs first, then the child is looked up through its section's getChild.
        super.bindChildViewHolder(holder, groupPosition, childPosition, c);
        ((SearchUserHolder)holder).bind(data.getAt(groupPosition).getChild(childPosition));
    }
}
