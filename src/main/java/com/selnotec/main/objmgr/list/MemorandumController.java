/*
 * Keeps the app's in-memory memo list and label set in step with background processing: requests
 * go out as MemorandumPM tasks queued on an activity, and replies come back to the handler
 * registered for command 22, which switches on the subcommand. memoMap holds each Memorandum
 * object by id, and memos, filteredMemos and searchResults are views that share those same
 * objects. Labels are shared the same way between labelMap and labelById through putLabel.
 * saveMemo runs the edited text through a chain of rewrites (hidden-segment removal, image-path
 * ordering, key replacements, tag packing and resolving) before sending it back as an update task.
 * After every handled reply, listeners are told which views changed.
 */
package com.selnotec.main.objmgr.list;

import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.ChatActivity;
import com.selnotec.main.activity.ImagePreviewActivity;
import com.selnotec.main.activity.PhotoPreviewActivity;
import com.selnotec.main.chatMsg.MsgCopyMgr.CopyMgrHub;
import com.selnotec.main.chatMsg.SpanData.BaseSpanData;
import com.selnotec.main.chatMsg.SpanData.ReferenceSpanData;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.core.CmdListener;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.KeyComparator;
import com.selnotec.main.misc.ObjectComparator;
import com.selnotec.main.misc.memorandum.MemorandumCopyUtil;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.LabelItem;
import com.selnotec.main.objects.Memorandum;
import com.selnotec.main.processPM.MemorandumPM;
import com.selnotec.main.viewData.ChatMsgViewData;
import com.selnotec.main.viewData.CounterItem;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.viewData.actions.AddPicOption;
import com.selnotec.main.viewData.mediadata.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * memorandum manager
 */
public class MemorandumController extends ListenerHolder {
    /**
     * Registry of every Memorandum object created by ensureMemo or getOrCreateMemo, keyed by memo
     * id; the other memo lists hold the same instances, so edits through any of them are seen by
     * all.
     */
    private HashList<Integer, Memorandum> memoMap = null;
    /**
     * The main memo list; the handler rebuilds or merges it and sortMemosByTopping orders it by
     * topping time, then update time.
     */
    private HashList<Integer, Memorandum> memos = null;
    /**
     * Memos matched by the last search call; rebuilt only there, and pruned by deletes.
     */
    private HashList<Integer, Memorandum> searchResults = null;
    /**
     * Memos that carry the label last passed to filterByLabel, kept in memos order.
     */
    private HashList<Integer, Memorandum> filteredMemos = null;
    /**
     * The listed labels, keyed by label id and ordered by sortLabels; this is what
     * fillLabelCounts, isLabelExists and onMemberDelete walk.
     */
    private HashList<Integer, LabelItem> labelMap = null;
    /**
     * Every label object ever passed through putLabel, keyed by id; it can hold ids that labelMap
     * lacks, and applyLabels resolves ids only through it.
     */
    private Hashtable<Integer, LabelItem> labelById = null;
    /**
     * Stays -1 until a memo is selected. Subcommand 23 and a re-keyed add move it.
     */
    private int currentMemoId = -1;
    /**
     * Filled from subcommand 30 or set from outside; -1 until then.
     */
    private int minLocalLabelId = -1;
    /**
     * Only written by setPositionX and setPositionY.
     */
    private int positionX = 0;
    private int positionY = 0;
    /**
     * Maps a compressed image path to the file id returned by its upload; the value is "" from
     * subcommand 20 until subcommand 21 stores the id, and replaceLabelTokens treats "" as not yet
     * uploaded.
     */
    private HashList<String, String> compressPaths = null;
    /**
     * Key text to the list of strings that saveMemo substitutes, one occurrence per list entry.
     */
    private HashMap<String, ArrayList<String>> replacements = null;
    /**
     * Extra spans that saveMemo merges after the spans parsed from the memo's own content.
     */
    private ArrayList<BaseSpanData> spanList = null;
    private MainApp app;
    private MemoListener memoListener = null;
    private LabelListener labelListener = null;

    /**
     * Every collection starts empty and is never replaced afterwards, except spanList through
     * setSpanList, so getters can hand out live references.
     */
    public MemorandumController(MainApp app) {
        this.app = app;
        memoMap = new HashList<>();
        memos = new HashList<>();
        searchResults = new HashList<>();
        compressPaths = new HashList<>();
        replacements = new HashMap<>();
        spanList = new ArrayList<>();
        labelMap = new HashList<>();
        filteredMemos = new HashList<>();
        labelById = new Hashtable<>();
    }

    /**
     * Looks up the shared object for an id and creates and registers one when absent, so repeated
     * calls with one id return one instance.
     */
    private Memorandum ensureMemo(int id) {
        Memorandum memo = memoMap.get(id);
        if (memo == null) {
            memo = new Memorandum(id);
            memoMap.putLast(id, memo);
        }
        return memo;
    }

    public HashList<Integer, Memorandum> getMemos() {
        return memos;
    }

    public HashList<Integer, Memorandum> getFilteredMemos() {
        return filteredMemos;
    }

    /**
     * Index-based access into filteredMemos, for list positions rather than memo ids.
     */
    public Memorandum getFilteredMemo(int index) {
        return filteredMemos.getAt(index);
    }

    public Memorandum getMemo(int index) {
        return memos.getAt(index);
    }

    public int getMinLocalLabelId() {
        return minLocalLabelId;
    }

    public void setMinLocalLabelId(int minLocalLabelId) {
        this.minLocalLabelId = minLocalLabelId;
    }

    //request memo list
    public void requestLocalMemos(BaseActivity activity) {
        // The handler's case 18 is the branch that merges a list into memos without clearing it
        // first.
        MemorandumPM memo = MemorandumPM.getMemoPM(18);
        activity.addTask(memo);
    }

    public void requestAllMemos(BaseActivity activity) {
        // The handler's case 0 is the branch that clears memos and rebuilds it in the received
        // order.
        MemorandumPM memo = MemorandumPM.getMemoPM(0);
        activity.addTask(memo);
    }

    public void requestLabelList(BaseActivity activity) {
        // The handler's case 29 is the branch that clears labelMap and refills it with ids, names
        // and counts.
        MemorandumPM memo = MemorandumPM.getMemoPM(29);
        activity.addTask(memo);
    }

