/*
 * Downloads the images of every app guide entry whose selector reports an update, saving each URL
 * to the path from AppGuideObject.getFilePath. execute downloads a URL only when
 * FileManager.checkAndDeleteEmptyFile returns false for its path, and it returns early once the
 * task is stopped. attach does nothing.
 */
package com.selnotec.main.task;

import android.content.Context;

import com.selnotec.main.core.CoService;
import com.selnotec.main.core.FileManager;
import com.selnotec.main.net.DownloadConfig;
import com.selnotec.main.net.Downloader;
import com.selnotec.main.objects.other.AppGuideObject;
import com.selnotec.main.objects.other.AppGuideSelector;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.task.taskMgr.BaseTask;

import java.util.List;

public class DownloadAppGuideImageTask extends BaseTask {
	private CoService service = null;

	public DownloadAppGuideImageTask(CoService service) {
		super("app_guide_image_down");
		
		this.service = service;
	}

	@Override
	public void execute() {
		ObjectManager manager = this.service.getObjectManager();
		for(AppGuideSelector it : manager.getWebFileBG().getOtherObjects()) {
			AppGuideObject target = it.findUpdate();
			if(target != null) {
				List<String> imgUrls = target.getUrlList();
				if(imgUrls != null && imgUrls.size() > 0) {
					for(String imgUrl : imgUrls) {
						String fullPath = AppGuideObject.getFilePath(this.service.getSettingsStore(), imgUrl);
						if(FileManager.checkAndDeleteEmptyFile(fullPath) == false) {
							// Retry count 1, with this.starter handed over as the task controller.
							Downloader.download(imgUrl, fullPath, DownloadConfig.Builder.create().setRetryCount(1).setTaskController(this.starter).build());
						}

						// Stop is checked after each URL and again after each selector, so a stop
						// takes effect between files rather than in the middle of a transfer
						// started here.
						if(this.isStopped()) {
							return;
						}
					}
				}
			}
			if(this.isStopped()) {
				return;
			}
		}
	}

	@Override
	public void attach(Context context) {
	}

}
