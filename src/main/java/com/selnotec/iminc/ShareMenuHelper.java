/*
 * Supplies the labels and icons of a six-entry share menu and carries out the chosen entry. Names
 * and icons are parallel arrays filled in the same order, so index i of either describes the item
 * that onItemSelected(i) handles. Entries 0 to 3 share through WXShareHelper or QQShareHelper,
 * entry 4 opens a separate Weibo share screen, and entry 5 copies the web URL to the clipboard.
 * Each share entry first checks that its target can be used, and otherwise shows a message and
 * returns false.
 */
package com.selnotec.iminc;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;

import com.yun.qiao.iminc.R;
import com.selnotec.iminc.qq.QQShareHelper;
import com.selnotec.iminc.wxapi.WXShareHelper;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.MainActivity;
import com.selnotec.main.misc.MapLauncher;
import com.selnotec.main.misc.StatisticsHelper;

public class ShareMenuHelper
{
    /**
     * Index-aligned with itemIcons; both arrays follow the order of onItemSelected's cases.
     */
    private String[] itemNames;
    private int[] itemIcons;
    private MainActivity activity;

    public ShareMenuHelper(MainActivity activity)
    {
        // The activity supplies string resources, messages and the context for every share action.
        this.activity = activity;
        this.initItems();
    }

    private void initItems()
    {
        this.itemNames = new String[6];
        this.itemNames[0] = this.activity.getStringRes(R.string.wechat_friend);
        this.itemNames[1] = this.activity.getStringRes(R.string.wechat_moments);
        this.itemNames[2] = this.activity.getStringRes(R.string.qq_friend);
        this.itemNames[3] = this.activity.getStringRes(R.string.qq_sapce);
        this.itemNames[4] = this.activity.getStringRes(R.string.sina_blog);
        this.itemNames[5] = this.activity.getStringRes(R.string.copy_link);

        this.itemIcons = new int[] {R.drawable.share_to_wechat_friend, R.drawable.share_to_wechat_moments,
                                    R.drawable.share_to_qq_friend, R.drawable.share_to_qq_space,
                                    R.drawable.share_to_sina_blog, R.drawable.share_to_copy_link};
    }

    public String[] getItemNames()
    {
        // Returns the array itself, in the same order as getItemIcons.
        return this.itemNames;
    }

    public int[] getItemIcons()
    {
        return this.itemIcons;
    }

    @SuppressLint("NewApi")
    public boolean onItemSelected(int index)
    {
        // Starts true so the copy-link entry and any unknown index report success; only a failed
        // availability check sets it to false.
        boolean result = true;
        switch (index)
        {
            // Cases 0 and 1 differ only in their report id, the final shareWebpage argument and
            // the message shown when WXShareHelper is unavailable.
            case 0:
            {
                final WXShareHelper helper = WXShareHelper.getInstance(this.activity);
                result = helper.isAvailable();
                if (result)
                {
                    // The count is reported only after the availability check passes, just before
                    // sharing.
                    StatisticsHelper.reportCount(10044, 0);
                    helper.shareWebpage(this.activity, this.activity.getStringRes(R.string.yun_qiao_share_title), this.activity.getStringRes(R.string.yun_qiao_share_description), this.activity.getStringRes(R.string.duo_yi_yun_web_url), 1);
                }
                else
                    this.activity.showMessage(this.activity.getStringRes(R.string.current_environment_not_support_share_to_wechat_friend));
            }
            break;
            case 1:
            {
                final WXShareHelper helper = WXShareHelper.getInstance(this.activity);
                result = helper.isAvailable();
                if (result)
                {
                    StatisticsHelper.reportCount(10045, 0);
                    helper.shareWebpage(this.activity, this.activity.getStringRes(R.string.yun_qiao_share_title), this.activity.getStringRes(R.string.yun_qiao_share_description), this.activity.getStringRes(R.string.duo_yi_yun_web_url), 0);
                }
                else
                    this.activity.showMessage(this.activity.getStringRes(R.string.current_environment_not_support_share_to_wechat_momemts));
            }
            break;
            // Cases 2 and 3 follow the same pattern as 0 and 1 but check QQShareHelper.isReady.
            case 2:
            {
                final QQShareHelper helper = QQShareHelper.getInstance(this.activity);
                result = helper.isReady();
                if (result)
                {
                    StatisticsHelper.reportCount(10042, 0);
                    helper.shareWebpage(this.activity, this.activity.getStringRes(R.string.yun_qiao_share_title), this.activity.getStringRes(R.string.yun_qiao_share_description), this.activity.getStringRes(R.string.duo_yi_yun_web_url), 1);
                }
                else
                    this.activity.showMessage(this.activity.getStringRes(R.string.current_environment_not_support_share_to_qq_friend));
            }
            break;
            case 3:
            {
                final QQShareHelper helper = QQShareHelper.getInstance(this.activity);
                result = helper.isReady();
                if (result)
                {
                    StatisticsHelper.reportCount(10043, 0);
                    helper.shareWebpage(this.activity, this.activity.getStringRes(R.string.yun_qiao_share_title), this.activity.getStringRes(R.string.yun_qiao_share_description), this.activity.getStringRes(R.string.duo_yi_yun_web_url), 0);
                }
                else
                    this.activity.showMessage(this.activity.getStringRes(R.string.current_environment_not_support_share_to_qq_space));
            }
            break;
            case 4:
            {
                // Checks that the package com.sina.weibo is installed before switching to the
                // separate share screen, where the actual post is made.
                result = MapLauncher.isAppInstalled(this.activity, "com.sina.weibo");
                if (result)
                {
                    StatisticsHelper.reportCount(10041, 0);
                    ActivitySwitcher.switchToSinaShare(this.activity);
                }
                else
                    this.activity.showMessage(this.activity.getStringRes(R.string.current_environment_not_support_share_to_sina_blog));
            }
            break;
            case 5:
            {
                // Copying needs no other app, so this entry always returns true; it is reported
                // before the copy.
                StatisticsHelper.reportCount(10040, 0);
                final ClipboardManager cmb = (ClipboardManager)this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Places the web URL string on the clipboard; a confirmation message follows.
                cmb.setText(this.activity.getStringRes(R.string.duo_yi_yun_web_url));
                this.activity.showMessage(this.activity.getStringRes(R.string.link_has_been_copied_to_clipboard));
            }
            break;
            // Any other index does nothing and still returns true.
            default:
                break;
        }
        return result;
    }
}
