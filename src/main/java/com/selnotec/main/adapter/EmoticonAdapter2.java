/*
 * Shows a fixed list of three emoticon sets in a RecyclerView: a face set, an emoji set with an
 * on/off switch, and a favourites set. onCreateViewHolder and onBindViewHolder only delegate to
 * createEmoticonHolder and bindEmoticon, and the holder fills its row by position on each bind.
 * The switch state is the adapter field switchChecked. It is seeded by the constructor, flipped by
 * clicks on row 1, and each new value is reported to the optional listener.
 */
package com.selnotec.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.widget.emoticon.BitmapCache;

public class EmoticonAdapter2 extends RecyclerView.Adapter {


  public interface OnEmoticonSwitchListener {
    void onSwitchChanged(View switch_button, boolean checked, int position);
  }

  private Context context;
  private OnEmoticonSwitchListener switchListener;
  /**
   * Shared by every bind of row 1: it sets the icon drawn there, and the click handler toggles it
   * in place.
   */
  private boolean switchChecked;

  public void setSwitchListener(OnEmoticonSwitchListener switchListener) {
    this.switchListener = switchListener;
  }

  public EmoticonAdapter2(BaseActivity context, boolean switchChecked) {
    this.context = context;
    this.switchChecked = switchChecked;
  }

  public EmoticonViewHolder createEmoticonHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(this.context).inflate(R.layout.item_emoticon_list, parent, false);
    return new EmoticonViewHolder(view);
  }

  public void bindEmoticon(EmoticonViewHolder holder, int position) {
    holder.setup(position);
  }


  @Override
  public int getItemCount() {
    // The count is fixed at 3, matching the three cases handled in setup.
    return 3;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindEmoticon((EmoticonViewHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createEmoticonHolder(parent, viewType);
  }

  class EmoticonViewHolder extends RecyclerView.ViewHolder {

    EmoticonViewHolder(View view) {
      super(view);
    }

    /**
     * Views are looked up on every bind. Each case loads its preview bitmap through BitmapCache
     * from a fixed asset path, sets a name from a string resource, and decides whether the switch
     * is visible.
     */
    void setup(final int position) {
      ImageView iv_emoticon_show = (ImageView) itemView.findViewById(R.id.iv_emoticon);
      TextView tv_emoticon_name = (TextView) itemView.findViewById(R.id.tv_emoticon_name);
      final ImageView switch_emoticon = (ImageView) itemView.findViewById(R.id.switch_emoticon);
      switch (position) {
        case 0:
          iv_emoticon_show.setImageBitmap(BitmapCache.getInstance().loadBitmap(context, "png_face/#01.png"));
          tv_emoticon_name.setText(context.getString(R.string.baozi));
          // Rows 0 and 2 hide the switch explicitly because holders are recycled, and a view last
          // used for row 1 would otherwise keep showing it.
          switch_emoticon.setVisibility(View.GONE);
          break;
        case 1:
          //emoji
          iv_emoticon_show.setImageBitmap(BitmapCache.getInstance().loadBitmap(context, "png_new_emoji/1f60a.png"));
          tv_emoticon_name.setText(context.getString(R.string.emoji));
          switch_emoticon.setVisibility(View.VISIBLE);
          switch_emoticon.setImageResource(switchChecked ? R.drawable.check : R.drawable.uncheck);
          // A new listener replaces the old one on each bind of row 1. A click flips the adapter
          // field, redraws the icon directly without notifying the adapter, and then reports the
          // new state with position 1.
          switch_emoticon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              switchChecked = !switchChecked;
              switch_emoticon.setImageResource(switchChecked ? R.drawable.check : R.drawable.uncheck);
              if (switchListener != null) {
                switchListener.onSwitchChanged(v, switchChecked, position);
              }
            }
          });
          break;
        case 2:
          iv_emoticon_show.setImageBitmap(BitmapCache.getInstance().loadBitmap(context, "png_new_emoji/emoji_fav.png"));
          tv_emoticon_name.setText(context.getString(R.string.my_face_expression));
          switch_emoticon.setVisibility(View.GONE);
          break;
      }
    }
  }

}
