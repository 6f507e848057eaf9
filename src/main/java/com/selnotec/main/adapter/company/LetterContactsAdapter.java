/*
 * Lists the current company's members in order, each row showing a section letter, head image,
 * name and phone button, and implements SectionIndexer to map letters to positions. Each row is
 * bound from a TextItem, and binding queues a one-time load task for items that are neither dirty
 * nor selected, unless updates are suppressed. notifyItemChanged posts a member key to a
 * main-looper handler, which finds the member's position and rebinds that row only if it is on
 * screen.
 */
package com.selnotec.main.adapter.company;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.PhoneHelper;
import com.selnotec.main.objmgr.list.CompanyContactManager;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.DayViewData;
import com.selnotec.main.viewData.TextItem;

public class LetterContactsAdapter extends BaseAdapter implements SectionIndexer {

	/**
	 * The click listener reads contactId, displayName and phoneNumber as they were at the last
	 * bind, so the phone menu matches the member the row currently shows.
	 */
	public class ContactViewHolder {

		TextView nameView;
		TextView catalogView;
		ImageView headIcon;
		RelativeLayout telephoneLayout;
		String contactId = null;
		String displayName = null;
		String phoneNumber = null;


		ContactViewHolder(View v) {
			nameView = v.findViewById(R.id.tv_name);
			catalogView = v.findViewById(R.id.tv_catalog);
			headIcon = v.findViewById(R.id.iv_head);
			telephoneLayout = v.findViewById(R.id.rl_telephone);
			telephoneLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PhoneHelper.showPhoneOptionMenu(
							activity,
							data.getCurrentCompanyId(),
							contactId,
							displayName,
							phoneNumber);

				}

			});
		}


		/**
		 * The phone number is the subtitle of the item's day entry for the current company, or
		 * null when there is none. Type-99 items hide the phone button.
		 */
		void bind(TextItem item) {
			contactId = item.getKey();
			displayName = item.getTitle();
			int companyId = data.getCurrentCompanyId();
			DayViewData phoneNumObj = item.getDay(companyId);
			if (phoneNumObj != null) {
				phoneNumber = phoneNumObj.getSubtitle();
			} else {
				phoneNumber = null;
			}

			item.loadImage(activity, headIcon);
			nameView.setText(item.getDisplayNameOrDay(companyId));
			telephoneLayout.setVisibility(item.getType() == 99 ? View.GONE : View.VISIBLE);

			// While suppressed, rows are still drawn but queue no load tasks.
			if (suppressUpdates
			) {
				return;
			}
			if (item.isDirty()
			) {
				return;
			}
			if (item.isSelected()) {
				return;
			}
			item.markDirty();
			activity.addTask(ObjectInfoMessage.createWithTextAndFlag(0, item.getKey(), true));
		}
	}

	private ListView listView = null;
	private BaseActivity activity;
	private LayoutInflater inflater;
	private CompanyContactManager data;
	private Handler handler;
	/**
	 * When true, bind queues no load tasks; release resets it to false.
	 */
	private boolean suppressUpdates = false;

	public LetterContactsAdapter(BaseActivity activity, CompanyContactManager data) {
		this.activity = activity;
		this.data = data;
		this.inflater = this.activity.getLayoutInflater();

		// Runs on the main looper. msg.obj is the member key, mapped with valueIndex to a list
		// position; results out of range are ignored.
		this.handler = new Handler(this.activity.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Integer cid = (Integer) msg.obj;
				if (cid == null
				) {
					return;
				}
				HashList<Integer, TextItem> members = data.getCurrentMembers();
				if (members == null
				) {
					return;
				}
				int itemIndex = members.valueIndex(cid);
				if (itemIndex < 0 || itemIndex >= members.size()
				) {
					return;
				}
				refreshVisibleItem(itemIndex);
			}
		};
	}

	public void release() {
		activity = null;
		inflater = null;
		listView = null;
		suppressUpdates = false;

		if (handler != null
				) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/**
	 * Returns null when the manager or its member list is missing; otherwise it returns
	 * HashList.getAt for the position.
	 */
	private TextItem getContact(int position) {
		if (data == null)
			return null;
		HashList<Integer, TextItem> items = data.getCurrentMembers();
		if (items == null) {
			return null;
		}
		return items.getAt(position);
	}

	public void setSuppressUpdates(boolean suppress
	) {
		this.suppressUpdates = suppress;
	}

	@Override
	public int getCount() {
		HashList<Integer, TextItem> members = data.getCurrentMembers();
		return members == null ? 0 : members.size();
	}

	@Override
	public Object getItem(int position) {
		return getContact(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {

		TextItem contact = getContact(position);

		ContactViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_company_contacts_by_letter, null);
			holder = new ContactViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ContactViewHolder) convertView.getTag();
		}

		// the catalog letter is shown only on the first item of its section
		int section = getSectionForPosition(position);
		// A row starts its section when its position equals the first position found for its
		// letter. Example: with rows 0-2 under 'A' and row 3 under 'B', only rows 0 and 3 show the
		// letter.
		if (position == getPositionForSection(section)) {
			holder.catalogView.setVisibility(View.VISIBLE);
			if (contact != null) {
				holder.catalogView.setText(contact.getText());
			}
		} else {
			holder.catalogView.setVisibility(View.GONE);
		}
		holder.bind(contact);
		return convertView;
	}

	/**
	 * Subtracts the first visible position to get the child index; for example, index 12 with
	 * first visible position 10 is child 2. Off-screen rows have no child view and are skipped,
	 * because getView binds them when they scroll into view.
	 */
	private void refreshVisibleItem(int itemIndex) {
		if (listView == null
		) {
			return;
		}
		int firstItemPosition = listView.getFirstVisiblePosition();
		itemIndex -= firstItemPosition;
		View rootView = listView.getChildAt(itemIndex);
		if (rootView == null
		) {
			return;
		}
		TextItem contact = getContact(itemIndex + firstItemPosition);
		ContactViewHolder holder = (ContactViewHolder) rootView.getTag();
		if (contact == null || holder == null
		) {
			return;
		}
		holder.bind(contact);
	}

	public void notifyItemChanged(int sid) {
		// The int sid is boxed to an Integer as obj, which matches the handler's cast.
		Message msg = Message.obtain(null, 0, 0, 0, sid);
		if (handler == null
		) {
			return;
		}
		handler.sendMessage(msg);
	}

	@Override
	public int getSectionForPosition(int position) {
		TextItem contact = getContact(position);
		if (contact == null) {
			return '#';
		}
		String firstLetter = contact.getText();
		return firstLetter.charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		HashList<Integer, Integer> letterIndex = data.getCurrentLetterIndex();
		if (letterIndex != null && letterIndex.containsKey(section)) {
			return letterIndex.get(section);
		}
		if ('#' == section) {
			return 0;
		}
		if ('A' <= section && section <= 'Z') {
			AppLogger.logVerbose("CompanyContactsAdapter, cycle to search:" + (char) section);
			HashList<Integer, TextItem> members = data.getCurrentMembers();
			if (members == null) {
				return -1;
			}
			int count = members.size();
			for (int index = 0; index < count; ++index) {
				TextItem contact = members.getAt(index);
				String firstLetter = contact.getText();
				char letter = firstLetter.toUpperCase().charAt(0);
				if (letter == section) {
					AppLogger.logVerbose("CompanyContactsAdapter, getPositionForSection, index:" + index);
					return index;
				}
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