    /**
     * Only queues the request; the local memo's topping time and the list order stay as they are
     * here.
     */
    public void setMemoTopping(BaseActivity activity, int memoId, int toppingTime) {
        MemorandumPM memorandumPM = MemorandumPM.getMemoPM(33);
        memorandumPM.setMemoID(0, memoId);
        memorandumPM.setToppingTime(0, toppingTime);
        activity.addTask(memorandumPM);
    }

    /**
     * Removes the memo from the list and filtered views and notifies at once, before the delete is
     * queued, so the screen updates without waiting for the reply.
     */
    public void deleteMemo(BaseActivity activity, int memoId, int dataState) {
        memos.remove(memoId);
        filteredMemos.remove(memoId);
        notifyDataChanged("1/");
        // The second notification only goes out when the memo had been among the search results.
        if (searchResults.remove(memoId) != null)
            notifyDataChanged("2/");
        MemorandumPM memo = MemorandumPM.getMemoPM(2);
        memo.setMemoNum(1);
        memo.setMemoID(0, memoId);
        memo.setDataState(0, dataState);
        activity.addTask(memo);
        // When the top screen is a chat or a photo or image preview, the deleted memo may be on
        // show, so the activity switches back to the previous one.
        String topActivity = activity.getMainApp().getActivityStackManager().getTopActivityName();
        if (ChatActivity.class.getName().equals(topActivity)
                || PhotoPreviewActivity.class.getName().equals(topActivity)
                || ImagePreviewActivity.class.getName().equals(topActivity)) {
            activity.switchToLastActivity();
        }
    }

    public void setSpanList(ArrayList<BaseSpanData> spanList) {
        this.spanList = spanList;
    }

    public HashMap<String, ArrayList<String>> getReplacements() {
        return replacements;
    }

    /**
     * Sorts descending: a larger topping time comes first, and equal topping times fall back to
     * the larger update time first. Example: A(topping 0, update 50) and B(topping 10, update 5)
     * give B, A; with both topping 0, A comes before a memo updated at 20.
     */
    private void sortMemosByTopping() {
        memos.sortByValue(new ObjectComparator<Memorandum>() {
            @Override
            public int compare(Memorandum o1, Memorandum o2) {
                if (o1.getToppingTime() == o2.getToppingTime()) {
                    return o2.getUpdateTime() - o1.getUpdateTime();
                } else {
                    return o2.getToppingTime() - o1.getToppingTime();
                }
            }
        });
    }

    /**
     * Orders non-negative ids ascending first, then negative ids from -1 downward. Example: keys
     * 3, -1, 1, -3 end up as 1, 3, -1, -3.
     */
    private void sortLabels() {
        labelMap.sortByKey(new KeyComparator<Integer>() {
            @Override
            public int compareKeys(Integer key1, Integer key2) {
                if (key1 < 0 && key2 < 0) {
                    return key2 - key1;
                } else if (key1 < 0) {
                    return 1;
                } else if (key2 < 0) {
                    return -1;
                } else {
                    return key1 - key2;
                }
            }
        });
    }

    /**
     * Returns true as soon as any listed label's name equals the given string, and false when
     * labelMap is empty or nothing matches.
     */
    public boolean onMemberDelete(String uid) {
        for (int i = 0; i < labelMap.size(); ++i) {
            if (labelMap.getAt(i).getLabelName().equals(uid))
                return true;
        }
        return false;
    }

    private LabelItem getLabel(int labelId) {
        return labelById.get(labelId);
    }

    /**
     * Creates the label once per id and renames it in place afterwards, so the object already
     * stored in labelMap or on memos picks up the new name too.
     */
    public LabelItem putLabel(int labelId, String labelName) {
        LabelItem labelItem = labelById.get(labelId);
        if (labelItem == null) {
            labelItem = new LabelItem(labelId, labelName);
            labelById.put(labelId, labelItem);
        } else
            labelItem.setLabelName(labelName);
        return labelItem;
    }

    /**
     * The target is cleared and refilled with one counter per listed label, in labelMap order.
     * Each memo in memos then increments the counter of every label it carries; label ids that
     * labelMap lacks are skipped. Example: labels 1 and 2, memos A{1} and B{1,2,5} give two
     * increments for 1 and one for 2.
     */
    public void fillLabelCounts(@NonNull HashList<Integer, CounterItem> target) {
        target.clear();
        for (int i = 0; i < labelMap.size(); ++i)
            target.putLast(labelMap.keyAt(i), new CounterItem(labelMap.getAt(i).getLabelName()));
        for (int i = 0; i < memos.size(); ++i) {
            for (Integer labelId : memos.getAt(i).getLabelList().keys()) {
                CounterItem counterItem = target.get(labelId);
                if (counterItem != null)
                    counterItem.increment();
            }
        }
    }

