/*
 * Lists the entries of the user's setting map in a RecyclerView, one item_enterprise row per
 * entry, each with an operate button whose taps report that entry's day number to a listener. The
 * map is read once, at construction; if the app has no user view data at that moment, the list
 * stays empty. Entries that are not selected yet show placeholders and queue an EnterpriseProcess
 * task for their day.
 */
package com.selnotec.main.adapter.enterprise;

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
import com.selnotec.main.misc.HashList;
import com.selnotec.main.processPM.EnterpriseProcess;
import com.selnotec.main.viewData.DayViewData;

public class EnterpriseAdapter extends ItemClickRecyclerAdapter
{
  /**
   * Null when no user view data existed at construction; getItemCount then returns 0.
   */
  private HashList<Integer,DayViewData> data;
  private BaseActivity activity;
  /**
   * May stay null; button taps then do nothing.
   */
  private OnItemClickListener listener;

  public EnterpriseAdapter( BaseActivity activity )
  {
    this.activity = activity;
    if(this.activity.getMainApp().getUserViewData() != null)
      data = this.activity.getMainApp().getUserViewData().getSettingMap();
  }

  /**
   * Sets the listener for the operate button of an item
   */
  public void setListener( OnItemClickListener listener )
  {
    this.listener = listener;
  }

  @Override public void onBindViewHolder( RecyclerView.ViewHolder holder, int position )
  {
    super.onBindViewHolder( holder, position );
    ( (EnterpriseViewHolder) holder ).bindData( position );
  }

  @Override public View inflateItemView( ViewGroup parent, int viewType )
  {
    return LayoutInflater.from( activity ).inflate( R.layout.item_enterprise, parent, false );
  }

  @Override public RecyclerView.ViewHolder createViewHolder( View contentView, int viewType )
  {
    return new EnterpriseViewHolder( contentView );
  }

  @Override public int getItemCount()
  {
    return null != data ? data.size() : 0;
  }

  class EnterpriseViewHolder extends RecyclerView.ViewHolder
  {
    private TextView groupNameView, groupIdView;
    private Button operateButton;
    private ImageView headImageView;
    private View lineView;

    EnterpriseViewHolder( View convertView )
    {
      super( convertView );

      groupNameView = (TextView) convertView.findViewById( R.id.tv_group_name );
      groupIdView = (TextView) convertView.findViewById( R.id.tv_group_id );
      operateButton = (Button) convertView.findViewById( R.id.btn_operate );
      headImageView = (ImageView) convertView.findViewById( R.id.iv_group_head );

      // Every row shows the operate button with the same re-apply text, set once per holder rather
      // than on each bind.
      operateButton.setVisibility( View.VISIBLE );
      operateButton.setText( activity.getStringRes( R.string.again_apply ) );

      lineView = convertView.findViewById( R.id.v_line );
    }

    void bindData( final int position )
    {
      // position indexes the map in its own order through getAt.
      final DayViewData dayInfo = data.getAt( position );

      // An entry that is not selected only queues a task for its day number. Its text, image and
      // click handler are cleared on this bind.
      if( !dayInfo.isSelected() )
      {
        groupNameView.setText( "" );
        groupIdView.setText( "" );
        headImageView.setImageResource( R.drawable.ic_default_enterprise );
        // Drops any click handler left from an earlier bind of this recycled row, so a tap on a
        // placeholder reports nothing.
        operateButton.setOnClickListener( null );
        EnterpriseProcess process = EnterpriseProcess.ofSubCmd( 7 );
        process.setRegion( dayInfo.getDayNumber() );
        // Nothing here records that the task was queued, so each bind of an unselected entry
        // queues it again.
        activity.addTask( process );
      }
      else
      {
        groupNameView.setText( dayInfo.getDetailTitle() );
        groupIdView
          .setText( String.format( activity.getStringRes( R.string.enterprise_admin_account ), dayInfo.getDetail().getSubtitle() ) );

        // An empty note means the default image is shown; otherwise the note is parsed as a Uri
        // and loaded as the head image.
        if( TextUtils.isEmpty( dayInfo.getDetail().getNote() ) )
          headImageView.setImageResource( R.drawable.ic_default_enterprise );
        else
          MainApp.getInstance().getImageEngine().loadUriHead( activity, headImageView,
            Uri.parse( dayInfo.getDetail().getNote() ) );

        // The handler captures this bind's entry, so a recycled row reports the day number of the
        // entry it shows now.
        operateButton.setOnClickListener( new View.OnClickListener()
        {
          @Override public void onClick( View view )
          {
            if( listener != null )
              listener.onItemClick( dayInfo.getDayNumber() );
          }
        } );
      }

      // The divider is hidden only on the last row: with 5 entries, only position 4 has none.
      lineView.setVisibility( position == data.size() - 1 ? View.GONE : View.VISIBLE );
    }
  }
}
