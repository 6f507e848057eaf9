/*
 * A SettingItem built from a digest string that also carries a one-byte badge, which is zero until
 * set.
 */
package com.selnotec.main.viewData;

public class ItemBadge extends SettingItem {

	private byte badge = 0 ;

	public ItemBadge(String digest) {
		super(digest) ;
	}

	public byte getBadge() {
		return badge;
	}

	public void setBadge(byte badge) {
		this.badge = badge;
	}

} // ItemBadge
