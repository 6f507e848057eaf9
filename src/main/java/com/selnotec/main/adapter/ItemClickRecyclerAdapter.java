/*
 * A RecyclerView adapter base that gets item views and holders from subclass hooks, gives each
 * view a white background, and wires optional click and long-click callbacks that report the
 * holder's current adapter position. Every row uses view type 0.
 */
package com.selnotec.main.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.misc.AppLogger;

public abstract class ItemClickRecyclerAdapter extends RecyclerView.Adapter
{
	private ItemClickListener itemClickListener;

	public interface ItemClickListener
	{
		void onItemClick(View view, int position);

		void onItemLongClick(View view, int position);
	}

	public void setItemClickListener(ItemClickListener itemClickListener)
	{
		this.itemClickListener = itemClickListener;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
	{
		// Handlers are attached only if a listener exists at bind time. Because they read the
		// field when fired, a later replacement listener is still the one called.
		if (itemClickListener == null) return;

		holder.itemView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// getAdapterPosition is read at click time, so the reported index follows any
				// moves since binding.
				itemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
			}
		});

		holder.itemView.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				itemClickListener.onItemLongClick(holder.itemView, holder.getAdapterPosition());
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = inflateItemView(parent, viewType);
		if (view != null)
		{
			view.setBackgroundResource(R.drawable.cc_layout_bg_white);
			return createViewHolder(view, viewType);
		}
		else
		{
			// Returns null when the subclass yields no view; the only handling here is the error
			// log.
			AppLogger.logError("debugTest", "CCRecyclerAdapter(onCreateViewHolder) : view null");
			return null;
		}
	}

	@Override
	public int getItemViewType(int position)
	{
		return 0;
	}

	protected abstract View inflateItemView(ViewGroup parent, int viewType);

	protected abstract RecyclerView.ViewHolder createViewHolder(View view, int viewType);
}