    /**
     * Register message handler
     */
    public void registerMessageHandler(BaseActivity activity) {
        // All memo and label replies arrive under command 22, and the subcommand decides what the
        // message carries and which collections it updates.
        activity.registerHandler(22, new CmdListener() {
            @Override
            public void onMessage(Message msg) {
                //应用程序FG层从应用程序BG层发送的Process报文。
                MemorandumPM memo = MemorandumPM.genProcessMsg(msg.getData());
                int subCmd = memo.getSubCMD();
                StringBuilder builder = new StringBuilder("MemorandumFG, subCMD= " + subCmd);
                boolean isContain;
                int memoID;
                int i;
                int fakeMemoId;
                int memoNum;
                // These flags decide whether the search view and the filtered view are notified
                // after the switch, in addition to the main list notification that every message
                // triggers.
                boolean updateSearch = false, updateMemorandum = false;
                Memorandum memorandum;
                switch (subCmd) {
                    // An add reply maps each temporary id the memo was created under to the id now
                    // assigned to it.
                    case 1: {
                        boolean result = memo.getResult();
                        builder.append(", add memo, result= ").append(result);
                        // A failed add still falls through to the common notifications after the
                        // switch.
                        if (!result) {
                            break;
                        }
                        memoNum = memo.getMemoNum();
                        builder.append(", memoNum= ").append(memoNum)
                                .append(", list=").append(memos.keys());
                        // memoNum gives how many temporary and final id pairs the reply carries,
                        // read by index i.
                        for (i = 0; i < memoNum; i++) {
                            fakeMemoId = memo.getMemoTempID(i);
                            memoID = memo.getMemoID(i);
                            memorandum = findMemo(fakeMemoId);
                            // The object stored under the temporary id is kept and re-keyed: it
                            // drops out of memos and memoMap under the old id and is registered in
                            // memoMap under the new one, so anything holding the object sees the
                            // new id. Example: temporary -5 and final 120 move the same object
                            // from key -5 to key 120.
                            if (memorandum != null) {
                                memorandum.setMemoId(memoID);
                                memorandum.setImageLocalPath("");
                                memos.remove(fakeMemoId);
                                memoMap.remove(fakeMemoId);
                                memoMap.putLast(memoID, memorandum);
                            } else {
                                // When nothing was stored under the temporary id, the object for
                                // the final id is used or created.
                                memorandum = getOrCreateMemo(memoID);
                            }
                            memorandum.setDataWithoutContent(i, memo);
                            memorandum.setSpans(memo.getSpans(i));
                            memorandum.setUrls(memo.getUrls(i));
                            memorandum.setTitle(memo.getTitle(i));
                            applyLabels(memorandum, memo, i);
                            memorandum.setToppingTime(memo.getToppingTime(i));
                            // The open memo follows the re-keyed object, so getCurrentMemo still
                            // finds it under the new id.
                            if (currentMemoId == fakeMemoId) {
                                setCurrentMemoId(memoID);
                            }
                            builder.append(", fakeMemoId= ").append(fakeMemoId)
                                    .append(", memoID= ").append(memoID)
                                    .append(", snapShots isNull= ").append((memorandum.getSnapShots() == null));
                            memos.putFirst(memoID, memorandum);
                        }
                        // The list is re-sorted after all pairs are applied, so the insert
                        // position used above is not the final one.
                        sortMemosByTopping();
                        break;
                    }

                    // Drops each listed id from memos, memoMap and filteredMemos; deleteMemo has
                    // already removed it from the first and last locally.
                    case 2: {
                        memoNum = memo.getMemoNum();
                        builder.append(", delete memo, memoNum= ").append(memoNum)
                                .append(", result= ").append(memo.getResult());
                        for (i = 0; i < memoNum; i++) {
                            memoID = memo.getMemoID(i);
                            builder.append(", i= ").append(i)
                                    .append(", memoID= ").append(memoID);
                            memos.remove(memoID);
                            memoMap.remove(memoID);
                            filteredMemos.remove(memoID);
                            // Only a removal that actually hit searchResults asks for the search
                            // view to be refreshed.
                            if (searchResults.remove(memoID) != null) {
                                updateSearch = true;
                            }
                        }
                        break;
                    }

                    // Nothing is done unless the first entry carries content; otherwise the
                    // message only gets logged and the common notifications run.
                    case 23: {
                        String content = memo.getContents(0);
                        builder.append(", jump to detail first, content isNull= ").append((content == null));
                        if (content != null) {
                            memoID = memo.getMemoID(0);
                            builder.append(", memoID= ").append(memoID)
                                    .append(", currentState= ").append(app.getUiManager().getSyncing());
                            memorandum = getOrCreateMemo(memoID);
                            memorandum.setDataWithoutContent(0, memo);
                            memorandum.setSpans(memo.getSpans(0));
                            memorandum.setUrls(memo.getUrls(0));
                            memorandum.setImageLocalPath(memo.getImagePath(0));
                            memorandum.setTitle(memo.getTitle(0));
                            applyLabels(memorandum, memo, 0);
                            memorandum.setToppingTime(memo.getToppingTime(0));
                            builder.append(", isContain= ").append(memos.containsKey(memoID))
                                    .append(" title isNull=").append(memorandum.getTitle() == null)
                                    .append(" label ids=").append(memorandum.getLabelList().keys());
                            // The memo is put back into memos even if it was already there, and
                            // then becomes the current memo before the list is re-sorted.
                            memos.putFirst(memoID, memorandum);
                            setCurrentMemoId(memoID);
                            sortMemosByTopping();
                        }
                        break;
                    }

                    case 0:
                        // This is a full reload: memos is rebuilt in the received order and not
                        // sorted, while existing objects in memoMap are reused. The current memo
                        // (the one opened) stays as it is.
                        memos.clear();
                        memoNum = memo.getMemoNum();
                        builder.append(", get memo index, memoNum= ").append(memoNum);
                        for (i = 0; i < memoNum; i++) {
                            memoID = memo.getMemoID(i);
                            memorandum = getOrCreateMemo(memoID);
                            memorandum.setDataWithoutContent(i, memo);
                            memorandum.setSpans(memo.getSpans(i));
                            memorandum.setUrls(memo.getUrls(i));
                            memorandum.setTitle(memo.getTitle(i));
                            applyLabels(memorandum, memo, i);
                            memorandum.setToppingTime(memo.getToppingTime(i));
                            // Subcommand 0 also copies the image count, which the merge in
                            // subcommand 18 does not.
                            memorandum.setImageCount(memo.getImageCount(i));
                            builder.append(", i= ").append(i)
                                    .append(", memoID= ").append(memoID)
                                    .append(", containList= ").append(memos.containsKey(memoID))
                                    .append(", snapShots= ").append(memorandum.getSnapShots())
                                    .append(", priority= ").append(memorandum.getPrio())
                                    .append(", imageCount=").append(memo.getImageCount(i));
                            memos.putLast(memorandum.getMemoId(), memorandum);
                        }
                        break;

                    case 12:
                        builder.append(", get memo info result= ").append(memo.getResult());
                        if (memo.getResult()) {
                            memoNum = memo.getMemoNum();
                            builder.append(", mem num=").append(memoNum);
                            for (i = 0; i < memoNum; i++) {
                                // Only memos already in memos are updated; ids missing from it are
                                // ignored rather than created, and spans and content are left
                                // untouched.
                                memorandum = memos.get(memo.getMemoID(i));
                                if (memorandum != null) {
                                    memorandum.setPrio(memo.getPrio(i));
                                    memorandum.setRemindTime(memo.getRemindTime(i));
                                    applyLabels(memorandum, memo, i);
                                    memorandum.setTitle(memo.getTitle(i));
                                    memorandum.setUpdateTime(memo.getUpdateTime(i));
                                    memorandum.setToppingTime(memo.getToppingTime(i));
                                }
                            }
                            sortMemosByTopping();
                        }
                        break;

                    case 18:
                        // Unlike subcommand 0, memos is not cleared and spans are not set here.
                        memoNum = memo.getMemoNum();
                        builder.append(", get local memo index, memo num= ").append(memoNum);
                        for (i = 0; i < memoNum; ++i) {
                            memoID = memo.getMemoID(i);
                            memorandum = getOrCreateMemo(memoID);
                            builder.append(", memoID= ").append(memoID)
                                    .append(", containKey= ").append(memos.containsKey(memoID));
                            memorandum.setDataWithoutContent(i, memo);
                            memorandum.setUrls(memo.getUrls(i));
                            memorandum.setTitle(memo.getTitle(i));
                            memorandum.setToppingTime(memo.getToppingTime(i));
                            applyLabels(memorandum, memo, i);
                            builder.append(", snapShots= ").append(memorandum.getSnapShots())
                                    .append(", priority= ").append(memorandum.getPrio());
                            // Objects are shared with memoMap, so memos already in the list keep
                            // their position if putLast does not move an existing key.
                            memos.putLast(memorandum.getMemoId(), memorandum);
                        }
                        break;

                    case 3:
                        isContain = memo.getResult();
                        builder.append(", get memo content, result= ").append(isContain);
                        if (isContain) {
                            memoNum = memo.getMemoNum();
                            builder.append(", memo num= ").append(memoNum);
                            for (i = 0; i < memoNum; i++) {
                                memoID = memo.getMemoID(i);
                                builder.append(", i= ").append(i)
                                        .append(", memoID= ").append(memoID);
                                // Content replies for ids not in memos are skipped.
                                memorandum = memos.get(memoID);
                                if (memorandum == null) {
                                    continue;
                                }
                                memorandum.setSpans(memo.getSpans(i));
                                memorandum.setUrls(memo.getUrls(i));
                                memorandum.setImageCount(memo.getImageCount(i));
                            }
                        }
                        break;

                    case 25: {
                        isContain = memo.getResult();
                        builder.append(", get memo local content, result= ").append(isContain);
                        if (isContain) {
                            memoNum = memo.getMemoNum();
                            builder.append(", memoNum= ").append(memoNum);
                            for (i = 0; i < memoNum; i++) {
                                memoID = memo.getMemoID(i);
                                memorandum = memos.get(memoID);
                                if (memorandum != null) {
                                    memorandum.setSpans(memo.getSpans(i));
                                    // Unlike subcommand 3, this branch also sets the full content
                                    // and local image path, and refreshes title, labels and
                                    // topping time.
                                    memorandum.setContent(memo.getContents(i));
                                    memorandum.setImageLocalPath(memo.getImagePath(i));
                                    memorandum.setUrls(memo.getUrls(i));
                                    memorandum.setTitle(memo.getTitle(i));
                                    applyLabels(memorandum, memo, i);
                                    memorandum.setToppingTime(memo.getToppingTime(i));
                                }
                            }
                        }
                        break;
                    }

                    // A modify reply updates the listed memos and adds any that memos lacks.
                    case 4: {
                        isContain = memo.getResult();
                        builder.append(", mod memo, result= ").append(isContain);
                        if (isContain) {
                            memoNum = memo.getMemoNum();
                            builder.append(", memo num= ").append(memoNum);
                            for (i = 0; i < memoNum; i++) {
                                memoID = memo.getMemoID(i);
                                builder.append(", i= ").append(i)
                                        .append(", memoID= ").append(memoID);
                                // An existing memo gets its local image path cleared, while a
                                // newly added one below does not.
                                memorandum = memos.get(memoID);
                                if (memorandum != null) {
                                    memorandum.setDataWithoutContent(i, memo);
                                    memorandum.setSpans(memo.getSpans(i));
                                    memorandum.setUrls(memo.getUrls(i));
                                    memorandum.setImageLocalPath("");
                                } else {
                                    // ensureMemo reuses an object still registered in memoMap for
                                    // this id, so a memo dropped from memos but still known keeps
                                    // its instance.
                                    memorandum = ensureMemo(memoID);
                                    memorandum.setDataWithoutContent(i, memo);
                                    memorandum.setSpans(memo.getSpans(i));
                                    memorandum.setUrls(memo.getUrls(i));
                                    memos.putFirst(memorandum.getMemoId(), memorandum);
                                }
                                // Either view is refreshed only if it holds one of the modified
                                // ids.
                                if (searchResults.containsKey(memoID)) {
                                    updateSearch = true;
                                }
                                if (filteredMemos.containsKey(memoID)) {
                                    updateMemorandum = true;
                                }
                            }
                            sortMemosByTopping();
                        }
                        break;
                    }

                    case 20:
                        String compressImagePath = memo.getCompressPath(0);
                        builder.append(", get compress image path, compressImagePath= ").append(compressImagePath);
                        // The path is recorded with an empty value, which marks it as compressed
                        // but not yet uploaded.
                        compressPaths.putLast(compressImagePath, "");
                        break;

                    case 21:
                        String imagePath = memo.getCompressPath(0);
                        String fileId = memo.getFileName(0);
                        // The upload result stores the returned file id for this compressed path
                        // at the position valueIndex reports.
                        int position = compressPaths.valueIndex(imagePath);
                        builder.append(", upload success, compressPath= ").append(imagePath)
                                .append(", fileName= ").append(fileId)
                                .append(", pos= ").append(position);
                        compressPaths.insert(imagePath, position, fileId);
                        break;

                    case 35: {
                        int labelId = memo.getLabelId(0, 0);
                        // Only labelMap loses the label; labelById keeps its entry, so applyLabels
                        // and getLabelContent still resolve this id.
                        labelMap.remove(labelId);
                        if (labelListener != null)
                            labelListener.onLabelDeleted(labelId);
                        break;
                    }

                    case 31:
                        memoNum = memo.getLabelSize(0);
                        for (i = 0; i < memoNum; ++i) {
                            int id = memo.getLabelId(0, i);
                            String name = memo.getLabelContent(0, i);
                            // putLabel keeps a single object per id, so a label already known is
                            // renamed and re-listed rather than duplicated.
                            labelMap.putLast(id, putLabel(id, name));
                        }
                        // The listener is called before sortLabels runs, so it sees labelMap in
                        // insertion order.
                        if (labelListener != null)
                            labelListener.onLabelsReloaded();
                        sortLabels();
                        break;

                    case 30:
                        minLocalLabelId = memo.getMinLocalLabelId();
                        builder.append(", minLocalLabelId=").append(minLocalLabelId);
                        break;

                    // Moves labels from their old id to their new id; ids not currently in
                    // labelMap are ignored.
                    case 32:
                        memoNum = memo.getLabelSize(0);
                        for (i = 0; i < memoNum; ++i) {
                            int oldId = memo.getOldlLabelId(0, i);
                            int newId = memo.getLabelId(0, i);
                            LabelItem item = labelMap.remove(oldId);
                            if (item != null) {
                                builder.append("change label oldId=").append(oldId)
                                        .append(", labelId=").append(memo.getLabelId(0, i));
                                // A new object is registered under the new id with the old name,
                                // while the old id's entry stays in labelById.
                                labelMap.putLast(newId, putLabel(newId, item.getLabelName()));
                            }
                        }
                        sortLabels();
                        break;

                    case 29:
                        // A full label reload: labelMap is emptied and refilled in the received
                        // order, and sortLabels is not called here.
                        labelMap.clear();
                        memoNum = memo.getLabelSize(0);
                        for (i = 0; i < memoNum; ++i) {
                            int labelId = memo.getLabelId(0, i);
                            String content = memo.getLabelContent(0, i);
                            int status = memo.getLabelStatus(0, i);
                            LabelItem labelItem = putLabel(labelId, content);
                            // The status value of each entry is stored as the label's count.
                            labelItem.setCount(status);
                            labelMap.putLast(memo.getLabelId(0, i), labelItem);
                        }
                        if (labelListener != null)
                            labelListener.onLabelsChanged();
                        AppLogger.logFatal("memorandum~", "MemoAddLabelView(onBackGroundMsg) : " + memoNum);
                        break;

                    case 36: {
                        int labelId = memo.getLabelId(0, 0);
                        String name = memo.getLabelContent(0, 0);
                        // The new label goes into labelById only, so it does not show up in
                        // labelMap-based calls (counts, name checks) until a later list reload
                        // adds it.
                        putLabel(labelId, name);
                        if (labelListener != null)
                            labelListener.onLabelAdded(labelId, name);
                        break;
                    }

                    case 37: {
                        memoID = memo.getMemoID(0);
                        memorandum = getOrCreateMemo(memoID);
                        memorandum.setImageCount(memo.getImageCount(0));
                        // The flags are assigned rather than or-ed, which is fine because no other
                        // case in this message touches them.
                        updateSearch = searchResults.containsKey(memoID);
                        updateMemorandum = filteredMemos.containsKey(memoID);
                        break;
                    }
                }

                // Every message, handled or not, ends with the log line and the main list
                // notification.
                AppLogger.logFatal("richEditText", builder.toString());
                notifyDataChanged("1/");
                if (updateSearch) {
                    notifyDataChanged("2/");
                }
                if (updateMemorandum) {
                    notifyDataChanged("3/");
                }
                // The memo listener gets the size of memos after each message, whatever the
                // subcommand was.
                if (memoListener != null) {
                    memoListener.onCurrentMemoChanged(memos.size());
                }
            }
        });
    }

