/*
 * Runs the QR scanning screen, where the scan view reports decoded text that is parsed into QR
 * code data. Text that does not parse goes to the optional scan info, or to QRScanBase's default
 * handler, and the activity finishes. Parsed data goes to a QRCodeDataHandler; when it declines or
 * finishes, a single delayed task is scheduled on a Handler. The screen also offers back, an album
 * picker that carries the scan info through the shared image-select state, and the my-code screen.
 * onReleaseView cancels pending tasks and drops the scanner references.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.QRCodeScanActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objects.other.QRCode.QRCodeData;
import com.selnotec.main.objects.other.QRCode.QRCodeDataHandler;
import com.selnotec.main.objmgr.list.ImageSelectState;
import com.selnotec.main.serialization.QRScan.QRScanBase;
import com.selnotec.main.viewData.actions.ImagePreviewOption;
import com.selnotec.main.viewData.options.FinishCallback;
import com.selnotec.main.widget.QRCodeScanView;
import zxing.util.OnScanResultListener;

public class QRCodeScanDetailView extends BaseView
{
	private QRCodeScanActivity qrCodeScanActivity;

    private ImageView backButton;
    private TextView albumText = null;
	private Handler handler;
	private QRCodeScanView scanView;
	private Runnable restartScanTask;
	private QRCodeDataHandler resultChecker;

	private RelativeLayout myCodeLayout;
	private QRScanBase scanInfo;

	public QRCodeScanDetailView()
	{
		setLayoutRes(R.layout.activity_qrcode_scan);
	}

	@Override
	public void attachActivity(BaseActivity activity)
	{
		super.attachActivity(activity);
		qrCodeScanActivity = (QRCodeScanActivity) activity;
	}

	public static QRCodeScanDetailView create(final BaseActivity activity)
	{
		QRCodeScanDetailView view = new QRCodeScanDetailView();
		view.attachActivity(activity);
		return view;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		scanView = rootView.findViewById(R.id.scanView);
		myCodeLayout = rootView.findViewById(R.id.myCodeRl);
		backButton = rootView.findViewById(R.id.backIv);
		albumText = rootView.findViewById(R.id.albumTv);
		// setScanInfo must be called before onCreateView for this visibility to apply; without
		// scan info the layout keeps its inflated visibility.
		if(scanInfo != null)
		{
			myCodeLayout.setVisibility(scanInfo.isShowMyScan() ? View.VISIBLE : View.GONE);
		}
		bindListeners();
		return rootView;
	}

	public void setScanInfo(QRScanBase scanInfo)
	{
		this.scanInfo = scanInfo;
	}

	private void bindListeners() {
		// The Handler binds to the Looper of the thread running onCreateView.
		handler = new Handler();

		// Runs three seconds after scheduleRestart; it checks scanView for null because
		// onReleaseView clears it, and acts only while the activity is current.
		restartScanTask = new Runnable() {
			@Override
			public void run() {
				if (scanView != null && activity.isCurrentActivity())
					scanView.pauseDecoding();
			}
		};

		resultChecker = new QRCodeDataHandler(qrCodeScanActivity, new QRCodeDataHandler.Callback()
        {
            @Override
			public void onLoading(boolean show)
            {
				if (show)
					scanView.resumePreview();
				else
					scanView.restartPreview();
            }

            @Override
            public void onFinish()
            {
				scheduleRestart();
            }
        });

		backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qrCodeScanActivity.closeActivity();
            }
        });

        albumText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				ImageSelectState dataManager = qrCodeScanActivity.getMainApp().getImageSelectState();
				ImagePreviewOption imageHandler = new ImagePreviewOption();
				// The scan info is stored on the shared image-select state before switching; the
				// new ImagePreviewOption is passed as the finish callback.
				dataManager.setQrScan(scanInfo);
				ActivitySwitcher.switchToPhotoAlbum((BaseActivity) qrCodeScanActivity,(FinishCallback) imageHandler);
            }
        });

        scanView.setOnScanResultListener(new OnScanResultListener() {
			@Override
			public void onScanResult(String result) {
				AppLogger.logInfo("qrcode", "QRCodeScanDetailView scanSuccess result=" + result);
				QRCodeData data = QRCodeData.parse(result);
				// Text that does not parse closes the activity, hands the raw text to scanInfo
				// when present or to the default handler with false, then finishes the activity.
				if(data == null)
				{
					qrCodeScanActivity.closeActivity();
					if(scanInfo!=null)
					{
						scanInfo.switchToQRCodeResultActivity(qrCodeScanActivity,result);
					}
					else
					{
						QRScanBase.defaultDealResultActivity(qrCodeScanActivity,result,false);

					}
					qrCodeScanActivity.finish();
				}
				else
				{
					// A restart is scheduled only when the handler is present and handle returns
					// false.
					if (resultChecker != null && !resultChecker.handle(data))
						scheduleRestart();
				}
			}
        });

		myCodeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivitySwitcher.switchToQRCodeMyInfo(qrCodeScanActivity);
			}
		});
	}

	private void scheduleRestart()
	{
		// Removing first keeps at most one pending task, so a repeat call inside the window pushes
		// it later; 3 * 1000 ms is three seconds.
		handler.removeCallbacks(restartScanTask);
		handler.postDelayed(restartScanTask, 3 * 1000);
	}

	@Override
	public void onResumeView()
	{
		super.onResumeView();
		scanView.startScanning();
	}

	public void stopScanning()
	{
		try
		{
			// A RuntimeException from stopping the scanner is printed and swallowed so the caller
			// carries on.
			scanView.stopScanning();
		} catch (RuntimeException exception)
		{
			exception.printStackTrace();
		}
	}

	@Override
	public void onReleaseView()
	{
		super.onReleaseView();
		if (handler != null)
		{
			// Passing null removes every pending callback and message, so the delayed task cannot
			// run after release.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		scanView = null;
		resultChecker = null;
		restartScanTask = null;
	}
}
