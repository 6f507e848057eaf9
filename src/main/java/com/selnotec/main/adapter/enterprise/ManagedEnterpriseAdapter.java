/*
 * Lists the enterprises held in a ContactListMgr's contact cache, one item_enterprise row per
 * entry, with a manage button shown only when the current user has permission for that entry. A
 * tap on the button reports a statistics count and then passes the entry's day id to the listener.
 * A row fills a missing subtitle from the user's own label or asks the manager to request the
 * contact. It also shows a one-time guide bubble on a permitted button, and a verification status
 * on entries whose count matches the user's index.
 */
package com.selnotec.main.adapter.enterprise;

import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.objmgr.organization.ContactListMgr;
import com.selnotec.main.viewData.DayDetail;
import com.selnotec.main.viewData.DayViewData;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.bubble.BubblePopup;

public class ManagedEnterpriseAdapter extends ItemClickRecyclerAdapter
{
  private ContactListMgr enterpriseList;
  private BaseActivity activity;
  private OnItemClickListener listener;

  public ManagedEnterpriseAdapter( BaseActivity activity, ContactListMgr enterpriseList )
  {
    this.activity = activity;
    this.enterpriseList = enterpriseList;
  }

  /**
   * Sets the listener for the manage button of an item
   */
  public void setListener( OnItemClickListener listener )
  {
    this.listener = listener;
  }

  @Override public void onBindViewHolder( RecyclerView.ViewHolder holder, int position )
  {
    super.onBindViewHolder( holder, position );
    ( (ManagedViewHolder) holder ).bindData( position );
  }

  @Override public View inflateItemView( ViewGroup parent, int viewType )
  {
    return LayoutInflater.from( activity ).inflate( R.layout.item_enterprise, parent, false );
  }

  @Override public RecyclerView.ViewHolder createViewHolder( View contentView, int viewType )
  {
    return new ManagedViewHolder( contentView );
  }

  @Override public int getItemCount()
  {
    // Read from the manager's cache on every call, never stored in the adapter.
    return enterpriseList.getContactCache().size();
  }

  class ManagedViewHolder extends RecyclerView.ViewHolder
  {
    private TextView groupNameView, groupIdView, verifyStatusText;
    private Button operateButton;
    private ImageView headImageView;
    private View lineView, blankView;

    ManagedViewHolder( View convertView )
    {
      super( convertView );

      groupNameView = (TextView) convertView.findViewById( R.id.tv_group_name );
      groupIdView = (TextView) convertView.findViewById( R.id.tv_group_id );
      operateButton = (Button) convertView.findViewById( R.id.btn_operate );
      headImageView = (ImageView) convertView.findViewById( R.id.iv_group_head );

      lineView = convertView.findViewById( R.id.v_line );
      blankView = convertView.findViewById( R.id.blankV );

      verifyStatusText = (TextView) convertView.findViewById( R.id.verifyStatusTv );
    }

    void bindData( final int position )
    {
      UserViewData userViewData = activity.getMainApp().getUserViewData();
      // Without user view data the row keeps what it showed from its last bind.
      if( null == userViewData )
      {
        AppLogger.logError( "dev_log", "MyViewHolder:setViewData:88:userViewData == null!" );
        return;
      }

      final DayDetail detail = enterpriseList.getContactCache().getAt( position ).getDetail();

      operateButton.setText( activity.getStringRes( R.string.manage ) );

      // count first holds the day id for the permission check; further down it is reassigned to
      // the detail's count.
      int count = detail.getDayId();
      boolean permission = userViewData.checkPermission( count, activity, true );
      // The manage button and the blank spacer exclude each other: with permission the button
      // shows and the spacer is hidden, without it the reverse.
      operateButton.setVisibility( permission ? View.VISIBLE : View.GONE );

      if( permission && activity.getMainApp().getGuideBubbleManager().isNeedShowGuide( activity, "guide_manage_member" ) )
      {
        // The guide is marked as shown right away, before the deferred popup runs.
        activity.getMainApp().getGuideBubbleManager().setShownGuideBubble( activity, "guide_manage_member" );
        // Deferred by 50 through the activity; the arrow points at the middle of the button's
        // bottom edge, with a right margin of half the button's width.
        activity.postDelayedOnView( new Runnable()
        {
          @Override
          public void run()
          {
            BubblePopup.createFromResource( activity, R.string.guide_manage_member, operateButton,
              new BubblePopup.ArrowPointProvider()
              {
                @Override
                public void computeArrowPoint( Rect targetRect, Point point )
                {
                  point.x = targetRect.left + targetRect.width() / 2;
                  point.y = targetRect.bottom;
                }
              } ).setArrowDirection( 0 )
              .setArrowMarginRight( operateButton.getWidth() / 2 ).show();
          }
        }, 50 );
      }

      blankView.setVisibility( permission ? View.GONE : View.VISIBLE );

      operateButton.setOnClickListener( new View.OnClickListener()
      {
        @Override public void onClick( View view )
        {
          // Without a listener the tap reports no statistics either.
          if( listener != null )
          {
            //按钮点击报数
            StatisticsHelper.reportCount(10025,0);
            listener.onItemClick( detail.getDayId() );
          }
        }
      } );

      count = detail.getCount();
      groupNameView.setText( detail.getTitle() );

      String id = detail.getSubtitle();

      // An empty subtitle becomes the user's own label when this entry's count equals the user's
      // index; otherwise the manager is asked to request that contact, and the id text stays empty
      // on this bind.
      if( TextUtils.isEmpty( id ) )
      {
        if( count == userViewData.getIndex() )
          id = userViewData.getLabel();
        else
          enterpriseList.requestContact( activity, count );
      }
      AppLogger.logDebug( detail.getNote() );
      groupIdView.setText( id );

      if( TextUtils.isEmpty( detail.getNote() ) )
        headImageView.setImageResource( R.drawable.ic_default_enterprise );
      else
        MainApp.getInstance().getImageEngine().loadUriHead( activity, headImageView, Uri.parse( detail.getNote() ) );

      // The divider is hidden only on the last row.
      lineView.setVisibility( position == enterpriseList.getContactCache().size() - 1 ? View.GONE : View.VISIBLE );

      // The status shows only on the user's own entry when its flag is not 2: flag 0 shows the
      // unverified text in its own colour, and any other flag, such as 1, shows the checking text
      // in gray.
      boolean show = count == userViewData.getIndex() && detail.getFlag() != 2;
      if( show )
      {
        int stringRes = R.string.checking;
        if( detail.getFlag() == 0 )
        {
          stringRes = R.string.un_verify;
          verifyStatusText.setTextColor( activity.getColorRes(R.color.un_verify_color ) );
        }else
        {
          verifyStatusText.setTextColor( activity.getColorRes( R.color.gray_stroke ) );
        }
        verifyStatusText.setText( stringRes );
      }
      // Set on every bind, so a recycled row drops any status left from an earlier entry.
      verifyStatusText.setVisibility( show ? View.VISIBLE : View.GONE );
    }
  }
}