    public HashList<Integer, Memorandum> getSearchResults() {
        return searchResults;
    }

    public void applyLabels(Memorandum memo, MemorandumPM memoR, int pos) {
        // Labels are replaced, not merged: the memo keeps only ids found in labelById. Example:
        // ids 4 and 9 with only 4 known leave the memo with label 4.
        memo.clearLabelList();
        int labelNum = memoR.getLabelSize(pos);
        for (int j = 0; j < labelNum; ++j) {
            int labelId = memoR.getLabelId(pos, j);
            LabelItem label = getLabel(labelId);
            if (label != null)
                memo.addLabel(labelId, label);
        }
    }

    /**
     * A null text leaves the previous results and sends no notification.
     */
    public void search(String text) {
        if (text == null)
            return;
        // An empty string clears the results and notifies, giving an empty result list.
        searchResults.clear();
        // Matching is case-insensitive substring matching on the snapshot and title; the
        // lowercased text is also handed to isContainLabel.
        if (!text.equals("")) {
            text = text.toLowerCase();
            for (int j = 0; j < memos.size(); j++) {
                int memoId = memos.keyAt(j);
                Memorandum memo = memos.getAt(j);
                String shots = memo.getSnapShots();
                String title = memo.getTitle();
                // A memo is skipped only when all three checks miss; an empty or null snapshot or
                // title counts as a miss.
                if ((TextUtils.isEmpty(shots) || !shots.toLowerCase().contains(text))
                        && (TextUtils.isEmpty(title) || !title.toLowerCase().contains(text))
                        && !memo.isContainLabel(text))
                    continue;
                searchResults.putLast(memoId, memo);
            }
        }
        notifyDataChanged("2/");
    }

