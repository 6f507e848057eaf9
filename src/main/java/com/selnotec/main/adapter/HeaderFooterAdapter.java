/*
 * A RecyclerView adapter base that lays out header rows, then data rows, then an optional footer
 * row, and maps adapter positions to data positions for subclasses. Subclasses supply the data
 * count, ids, item views, holders and binding. This class offsets positions by the header count
 * and attaches click and long-click handlers that report data-relative positions. View types 0 and
 * 2 are reserved for the header and footer, and data rows default to type 1.
 */
package com.selnotec.main.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;

import java.util.ArrayList;

public abstract class HeaderFooterAdapter extends RecyclerView.Adapter
{
	private ArrayList<View> headerViews = new ArrayList<>();
	private View footerView = null;

	private HeaderFooterItemListener itemListener;

	/**
	 * Clears before adding, so at most one header is ever held.
	 */
	public void addHeaderView(View view)
	{
		headerViews.clear();
		headerViews.add(view);
	}

	public void clearHeaders()
	{
		headerViews.clear();
	}

	public boolean hasHeaders()
	{
		return headerViews.size() > 0;
	}

	private boolean hasFooter()
	{
		return footerView != null;
	}

	private boolean isFooterPosition(int position)
	{
		if (hasFooter())
		{
			// When a footer is present it is always the last position; for example, with 1 header
			// and 3 data items the footer sits at position 4.
			if (position == getItemCount()-1)
			{
				return true;
			}
		}

		return false;
	}

	protected abstract int getDataCount();

	protected abstract long getDataItemId(int position);

	protected abstract View inflateItemView(ViewGroup parent, int viewType);

	protected abstract RecyclerView.ViewHolder createViewHolder(View view, int viewType);

	protected abstract void bindDataViewHolder(RecyclerView.ViewHolder holder, int position);

	protected int getHeaderCount()
	{
		return headerViews.size();
	}

	public interface HeaderFooterItemListener
	{
		void onItemClick(View view, int position);

		void onItemLongClick(View view, int position);
	}

	public void setItemListener(HeaderFooterItemListener itemListener)
	{
		this.itemListener = itemListener;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
	{
		if (isFooterPosition(position))
		{
			return;
		}

		// Converts the adapter position to a data position; a header row gives a negative value
		// and is left unbound.
		final int contentPosition = position - getHeaderCount();
		if (contentPosition < 0) return;

		holder.itemView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (itemListener != null)
				{
					// The position is read when the click happens, not captured at bind time, so a
					// row that has moved since binding still reports its current data index.
					itemListener.onItemClick(
							holder.itemView, holder.getAdapterPosition() - getHeaderCount());
				}
			}
		});

		holder.itemView.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				if (itemListener != null)
				{
					itemListener.onItemLongClick(
							holder.itemView, holder.getAdapterPosition() - getHeaderCount());
				}
				// Returning true consumes the long press, so a normal click does not also fire.
				return true;
			}
		});

		bindDataViewHolder(holder, contentPosition);
	}

	@Override
	public long getItemId(int position)
	{
		if (position < getHeaderCount()) return position;
		if (isFooterPosition(position)) return RecyclerView.NO_ID;

		// Data ids are shifted by the header count so they do not collide with header ids 0 to
		// headerCount-1; for example, with one header, data id 0 becomes 1.
		return getDataItemId(position - getHeaderCount()) + headerViews.size();
	}

	@Override
	public int getItemCount()
	{
		return getDataCount() + headerViews.size() + (hasFooter() ? 1 : 0);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// The subclass inflater runs for every view type, headers and footer included. For those
		// types its result only decides between null and a holder, because they are built from the
		// stored views.
		View view = inflateItemView(parent, viewType);
		if (view != null)
		{
			view.setBackgroundResource(R.drawable.cc_layout_bg_white);

			// Type 0 always wraps the first header view, which matches the single header kept by
			// addHeaderView.
			if (viewType == 0)
			{
				return new HeaderViewHolder(headerViews.get(0));
			}
			else if (viewType == 2)
			{
				return new FooterViewHolder(footerView);
			}
			else
			{
				return createViewHolder(view, viewType);
			}
		}
		else
		{
			return null;
		}
	}

	@Override
	public final int getItemViewType(int position)
	{
		// Final so subclasses cannot remap the header and footer types; they vary data rows only
		// through getDataItemType.
		if (position < getHeaderCount())
		{
			return 0;
		}
		else if (isFooterPosition(position))
		{
			return 2;
		}
		else
		{
			return getDataItemType(position - getHeaderCount());
		}
	}

	protected int getDataItemType(int position)
	{
		return 1;
	}

	private class HeaderViewHolder extends RecyclerView.ViewHolder
	{
		HeaderViewHolder(View itemView)
		{
			super(itemView);
		}
	}

	private class FooterViewHolder extends RecyclerView.ViewHolder
	{
		FooterViewHolder(View itemView)
		{
			super(itemView);
		}
	}
}
