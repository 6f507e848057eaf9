/*
 * Base for list entries shown on screens: each entry has a type and index pair and a string key,
 * which ChatTarget derives from or parses into that pair, and carries display text, a timestamp,
 * selection flags and a state code. Head images are drawn through the app's ImageEngine. Listeners
 * registered through addListener are called with the entry when notifyListeners runs.
 */
package com.selnotec.main.viewData;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.imageEngine.ImageEngine;
import com.selnotec.main.objects.ChatTarget;

import java.util.concurrent.ConcurrentLinkedQueue;

public class BaseViewData {
    String key = null;
    int type;
    int index;

    private String label = "";
    private String subtitle = null;
    private String title = null;
    private String memo = "";

    private String note = null;
    private long timestamp = System.currentTimeMillis();


    /**
     * Created on the first addListener. A concurrent queue lets notifyListeners iterate while
     * listeners are added or removed.
     */
    private ConcurrentLinkedQueue<ChangeListener> listeners = null;

    private int state = 0;

    private boolean selected = false;
    private boolean dirty = false;
    private boolean pinned = false;

    public BaseViewData(int type, int index) {
        this.type = type;
        this.index = index;
        this.key = ChatTarget.makeHashKey(type, index);
    }

    /**
     * Type and index come from parsing the key with ChatTarget.parseHashKey, and the given key is
     * kept as passed rather than rebuilt.
     */
    public BaseViewData(String key) {
        int[] params =  ChatTarget.parseHashKey(key);
        this.type = params[0];
        this.index = params[1];
        this.key = key;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void markDirty() {
        dirty = true;
    }

    /**
     * Selecting clears the dirty flag, but deselecting leaves it unchanged; reset clears both
     * flags.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        if (this.selected)
            this.dirty = false;
    }

    public void reset() {
        dirty = false;
        selected = false;
    }

    public int getIndex() {
        return index;
    }

    public int getType() {
        return type;
    }

    public String getKey() { return key;}

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return  label;
    }

    public String getLabelValue() {
        return  label;

    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Null or empty memos are ignored, so the previous memo stays.
     */
    public void setMemo(String memo) {
       if (TextUtils.isEmpty(memo))
           return;
       this.memo = memo;
    }

    public String getMemo() {
        return  memo;
    }

    public String getTitle() {
        return title;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    /**
     * A status icon from the engine is tried first and drawn centred. Without one, types 0 and 99
     * go to displayHeadSimple with this entry, and every other type gets loadHeadIcon for its
     * type.
     */
    public void loadImage(BaseActivity activity, ImageView view) {
        ImageEngine engine = activity.getMainApp().getImageEngine();
        // The screens keep no switched-off state per user, so every head is loaded as enabled.
        boolean isNotSaved = true;
        Drawable drawable = engine.getStatusIcon(type, index,  false, 0, isNotSaved);
        if (drawable != null)
            engine.applyDrawable(view, ImageView.ScaleType.FIT_CENTER, drawable);
        else if (type == 0)
            engine.displayHeadSimple(activity, view, this);
        else 
        	if(type==99){
        		engine.displayHeadSimple(activity, view, this);
        	}else{
        		engine.loadHeadIcon(type, view);	
        	}
    }

    /**
     * Null listeners are ignored and a listener already in the queue is not added twice. Still,
     * each call with a non-null activity starts loadHeadAsync for the given listener, even when
     * that listener was already registered.
     */
    public void addListener(BaseActivity activity, ChangeListener listener) {
        if (listener == null) {
            return;
        }
        if (listeners == null) {
            listeners = new ConcurrentLinkedQueue<>();
        }

        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (activity != null) {
            activity.getMainApp().getImageEngine().loadHeadAsync(activity, this, listener);
        }
    }

    public void removeListener(ChangeListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Each registered listener is called directly on the calling thread with this entry's key.
     * Nothing happens before the first addListener.
     */
    public void notifyListeners() {
        if (listeners != null) {
            for(ChangeListener listener: listeners) {
                listener.onChanged(key, this);
            }
        }
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    static BaseViewData create(String key) {
        return  new EmptyViewData(key);
    }

    /**
     * Callback that receives the key and the entry that changed.
     */
    public interface ChangeListener {
        public void onChanged(String key,  BaseViewData viewData);
    }
}