    @Override
    public void release() {
        // memoMap, compressPaths, replacements and currentMemoId are not cleared here, so
        // getCurrentMemo can still return a memo after release.
        memos.clear();
        searchResults.clear();
        filteredMemos.clear();
        labelMap.clear();
        labelById.clear();
        super.release();
    }

    public void setCurrentMemoId(int memoID) {
        currentMemoId = memoID;
    }

    public int getCurrentMemoId() {
        return currentMemoId;
    }

    public Memorandum getCurrentMemo() {
        // Looks in memoMap rather than memos, so the current memo is found even when it is not in
        // the shown list.
        return memoMap.get(currentMemoId);
    }

    public void setPositionX(int x) {
        AppLogger.logDebug("memoFG set x : " + x + " / ");
        positionX = x;
    }

    public void setPositionY(int y) {
        AppLogger.logDebug("memoFG set y : " + y + " / ");
        positionY = y;
    }

    /**
     * Builds the final text in a fixed order: strip hidden segments, order image paths, apply
     * replacements, rewrite image tags, pack spans, then resolve image, file and @ tags. Each step
     * works on the output of the one before. Only data states 1, 0 and 2 lead to a queued task;
     * any other state computes the text and logs it, then sends nothing.
     */
    public void saveMemo(BaseActivity activity, String text, Memorandum item) {
        String logText;
        //调用全局变量 MainApp，获取UserViewData变量userViewData。
        UserViewData userViewData = app.getUserViewData();
        // Without user view data the method returns before any task is queued.
        String txt = "MemorandumFG, saveMemorandum, userViewData= " + userViewData;

        //如果变量userViewData为空，输出信息“userViewData is null.”。
        if (userViewData == null) {
            AppLogger.logFatal("richEditText", "userViewData is null.");
            return;
        }

        //将文本（text）中被\u202c括起来的字符去除。
        text = text.replaceAll("\u202c[\\s\\S]+?\u202c", "");
        //获取变量userViewData的合并索引。
        String mergeIndex = ChatTarget.makeHashKey(0, userViewData.getIndex());
        //处理文本和对应的图片路径，返回一个包含两个元素的数组realTextImage，其中realTextImage[0]表示处理后的文本，realTextImage[1]表示处理后的图片地址。
        String[] realTextImage = replaceLabelTokens(text, item.getImageLocalPaths(), mergeIndex);
        // The second element of realTextImage becomes the image path list sent with the task.
        text = realTextImage[0];
        String imgPaths = realTextImage[1];
        //按replacements依次替换text中的内容，再调用函数replaceImageTags()替换text中的图片格式。
        for (String key : replacements.keySet()) {
            // Each list entry replaces the next first occurrence of its key, so a key with N
            // entries rewrites its first N occurrences. Example: key "X" with ["a","b"] turns
            // "X1X2X3" into "a1b2X3". Keys are taken in HashMap iteration order, which is not
            // defined.
            for (String replacement : replacements.get(key)) {
                int start = text.indexOf(key);
                if (start > -1) {
                    text = text.substring(0, start) + replacement + text.substring(start + key.length());
                }
            }
        }
        // Runs after the replacements, so tags produced by them are rewritten as well.
        text = replaceImageTags(text);
        //创建变量spans用于存储多种跨数据样式。
        Iterator<BaseSpanData> spans = null;
        //调用构造函数创建聊天消息对象chatMessage，设置Memorandum对象item的内容，解析Memorandum对象item的spanData数据。
        ChatMsgViewData chatMessage = new ChatMsgViewData(app);
        // Spans are parsed from the stored content, not from the edited text passed in.
        chatMessage.setPlainText(item.getContent());
        chatMessage.parseSpanData(item.getSpans());
        //将chatMessage的跨数据放入列表list中。
        ArrayList<BaseSpanData> list = chatMessage.getSpanList();
        //如果list和spanList都非空，则将spanList中的跨数据合并到list中，并获取合并后的列表的跨数据；否则，如果list非空，则直接获取list中的跨数据；
        // 否则，如果spanList非空，则直接获取spanList中的跨数据。
        if (list != null && spanList != null) {
            // spanList is appended to the parsed list itself, so the merged spans end up in
            // chatMessage's list.
            list.addAll(spanList);
            spans = list.iterator();
        } else if (list != null) {
            spans = list.iterator();
        } else if (spanList != null) {
            spans = spanList.iterator();
        }
        //打包跨数据，再解析其中的图片和文件引用。
        text = MemorandumCopyUtil.packSpans(mergeIndex, text, spans);
        // Image tags are resolved before file tags; the image marker needs "&" right after the
        // "2", so file markers are left for resolveFileRefs.
        text = resolveImageRefs(text, mergeIndex);
        text = resolveFileRefs(text, mergeIndex);
        //转换文本后，将其中所有“@...;”标签替换为完整的标签。
        text = resolveAtTags(app.getChatMessageManager().getCopyManager().transformText(text, mergeIndex));
        // The log line records the state that picks the branch below, along with the final text
        // and priority.
        logText = txt + ", DataState= " + item.getDataState() + ", text= " + text + ", memoPriority= " + item.getPrio();

        //以“richEditText”为标识，将logText记入日志。
        AppLogger.logFatal("richEditText", logText);
        //当item的DataState为1时。
        if (item.getDataState() == 1) {
            // State 1 sends the full record including title, labels, topping time and image count.
            MemorandumPM memoPM = MemorandumPM.getMemoPM(15);
            text = MemorandumCopyUtil.stripImageTags(text);
            text = MemorandumCopyUtil.stripTextTags(text);
            //将text以及item中快照、id、提醒、时间、优先级、图片路径等各参数写入memoPM。
            memoPM.setMemoID(0, item.getMemoId());
            // Image and text tags are stripped only now, after the log line, so the log shows the
            // text before stripping.
            memoPM.setOriginalString(0, text);
            memoPM.setSnapShots(0, item.getSnapShots());
            memoPM.setRemindMe(0, item.isRemindMe());
            memoPM.setRemindTime(0, item.getRemindTime());
            memoPM.setPrio(0, item.getPrio());
            memoPM.setPushCC(0, item.isPushCC());
            memoPM.setImagePath(0, imgPaths);
            memoPM.setTitle(0, item.getTitle());
            memoPM.setMemoLabel(0, item.getLabelList());
            memoPM.setToppingTime(0, item.getToppingTime());
            memoPM.setImageCount(0, item.getImageCount());
            activity.addTask(memoPM);
        } else if (item.getDataState() == 0 || item.getDataState() == 2) {
            //当item的DataState为0或2时。
            MemorandumPM memoPM = MemorandumPM.getMemoPM(4);
            // States 0 and 2 send a single-memo update without title, labels or topping time.
            text = MemorandumCopyUtil.stripImageTags(text);
            text = MemorandumCopyUtil.stripTextTags(text);
            //将text和快照写入memoPM。
            memoPM.setOriginalString(0, text);
            memoPM.setSnapShots(0, item.getSnapShots());
            //将1写入memoPM的memoNum。
            memoPM.setMemoNum(1);
            // 将item中id、提醒、时间、优先级、图片路径等各参数写入memoPM。
            memoPM.setMemoID(0, item.getMemoId());
            memoPM.setRemindMe(0, item.isRemindMe());
            memoPM.setRemindTime(0, item.getRemindTime());
            memoPM.setPrio(0, item.getPrio());
            memoPM.setPushCC(0, item.isPushCC());
            memoPM.setImagePath(0, imgPaths);
            memoPM.setImageCount(0, item.getImageCount());
            activity.addTask(memoPM);
        }
    }

