/*
 * ListView adapter for accounts stored on the device under the "USER" directory. loadUsers reads a
 * HistoryLoginUser from each subdirectory, keeps only ids found in LoginHistoryPrefs, and keeps
 * one entry per digit id. The remaining methods search or change that in-memory list or the saved
 * records: clearing a shared phone number, clearing a dynamic password, lookup and removal. Each
 * row's delete button reports the user at its bound position to the MemberActionListener.
 */
package com.selnotec.main.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.FileManager;
import com.selnotec.main.environment.LoginHistoryPrefs;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objmgr.HistoryLoginUser;

import java.io.File;
import java.util.LinkedList;

public class UserAccountAdapter extends BaseAdapter
{
	private BaseActivity activity;
	private LinkedList<HistoryLoginUser> users;
	private LayoutInflater inflater;
	private MemberActionListener listener;

	public UserAccountAdapter(BaseActivity activity, MemberActionListener listener) {
		this.activity = activity;
		this.users = new LinkedList<HistoryLoginUser>();
		this.inflater = activity.getLayoutInflater();
		this.listener = listener;
	}

	public void loadUsers(FileManager fm) {
		String userStoreDir = fm.getDirPath("USER");
		File userstore = new File(userStoreDir);
		// list() returns null when the directory is missing or unreadable; the current list is
		// then left unchanged.
		String [] usernames = userstore.list();
		if (usernames == null)
			return;
		users.clear();
		HashList<String, HistoryLoginUser> uniqueUsers = new HashList<String, HistoryLoginUser>();
		HashList<String ,String> userDirsToId = new HashList<String ,String>();
		UniqueList<String> recentLoginIds = LoginHistoryPrefs.getHistory();
		for (String f : usernames) {
			HistoryLoginUser u = HistoryLoginUser.load(
					userStoreDir + f + File.separator + fm.getValue("U_MISC"));
			if (u != null) {
				if (!recentLoginIds.contains(u.getDigitId()))
					continue;
				//make sure there is only one entry for each account
				String userId = u.getDigitId();
				// The first directory seen for an id is kept, but any directory whose name is all
				// digits replaces it. For example, directories "abc" then "12345", both with id
				// 12345, end with "12345". In the reverse order, "abc" is skipped because the id
				// already exists and its name is not numeric.
				if (!userDirsToId.containsKey(userId) ||
						(f.matches("^[0-9]*$"))) {//override the old one
					userDirsToId.putLast(userId, f);
					uniqueUsers.putLast(userId, u);
				}
			}
		}
		// The list is replaced outright by the deduplicated values.
		users = uniqueUsers.values();
	}

	/**
	 * Every other stored user with the same getPhoneNum value has that value blanked, recent-login
	 * type 3 lowered to 2, and the record saved. The method does nothing if the login user, its
	 * number or its id is empty, and users without an id are skipped.
	 */
	public void resetSameEmailUsers(HistoryLoginUser loginUser, FileManager fileManager) {
		if (loginUser == null)
			return;
		String email = loginUser.getPhoneNum();
		if (TextUtils.isEmpty(email))
			return;
		String currId = loginUser.getDigitId();
		if (TextUtils.isEmpty(currId))
			return;
		for (HistoryLoginUser user : users) {
			String id = user.getDigitId();
			if (TextUtils.isEmpty(id))
				continue;
			if (currId.equals(id))
				continue;
			if (email.equals(user.getPhoneNum())) {
				user.setPhoneNum("");
				if (user.getRecentLoginUseType() == 3)
					user.setRecentLoginUseType(2);
				user.saveToUserDir(fileManager, true);
			}
		}
	}

	public void logoutUser(@NonNull HistoryLoginUser user, FileManager fm) {
		// Only accounts with a dynamic password have it cleared and saved; other accounts are left
		// untouched.
		if (!user.isDynaPass())
			return;
		user.setPassword("", false, false);
		user.saveToUserDir(fm, true);
	}

	/**
	 * Returns the first user, in list order, whose name, digit id or phone number equals the
	 * pattern exactly.
	 */
	public HistoryLoginUser findUser(String pattern) {
		if (TextUtils.isEmpty(pattern))
			return null;
		for (HistoryLoginUser u : users) {
			if (pattern.equals(u.getName()) || pattern.equals(u.getDigitId()) ||
					pattern.equals(u.getPhoneNum())) {
				return u;
			}
		}
		return null;
	}

	/**
	 * Removes only the first user with a matching id, and only from the in-memory list; files on
	 * disk are not touched.
	 */
	public void removeUser(String id) {
		int index = 0;
		boolean found = false;
		for (HistoryLoginUser u : users) {
			if (u.getDigitId().equals(id)) {
				found = true;
				break;
			}
			index ++;
		}
		if (found)
			users.remove(index);
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int pos, View convertView, ViewGroup parent) {
		UserViewHolder viewHolder;
		View contentView;
		if (convertView == null) {
			contentView = inflater.inflate(R.layout.user_item, null);
			viewHolder = new UserViewHolder(contentView);
		} else {
			contentView = convertView;
			viewHolder = (UserViewHolder) contentView.getTag();
		}
		contentView.setTag(viewHolder);
		viewHolder.bind(pos, users.get(pos));
		return contentView;
	}

	class UserViewHolder {
		private RelativeLayout line;
		private ImageView head;
		private TextView email;
		private ImageView deleteButton;
		private int position = -1;
		UserViewHolder(View parent) {
			head = (ImageView) parent.findViewById(R.id.head);
			email = (TextView) parent.findViewById(R.id.email);
			deleteButton = (ImageView) parent.findViewById(R.id.delete);
			line = (RelativeLayout) parent.findViewById(R.id.line);
		}
		void bind(int pos, final HistoryLoginUser item) {
			// The position is stored on the holder so the click listener, replaced on each bind,
			// reads the row's current position.
			position = pos;
			// The divider line is hidden on the first row only.
			line.setVisibility(pos == 0 ? View.GONE : View.VISIBLE);
			item.loadHead(activity, head);
			email.setText(item.getDisplayName());

			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (users == null)
						return;
					// Checks the bounds again at click time because removeUser may have shrunk the
					// list since this row was bound.
					if (position < 0 || position >= users.size())
						return;
					final HistoryLoginUser user = users.get(position);
					if (user == null)
						return;
					if (listener != null)
						listener.onMemberAction(user);
				}
			});
		}
	}

}
