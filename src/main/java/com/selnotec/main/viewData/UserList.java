package com.selnotec.main.viewData;

/**
 * List of UserItem rows for one user id, with a loaded flag that starts false until setLoaded
 * runs.
 */
public class UserList extends IndexedViewData2<UserItem> {
	private boolean loaded = false;
	
	public UserList(String userId) {
		super(userId);
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
	
	public boolean isLoaded() {
		return this.loaded;
	}
}