    /**
     * 处理消息中的图片名称和压缩图片路径，并返回一个包含处理后的结果的数组，其中[0]表示处理后的文本，[1]表示处理后的图片地址。
     *
     * @param text     待处理的消息文本
     * @param imgPaths 图片路径
     * @param index    索引
     * @return 数组{文本, 图片地址}
     */
    private String[] replaceLabelTokens(String text, String imgPaths, String index) {
        //新建一个字符串builder并初始化。
        StringBuilder builder = new StringBuilder();
        //将text中图片名称的位置保存到哈希表logo。
        HashList<Integer, String> logo = new HashList<>();
        // Each listed path is keyed by where it first occurs in text, so the returned list can
        // follow reading order. A path that is not found gets its own negative key.
        int missing = -1 - compressPaths.size();
        // The negative counter starts low enough that each path from imgPaths and each pending
        // compressed path can take its own key without reaching zero. Example: 2 compressed paths
        // and 2 listed paths start at -5, so keys -5 to -2 are free.
        if (imgPaths != null && !"".equals(imgPaths)) {
            String[] paths = imgPaths.split(";");
            missing -= paths.length;
            for (String path : paths) {
                int at = text.indexOf(path);
                // Positions come from the text as passed in, before any compressed path is
                // replaced below.
                logo.putLast(at != -1 ? at : missing++, path);
            }
        }
        //新建一个字符串txt并对text赋值，然后循环查找图片压缩路径。
        int size = compressPaths.size();
        int pos;
        int length;
        String txt = text;
        for (int i = 0; i < size; i++) {
            String key = compressPaths.keyAt(i);
            String val = compressPaths.getAt(i);
            // A compressed path still without a file id is listed like a local image at its
            // position in txt.
            if (val.equals("")) {
                pos = txt.indexOf(key);
                logo.putLast(pos != -1 ? pos : missing++, key);
                continue;
            }
            pos = txt.indexOf(key);
            if (pos != -1) {
                length = key.length();
                // An uploaded path is replaced in the text by an argument wrapped from the index
                // and its file id, and is not added to the returned path list.
                String imgReplace = app.getChatMessageManager().getCopyManager().getImgCopyMgr().wrapArg(index, val);
                txt = txt.substring(0, pos) + imgReplace + txt.substring(pos + length);
            }
        }

        // The rewritten text is returned as element 0, while logo only supplies the path list.
        text = txt;
        // Sorting by position orders the paths as they appear in the text, with not-found paths
        // (negative keys) first. Example: text "xa.png yb.png" with paths "b.png;a.png" gives "a.png;b.png;".
        // A non-empty result always ends with ";".
        logo.sortByKey(new KeyComparator<Integer>() {
            @Override
            public int compareKeys(Integer key1, Integer key2) {
                return key1 - key2;
            }
        });
        // Each path is followed by ";", so an empty logo gives "" and the caller sends an empty
        // path list.
        for (int i = 0; i < logo.size(); i++) {
            builder.append(logo.getAt(i));
            builder.append(";");
        }

        // Element 1 is the ordered path list built just above.
        imgPaths = builder.toString();
        return (new String[]{text, imgPaths});
    }

