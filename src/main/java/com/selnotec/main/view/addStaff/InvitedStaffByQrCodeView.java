/*
 * Shows an invitation QR code for a company and lets the user save it or share it. A factory
 * creates the view, binds it to its hosting activity and stores the link, company name and
 * deadline. onCreateView then renders the link into a 500x500 bitmap and fills the company name
 * and deadline labels, hiding the image or the deadline label when there is nothing to show.
 * Saving and sharing capture the whole content layout, not just the QR bitmap, so the name and
 * deadline labels appear in the exported picture. The toolbar menu offers QQ and WeChat sharing,
 * and the save button writes a JPEG into the app image directory.
 */
package com.selnotec.main.view.addStaff;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.iminc.qq.QQShareHelper;
import com.selnotec.iminc.wxapi.WXShareHelper;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.addStaff.InvitedStaffByQrCodeActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FileUtils;
import com.selnotec.main.misc.ImageUtil;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.view.BaseView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.WriterException;
import com.selnotec.main.widget.menu.expandmenu.ListMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

public class InvitedStaffByQrCodeView extends BaseView implements View.OnClickListener{
    private RelativeLayout contentLayout;
    private ImageView qrImage;
    private TextView companyNameView;
    private TextView deadlineView;

    private InvitedStaffByQrCodeActivity qrCodeActivity;

    private String url;
    private String companyName;
    /**
     * Expiry value handed to TimeUtil.formatSeconds; -1 means there is no deadline and hides the
     * deadline label.
     */
    private int deadline;

    /**
     * Size used both for encoding and for the bitmap; the pixel buffer and both loops treat these
     * as the row and column counts.
     */
    private int qrWidth = 500, qrHeight = 500;


    /**
     * attachActivity must run before onCreateView, because rendering reads qrCodeActivity for
     * string resources.
     */
    public static InvitedStaffByQrCodeView newInstance(BaseActivity activity, String url,
                                                       String companyName, int deadline){
        InvitedStaffByQrCodeView view = new InvitedStaffByQrCodeView();
        view.attachActivity(activity);
        view.setData(url, companyName, deadline);
        return view;
    }

