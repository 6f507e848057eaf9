/*
 * Keeps two lazily filled caches keyed by id: selectors keyed by app id and guide objects keyed by
 * guide id. Entries are created on first lookup and kept in insertion order. saveChanges writes
 * chosen cached entries inside one data-manager transaction. The send methods pack selectors into
 * AppGuideRequest messages (sub-command 0 for the whole cache, 2 for chosen ids). The handler for
 * message 36 records a guide's version only when both its app id and guide id are already cached.
 */
package com.selnotec.main.objmgr.background;

import android.os.Message;

import com.selnotec.main.core.CoService;
import com.selnotec.main.core.NotifyRouter;
import com.selnotec.main.environment.AppGuidePrefs;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.objects.other.AppGuideObject;
import com.selnotec.main.objects.other.AppGuideSelector;
import com.selnotec.main.processPM.AppGuideRequest;
import com.selnotec.main.protocol.appguide.UpdateGuideMaxVersion;

import java.util.List;

public class BackgroundObjectManager extends BackgroundBase {

	/**
	 * Selectors keyed by app id; putLast keeps insertion order, which sendOtherObjects relies on
	 * when it reads entries by index.
	 */
	private HashList<Integer, AppGuideSelector> otherCache = null;
	private HashList<Integer, AppGuideObject> guideCache = null;

	public BackgroundObjectManager(CoService service) {
		super(service);

		otherCache = new HashList<>();
		guideCache = new HashList<>();
	}

	@Override
	public void clean() {

		// Later getter calls rebuild entries from scratch, so objects handed out before clean are
		// no longer the cached ones.
		otherCache.clear();
		guideCache.clear();
	}

	public void saveChanges(List<Integer> setings, List<Integer> guides) {

		// Returns before opening a transaction when there is nothing to write.
		if ((setings == null || setings.size() == 0)
				&& (guides == null || guides.size() == 0)) {
			return;
		}

		// The transaction brackets every register and save call. Ids with no cached object are
		// skipped silently, so only objects fetched through the getters can be saved.
		m_service.getDataManager().beginTransaction(true);

		AppGuideSelector select = null;

		if (setings != null) {
			for (Integer id : setings) {

				select = otherCache.get(id);
				if (select != null) {
					select.register();
				}
			}
		}

		AppGuideObject guide = null;

		if (guides != null) {
			for (Integer id : guides) {

				guide = guideCache.get(id);
				if (guide != null) {
					guide.save();
				}
			}
		}

		m_service.getDataManager().endTransaction();
	}

	public AppGuideSelector getOtherObject(int appId) {

		// Repeated calls with the same id return the same instance; a miss creates and caches a
		// new one.
		AppGuideSelector ret = otherCache.get(appId);
		if (ret == null) {
			ret = new AppGuideSelector(m_service, appId);
			otherCache.putLast(appId, ret);
		}
		return ret;
	}

	public AppGuideObject getAppGuide(int guideId) {

		AppGuideObject ret = guideCache.get(guideId);
		if (ret == null) {
			ret = new AppGuideObject(m_service, guideId);
			guideCache.putLast(guideId, ret);
		}
		return ret;
	}

	public void deleteAppGuide(int guideId) {
		// Removing first means an id that was never cached does nothing, and delete runs at most
		// once per cached object.
		AppGuideObject o = guideCache.remove(guideId);
		if (o != null) {
			o.delete();
		}
	}

	public List<AppGuideSelector> getOtherObjects() {
		return otherCache.values();
	}

	public List<AppGuideObject> getAppGuides() {
		return guideCache.values();
	}

	public void sendOtherObjects() {

		// Sub-command 0 sends every cached selector. Entry i is the i-th cached selector, in
		// insertion order.
		AppGuideRequest pm = AppGuideRequest.ofSubCmd(0);
		pm.setPropagandaBoxSize(otherCache.size());
		for (int i = 0; i < otherCache.size(); i++) {
			pm.applyAppEntry(i, otherCache.getAt(i));
		}
		m_service.sendPm(pm);
	}

	public void sendObjects(List<Integer> appIds) {

		AppGuideRequest pm = AppGuideRequest
				.ofSubCmd(2);

		pm.setPropagandaBoxSize(appIds.size());
		for (int i = 0; i < appIds.size(); i++) {
			// Goes through getOtherObject, so uncached ids are created and cached as a side
			// effect. For example, [7, 3] fills entry 0 with app 7 and entry 1 with app 3.
			pm.applyAppEntry(i, getOtherObject(appIds.get(i)));
		}
		m_service.sendPm(pm);
	}

	public void sendObject(int appId) {

		AppGuideRequest pm = AppGuideRequest
				.ofSubCmd(2);

		pm.setPropagandaBoxSize(1);
		// Single-entry form of sendObjects, using the same sub-command 2.
		pm.applyAppEntry(0, getOtherObject(appId));
		m_service.sendPm(pm);
	}

	@Override
	public void registerActivityMsgHandlers() {

		m_service.registerHandler(36, new NotifyRouter.NotifyListener() {

			@Override
			public void onMessage(Message msg) {

				AppGuideRequest pm = AppGuideRequest
						.fromBundle(msg.getData());

				// Only sub-command 1 is handled, and only its first entry is read.
				if (pm.getSubCMD() == 1) {

					int appId = pm.getAppId(0);
					int objId = pm.getObjId(0);

					// Both ids must already be cached. Because of this check, getAppGuide below
					// only returns the cached instance and never creates one.
					if (otherCache.containsKey(appId)
							&& guideCache.containsKey(objId)) {

						AppGuideObject guide = getAppGuide(objId);

						// The update flag chooses between a single update-version preference and a
						// per-app version.
						if (guide.isUpdateFlag()) {
							AppGuidePrefs.getInstance(m_service)
									.setUpdateVersion(guide.getVersionStr());
						} else {
							AppGuidePrefs.getInstance(m_service).setVersion(
									appId, guide.getVersionStr());
						}
						UpdateGuideMaxVersion.update(m_service, appId,
								guide.getVersionStr(), guide.isUpdateFlag());
					}
				}
			}
		});
	}

	@Override
	public String toString() {
		// Only the selector cache is printed.
		return StringUtils.mapToString(otherCache);
	}
}
