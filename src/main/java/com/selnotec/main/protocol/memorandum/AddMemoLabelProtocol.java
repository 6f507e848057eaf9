/*
 * Uploads a batch of labels to the server under command 0x0641 and, on success, moves each label
 * from its local id to the id the server assigned. sendAddLabel loads the labels and flag onto the
 * instance from the protocol handler and sends. onSend then writes the label count, each id and
 * name, and the mode value. onRespond reads back old/new id pairs and registers each label under
 * its new id in MemorandumBG. It then replaces the database rows, lets MemorandumBG remap memos
 * and re-sort, and tells the foreground through a PM.
 */
package com.selnotec.main.protocol.memorandum;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.selnotec.main.database.MemorandumLabelDB;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.LabelItem;
import com.selnotec.main.objmgr.background.MemorandumBG;
import com.selnotec.main.processPM.MemorandumPM;
import com.selnotec.main.protocol.BaseProtocol;

import java.util.LinkedList;
import java.util.List;

public class AddMemoLabelProtocol extends BaseProtocol
{
	/**
	 * Labels to upload, set by sendAddLabel before each send and read by onSend by position.
	 */
	private HashList<Integer, LabelItem> labels;
	/**
	 * Either 0 or 1; it stays on the instance until the reply, where flag == 1 becomes the boolean
	 * passed to handleLabelIdChange.
	 */
	private int flag = 0;

	private int mode = 0;


	public AddMemoLabelProtocol(CoService coService)
	{
		super(0x0641, coService);
	}

	public static void sendAddLabel(@NonNull HashList<Integer, LabelItem> labels, @IntRange(from = 0, to = 1) int flag)
	{
		// Fields set here stay on the instance from getCCProtocol and are read again in onRespond,
		// so the flag must still be current when the reply arrives.
		AddMemoLabelProtocol
				ccProtocol = (AddMemoLabelProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(0x0641);

		// An empty map sends nothing and leaves the previous labels and flag on the instance.
		if (labels.size() > 0)
		{
			ccProtocol.labels = labels;
			ccProtocol.flag = flag;
			ccProtocol.send();
		}
	}

	@Override
	public boolean onSend(WriteBuffer out)
	{

		int labelListSize = labels.size();
		// Count first, then id/name pairs for positions 0 to size-1, so the server sees the map's
		// insertion order.
		out.writeShort(labelListSize);

		for (int i = 0; i < labelListSize; i++)
		{
			LabelItem labelItem = labels.getAt(i);
			out.writeInt(labelItem.getId());
			out.writeUtf8String(labelItem.getLabelName());
		}

		out.writeInt(mode);

		AppLogger.logInfo("NsAddMemoLabel onSend mLocalLabelIds=" + labels.keys());
		return true;
	}

	@Override
	public void onRespond(ReadBuffer buffer)
	{
		// Only result 0 changes local state; any other value is just logged.
		int result = buffer.readByte();
		if (result == 0)
		{
			int count = buffer.readShort();

			MemorandumBG memoBG = m_service.getObjectManager().getMemorandumBG();
			MemorandumLabelDB labelDB = m_service.getDataManager().getMemorandumLabelDb();

			HashList<Integer, Integer> changeIds = new HashList<>();
			List<Integer> olds = new LinkedList<>();
			HashList<Integer, LabelItem> labelItems = new HashList<>();

			for (int i = 0; i < count; i++)
			{
				int labelId = buffer.readInt();
				int newLabelId = buffer.readInt();
				String labelName = buffer.readUtf8String();

				// Example: local label 5 comes back as server label 120. changeIds gets 5→120, the
				// label is stored under 120 with its count reset to 0, entry 5 is removed, and 5
				// is queued for removal from the database.
				changeIds.putLast(labelId, newLabelId);
				LabelItem labelItem = memoBG.getMemoLabel(newLabelId, labelName);
				labelItem.setCount(0);
				memoBG.putMemoLabel(newLabelId, labelItem);

				memoBG.removeMemoLabel(labelId);
				olds.add(labelId);
				labelItems.putLast(newLabelId, labelItem);
			}

			// The database is touched only when at least one pair came back; the remap, sort and
			// PM below still run with empty maps.
			if (count > 0)
			{
				labelDB.replaceLabels(olds, labelItems);
			}

			AppLogger.logInfo("NsAddMemoLabel changeIds="+ StringUtils.mapToString(changeIds));
			// Runs after every label already exists under its new id, so memos remapped here find
			// their labels.
			memoBG.handleLabelIdChange(changeIds, flag == 1);
			memoBG.sortMemoLabelList();

			// 通知前台label变更
			MemorandumPM pm = MemorandumPM.genPMAddLabel(labelItems);
			m_service.sendPm(pm);
		}
		else
		{
			AppLogger.logError("NsAddMemoLabel error result=" + result);
		}
	}

}
