package com.selnotec.main.widget.crm;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objects.crm.CRMExcellentStaff;
import com.selnotec.main.viewData.BaseViewData;

/**
 * <code>StatisticsItemRankView</code>是统计条目中用来显示排名的子对象，它显示的排名的最大个数由<code>{@link #getMaxSize()}</code>定义
 */
public class StatisticsItemRankView extends StatisticsItemView {
  /**
   * The two arrays are parallel: entry i of each belongs to the row at rank index i, so both need
   * the same length.
   */
  private static final int[] rankContainerIds = new int[] {R.id.rlFirstPerson,R.id.rlSecondPerson,R.id.rlThirdPerson};
  private static final int[] medalDrawables = new int[]{R.drawable.medal_gold,R.drawable.medal_silver,R.drawable.medal_bronze};

  private RankItemHolder[] rankItems;

  public StatisticsItemRankView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }//end public StatisticsItemRankView(Context context, AttributeSet attrs)

  public StatisticsItemRankView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }// end StatisticsItemRankView(Context context, AttributeSet attrs, int defStyle)

  @Override
  protected void bindViews(TypedArray a, View rankItem) {
    super.bindViews(a, rankItem);

    // One holder is made per container, and this count is what getMaxSize reports.
    int max = rankContainerIds.length;
    this.rankItems = new RankItemHolder[max];

    for(int index = 0;index<max;index++){
      this.rankItems[index] = new RankItemHolder(index,(RelativeLayout) rankItem.findViewById(rankContainerIds[index]));
    }
  }//end protected void bindViews(TypedArray a, View rankItem)

  @Override
  protected int getSubItemId() {
    return R.id.iRankItem;
  }//end protected int getSubItemId()

  /**
   * rank is a 0-based index into the holders, valid from 0 to getMaxSize() - 1.
   */
  public RankItemHolder getRankItem(int rank){
    return this.rankItems[rank];
  }//end public RankItemHolder getRankItem(int rank)

  /**
   * 获取最大排名数
   * @return 最大排名
   */
  public int getMaxSize() {
    return rankContainerIds.length;
  }//end  public int getMaxSize()

  public class RankItemHolder {
    RelativeLayout rootLayout;
    ImageView headView;
    ImageView cupView;
    TextView nameView;
    TextView contentView;

    RankItemHolder(int rank,RelativeLayout containerLayout) {
      this.rootLayout = containerLayout;
      this.headView = (ImageView) containerLayout.findViewById(R.id.ivHead);
      this.cupView = (ImageView) containerLayout.findViewById(R.id.ivCup);
      this.nameView = (TextView) containerLayout.findViewById(R.id.tvName);
      this.contentView = (TextView) containerLayout.findViewById(R.id.tvContent);

      // Sets the initial medal by position; updateCup may replace it later.
      this.cupView.setImageResource(StatisticsItemRankView.medalDrawables[rank]);
    }//end RankItemHolder()

    public void setVisible(boolean visib){
      // GONE removes the row from the layout instead of leaving a blank slot.
      this.rootLayout.setVisibility(visib?View.VISIBLE:GONE);
    }//end public void setVisible(boolean visib)

    /**
     * Shows the cup that CRMExcellentStaff returns for this rank, or hides the cup when that value
     * is not positive.
     */
    public void updateCup(int rank){
      int cupDrawable = CRMExcellentStaff.getCupDrawable(rank);
      if(cupDrawable>0){
        this.cupView.setVisibility(VISIBLE);
        this.cupView.setImageResource(cupDrawable);
      }else{
        this.cupView.setVisibility(GONE);
      }
    }//end public void updateCup(int rank)

    public void setNameText(String text){
      this.nameView.setText(text);
    }//end public void setNameText(String text)

    public void setContentText(String text){
      this.contentView.setText(text);
    }//end public void setContentText(String text)

    public void loadHead(BaseActivity activity,BaseViewData viewData){
      viewData.loadImage(activity,this.headView);
    }//end public void loadHead(BaseActivity activity,BaseViewData viewData)
  }//end public class RankItemHolder
}