    public InvitedStaffByQrCodeView(){
        setLayoutRes(R.layout.invited_staff_by_qrcode);
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        // The cast throws ClassCastException for any other host, so this view works only inside
        // InvitedStaffByQrCodeActivity.
        qrCodeActivity = (InvitedStaffByQrCodeActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        contentLayout = (RelativeLayout) rootView.findViewById(R.id.rl_content);
        qrImage = (ImageView) rootView.findViewById(R.id.iv_qr);
        companyNameView = (TextView) rootView.findViewById(R.id.tv_company_name);
        deadlineView = (TextView) rootView.findViewById(R.id.tv_deadline);
        rootView.findViewById(R.id.btn_save_to_phone).setOnClickListener(this);

        // A null or empty name shows as an empty label.
        companyNameView.setText(TextUtils.isEmpty(companyName) ? "" : companyName);

        // A null result (empty link or failed encoding) makes the image INVISIBLE, which keeps its
        // space in the layout, unlike GONE.
        Bitmap bitmap = createQrBitmap(url);
        if(bitmap != null) {
            qrImage.setImageBitmap(bitmap);
        }else{
            qrImage.setVisibility(View.INVISIBLE);
        }

        // The label reads this_qr_code, then the month and day from the MM月dd日 pattern, then
        // before_this_time.
        if(deadline != -1){
            deadlineView.setText(qrCodeActivity.getStringRes(R.string.this_qr_code) +
                TimeUtil.formatSeconds(deadline, "MM月dd日") + qrCodeActivity.getStringRes(R.string.before_this_time));
        }else{
            deadlineView.setVisibility(View.INVISIBLE);
        }

        return rootView;
    }

    private void setData(String url, String companyName, int deadline){
        this.url = url;
        this.companyName = companyName;
        this.deadline = deadline;
    }

    /**
     * Encodes the text into a QR bit matrix and converts it into an opaque ARGB bitmap, black for
     * set modules and white for the rest. Returns null for empty input and whenever encoding
     * throws or memory runs out, so callers treat null as no image.
     */
    private Bitmap createQrBitmap(String strContent) {

        if(TextUtils.isEmpty(strContent)) return null;

        Hashtable<EncodeHintType, String> hints = new Hashtable<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");// 设置二维码内容的编码

        try {
            BitMatrix matrix = new QRCodeWriter().encode(strContent,
                    BarcodeFormat.QR_CODE, qrWidth, qrHeight, hints);
            // Row-major buffer: the pixel at row r and column c sits at index qrWidth * r + c, so
            // row 2, column 3 maps to 500 * 2 + 3 = 1003. Here x is the row and y the column,
            // which matches matrix.get(column, row).
            int[] pixels = new int[qrWidth * qrHeight];
            for (int y = 0; y < qrWidth; y++) {
                for (int x = 0; x < qrHeight; x++) {
                    if (matrix.get(y, x)) {
                        pixels[qrWidth * x + y] = 0xff000000;
                    } else {
                        pixels[qrWidth * x + y] = 0xffffffff;
                    }
                }
            }

            // ARGB_8888 uses 4 bytes per pixel, about 1 MB for 500x500, and OutOfMemoryError is
            // caught below.
            Bitmap bitmap = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, qrWidth, 0, 0, qrWidth, qrHeight);// 设置bitmap

            return bitmap;

        } catch (WriterException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        } catch (OutOfMemoryError e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Captures the content layout, writes it as a JPEG into the U_IMAGE directory and registers
     * the file with the media scanner. Returns the full file path, or null when there is no link,
     * the capture fails or the write fails.
     */
    private String saveQrImage(){
        if(TextUtils.isEmpty(url)){
            AppLogger.logError("InvitedStaffByQrCodeView", "m_url is null");
            return null;
        }

        Bitmap bitmap = captureQrContent();
        if(bitmap == null){
            return null;
        }

        String path = qrCodeActivity.getMainApp().getPathConfig().getDirPath("U_IMAGE");
        // The name is p plus a 14-digit year-to-second stamp, so two saves in the same second
        // produce the same name.
        String fileName = "p" + TimeUtil.formatMillis(System.currentTimeMillis(), "yyyyMMddHHmmss") + ".jpg";

        // 保存图片文件
        String strImagePath = path + fileName;

        // path and fileName are joined without a separator, so the configured directory must
        // already end with one. Any existing file at that path is removed before writing, so a
        // save in the same second replaces the earlier file.
        File file = new File(strImagePath);
        if(file.exists())
            file.delete();

        boolean bOK = ImageUtil.saveBitmapAsJpeg(bitmap, strImagePath);
        if(bOK){
            file = new File(strImagePath);
            FileUtils.scanMediaFile(qrCodeActivity, file);
            // The captured bitmap is recycled only after a successful write; on failure it is left
            // to the garbage collector.
            bitmap.recycle();

            return strImagePath;
        }else
            return null;
    }

    /**
     * Renders the whole content layout, so it must run after onCreateView has assigned
     * contentLayout.
     */
    private Bitmap captureQrContent(){
        return ImageUtil.viewToBitmap(contentLayout);
    }

    /**
     * Always reports the item as handled. The menu entries are added QQ first, then WeChat, and
     * shareQrCode depends on that order for the index it receives.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                qrCodeActivity.onBackClicked();
                return true;
            case R.id.item_first:
                ArrayList<Integer> sortNames = new ArrayList<>();
                ArrayList<Integer> iconRes = new ArrayList<>();

                sortNames.add(R.string.share_to_qq_friend);
                sortNames.add(R.string.share_to_wechat_friend);
                iconRes.add(R.drawable.share_to_qq_friend);
                iconRes.add(R.drawable.share_to_wechat_friend);
                new ListMenu.Builder()
                        .setValueIds(sortNames)
                        .setIconIds(iconRes)
                        .setClickListener(new ListMenu.ItemClickListener() {
                            @Override
                            public boolean onItemClick(int id) {
                                // id is the index of the tapped entry: 0 for QQ, 1 for WeChat.
                                shareQrCode(id);
                                return true;
                            }
                        })
                        .build(qrCodeActivity, qrCodeActivity.getToolbar());
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * QQ receives a saved file path. WeChat receives the content URI string that
     * MediaStore.insertImage returns for a fresh capture.
     */
    private void shareQrCode(int id) {

        switch (id) {
            case 0:{
                QQShareHelper shareHelper = QQShareHelper.getInstance(qrCodeActivity);
                if(!shareHelper.isQQInstalled(qrCodeActivity)){
                    qrCodeActivity.showMessageRes(R.string.qq_is_not_install);
                    return;
                }
                // The save goes through the activity's current base view rather than this
                // instance, so it captures the layout that is on screen.
                String path = ((InvitedStaffByQrCodeView) qrCodeActivity.getBaseView()).saveQrImage();
                shareHelper.shareImage(qrCodeActivity, path);
            }
            break;
            case  1:{
                WXShareHelper shareHelper = WXShareHelper.getInstance(qrCodeActivity);
                if(shareHelper.isAvailable()){
                    Bitmap bitmap = ((InvitedStaffByQrCodeView) qrCodeActivity.getBaseView()).captureQrContent();
                    ContentResolver resolver = qrCodeActivity.getContentResolver();
                    // insertImage returns null when the image cannot be inserted, and that case is
                    // reported as an environment that does not support WeChat sharing.
                    String strImagePath = MediaStore.Images.Media.insertImage(resolver, bitmap, null, null);
                    if(strImagePath == null){
                        qrCodeActivity.showMessageRes(R.string.current_environment_not_support_share_to_wechat);
                    }else{
                        shareHelper.shareImage(qrCodeActivity, strImagePath);
                    }
                }else{
                    qrCodeActivity.showMessageRes(R.string.wechat_is_not_install);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Only the save button registers this listener, so every click saves the captured content.
     */
    @Override
    public void onClick(View v) {
        String path = ((InvitedStaffByQrCodeView) qrCodeActivity.getBaseView()).saveQrImage();
        if (path != null) {
            qrCodeActivity.showMessageRes(R.string.copy_success2);
        } else {
            qrCodeActivity.showMessageRes(R.string.save_fail_unknown);
        }
    }
}