    /**
     * 替换text中所有图片名和格式。
     *
     * @param text 待替换的文本
     * @return 替换完成后的文本
     */
    private String replaceImageTags(String text) {
        // Empty input returns "" at once.
        if (text.length() <= 0) {
            return "";
        }
        // Text outside the "@!#1&" ... "#!@" pairs is copied as is, and inside each pair every
        // "png" becomes "gif". Example: "a@!#1&x.png#!@b" becomes "a@!#1&x.gif#!@b".
        StringBuilder builder = new StringBuilder();
        int end;
        int start0 = 0;
        boolean breakFlag = false;
        while (!breakFlag) {
            //查找“@!#1&”和“#!@”的位置start1和end2
            int start1 = text.indexOf("@!#1&", start0);
            int end2 = text.indexOf("#!@", start0);
            // When either marker is missing from start0 onward, the rest is copied and the loop
            // ends.
            if (start1 == -1 || end2 == -1) {
                //将text从索引start0处到text末尾处的字符串复制到builder末尾，并将breakFlag置为true。
                builder.append(text.substring(start0));
                breakFlag = true;
                continue;
            }
            // An end marker that comes before the next start marker is copied with the text before
            // it, and the scan resumes right after it.
            if (end2 < start1) {
                //将text从索引start0处到end2+3处的字符串复制到builder末尾，并将start0赋值为end2+3。
                end = end2 + 3;
                builder.append(text.substring(start0, end));
                start0 = end;
                continue;
            }
            //将text从索引start0处到start1处的字符串复制到builder末尾
            builder.append(text.substring(start0, start1));
            //将start0赋值为end2+3。
            start0 = end2 + 3;
            //将text中从start1到start0的信息截取，将其中的所有“png”替换为“gif”，并写入builder末尾。
            builder.append(text.substring(start1, start0).replace("png", "gif"));
            //若start0为text长度，则将breakFlag置为true。
            if (start0 == text.length()) {
                // Stops when the last pair ends exactly at the end of the text, since nothing is
                // left to copy.
                breakFlag = true;
            }
        }

        //将最终得到的builder转换成字符串返回
        return builder.toString();
    }

    /**
     * Null input gives "", so the next step always gets a string.
     */
    private String resolveImageRefs(String text, String local) {
        if (text == null) {
            return "";
        }

        // Matches "@!#2&", then letters, digits, underscores or "$#=-", then "#!@"; the case flag
        // has no effect on these characters.
        String pattern = "@!#[2]&[\\w\\$\\#\\=\\-]+#!@";
        Pattern regex = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher m = regex.matcher(text);

        // The matcher keeps positions in the original text, so len holds the total length change
        // from earlier replacements and shifts each match into the current text. Example: if the
        // first replacement adds 12 characters, a second match found at 40 is cut at 52.
        int len = 0;
        int end = 0;
        int group_len = 0;
        int combind_len = 0;
        String group = "";
        while (m.find()) {
            group = m.group();
            group_len = group.length();
            // The value between the marker and the first "#!@" is kept; the class above cannot
            // match "!" or "@", so the closing marker is never part of it.
            group = group.substring("@!#2&".length(), group.indexOf("#!@"));

            int st = m.start();
            end = m.end();

            combind_len = len;
            group = CopyMgrHub.buildTypedKey(1, local + "\t\u202c"
                    + local + "\n" + group + ".jpg");
            text = text.substring(0, st + combind_len) + group
                    + text.substring(end + combind_len);
            len += group.length() - group_len;
        }
        return text;
    }

    /**
     * Same walk as resolveImageRefs, but for the "@!#21&" marker with "%" also allowed, and the
     * key is built with type 6.
     */
    private String resolveFileRefs(String text, String local) {

        if (text == null) {
            return "";
        }

        String pattern = "@!#21&[\\w\\$\\#\\=\\%\\-]+#!@";
        Pattern regex = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher m = regex.matcher(text);

        int len = 0;
        int end = 0;
        int group_len = 0;
        int combind_len = 0;
        String group = "";
        while (m.find()) {
            group = m.group();
            group_len = group.length();
            group = group.substring("@!#21&".length(), group.indexOf("#!@"));

            int st = m.start();
            end = m.end();

            combind_len = len;
            group = CopyMgrHub.buildTypedKey(6, local + "\t\u202c"
                    + local + "\n" + group + ".jpg");
            text = text.substring(0, st + combind_len) + group
                    + text.substring(end + combind_len);
            len += group.length() - group_len;
        }
        return text;
    }

    /**
     * Only queues the request; labelMap changes when the delete reply comes back under subcommand
     * 35.
     */
    public void deleteLabel(BaseActivity activity, int labelId) {
        activity.addTask(MemorandumPM.genPMDelLabel(labelId));
    }

    public void requestMinLocalLabelId(BaseActivity activity) {
        activity.addTask(MemorandumPM.genPMRequestMinLocalLabelId());
    }

    /**
     * resolve all @ tags
     *
     * @param from the content
     * @return tag replaced
     */
    private String resolveAtTags(String from) {
        // Matches from "@" up to the nearest ";" with no other "@" between them; the full match,
        // including both characters, is the lookup key.
        Pattern pattern = Pattern.compile("@([^@]+?);", Pattern.CASE_INSENSITIVE);
        Matcher m = pattern.matcher(from);

        int offset = 0;
        // offset keeps later matches aligned after earlier replacements change the length, as in
        // resolveImageRefs.
        while (m.find()) {
            String group = m.group();
            int start = m.start();
            int end = m.end();
            ReferenceSpanData span = app.getChatMessageManager().getEmoticon(group);
            // A match with no emoticon behind it is left in the text unchanged.
            if (span != null) {
                String rc = span.toTag();
                from = from.substring(0, start + offset) + rc
                        + from.substring(end + offset);
                offset += rc.length() - group.length();
            }
        }
        return from;
    }

    /**
     * Queues one upload task carrying the media and thumbnail path of each selected image; with
     * nothing selected it logs and returns.
     */
    public void uploadImages(BaseActivity activity, AddPicOption op) {
        if (op.getSelectedCount() == 0) {
            AppLogger.logFatal("richEditText", "MemorandumFG, uploadImage, selectingSize = 0");
            return;
        }
        int selectingSize = op.getSelectedCount();
        boolean isUploadOriginal = op.isOriginal();
        MemorandumPM memorandum = MemorandumPM.getMemoPM(17);
        memorandum.setIsUploadOriginalPhoto(isUploadOriginal);
        memorandum.setCurrentGroupMsgNum(selectingSize);
        // Every selected item is cast to ImageItem, so the selection must hold only images.
        for (int i = 0; i < selectingSize; i++) {
            ImageItem item = (ImageItem) op.getMediaList().getSelectingItemAt(i);
            String mediaPath = item.getMediaPath();
            String thumPath = item.getThumbnailPath();
            memorandum.setImagePath(i, mediaPath);
            memorandum.setThumPath(i, thumPath);
        }
        // The selection is cleared after the paths are copied and before the task is queued.
        op.handleClearSelection();
        activity.addTask(memorandum);
    }

    /**
     * Same lookup-or-create as ensureMemo, exposed for callers outside this class.
     */
    public Memorandum getOrCreateMemo(int memoId) {
        Memorandum memo = memoMap.get(memoId);
        if (memo == null) {
            memo = new Memorandum(memoId);
            memoMap.putLast(memoId, memo);
        }
        return memo;
    }

    /**
     * Returns null for unknown ids instead of creating a memo, which the add branch uses to tell
     * re-keyed memos from new ones.
     */
    private Memorandum findMemo(int memoId) {
        return memoMap.get(memoId);
    }

    /**
     * Sends the memo's full label set together with its title; the local memo's labels are not
     * changed here.
     */
    public void saveLabelsForMemo(BaseActivity activity, int memoId, HashList<Integer, LabelItem> labels, String title) {
        MemorandumPM memorandumPM = MemorandumPM.getMemoPM(34);
        memorandumPM.setMemoID(0, memoId);
        memorandumPM.setLabelSize(0, labels.size());
        // Labels are written at their list positions, so the order of the given HashList is the
        // order sent.
        for (int i = 0; i < labels.size(); ++i) {
            LabelItem item = labels.getAt(i);
            memorandumPM.setLabelId(0, i, item.getId());
            memorandumPM.setLabelContent(0, i, item.getLabelName());
        }
        memorandumPM.setTitle(0, title);
        activity.addTask(memorandumPM);
    }

    public HashList<String, String> getCompressPaths() {
        return compressPaths;
    }

    public void setMemoListener(MemoListener memoListener) {
        this.memoListener = memoListener;
    }

    public void setLabelListener(LabelListener labelListener) {
        this.labelListener = labelListener;
    }

    /**
     * True when a listed label already has this name.
     */
    public boolean isLabelExists(String name) {
        // Checks labelMap only, so a label held only in labelById does not count.
        for (LabelItem item : labelMap.values()) {
            if (name.equals(item.getLabelName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unknown ids give "" rather than null.
     */
    public String getLabelContent(int labelId) {
        LabelItem item = getLabel(labelId);
        if (item == null)
            return "";
        else
            return item.getLabelName();
    }

    /**
     * Rebuilds filteredMemos from memos in list order; it sends no notification itself.
     */
    public void filterByLabel(int labelId) {
        filteredMemos.clear();
        int size = memos.size();
        for (int i = 0; i < size; ++i) {
            Memorandum item = memos.getAt(i);
            // Memos in data state 3 never enter the filtered list, whatever labels they carry.
            if (item.getDataState() == 3) {
                continue;
            }
            if (item.isContainLabel(labelId)) {
                filteredMemos.putLast(item.getMemoId(), item);
            }
        }
    }

    /**
     * Called after every handled message with the current size of memos.
     */
    public interface MemoListener {
        void onCurrentMemoChanged(int memoSize);
    }

    /**
     * Label replies each call one of these: full reload, delete, add, or merged reload.
     */
    public interface LabelListener {
        void onLabelsChanged();

        void onLabelDeleted(int labelId);

        void onLabelAdded(int labelId, String labelName);

        void onLabelsReloaded();
    }
}
