/*
 * Keeps per-owner state: a tri-state value starting at UNDEFINE, an active flag, an enabled flag
 * starting true, and ObjectOptions cached by integer id. reset clears the active flag and the
 * options, then runs the extras task, and leaves state and enabled as they were.
 */
package com.selnotec.main.objmgr;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.EmptyTask;
import com.selnotec.main.objects.ObjectOptions;
import com.selnotec.main.widget.ccenum.BooleanExtended;

/**
 * 状态管理：对状态信息的读写
 * */
public class StateManager {
    private static final String TAG = "t";

    //状态
    private BooleanExtended state = BooleanExtended.UNDEFINE;
    private boolean active = false;
    //按id缓存的对象选项
    private HashList<Integer, ObjectOptions> objectMap;
    //重置时执行
    private EmptyTask extras;
    //是否活动
    private boolean enabled;

    public StateManager() {
        this.objectMap = new HashList<>();
        this.extras = new EmptyTask();
        this.enabled = true;
    }

    /**
     * 重置状态
     */
    public void reset() {
        active = false;
        objectMap.clear();
        extras.run();
    }

    public boolean isActive() {
        return active;
    }


    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * 是否活动
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 设置是否活动
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns true when no cached option is selected, which includes an empty map, for example
     * right after reset.
     */
    public boolean allDone() {
        for (ObjectOptions option : objectMap.values()) {
            if (option.isSelected()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hands out objectMap.copy() rather than the field itself; change the cached options through
     * getOrCreateObject and removeObject.
     */
    @NonNull
    public HashList<Integer, ObjectOptions> getObjectMap() {
        return objectMap.copy();
    }

    /**
     * 根据id获取objectOptions，不存在时创建
     */
    public ObjectOptions getOrCreateObject(int id) {
        // Reuses an existing entry, so repeated calls for one id return the same object; a new one
        // is appended with putLast.
        ObjectOptions objectOptions = getObject(id);
        if (objectOptions == null) {
            objectOptions = new ObjectOptions(id);
            objectMap.putLast(id, objectOptions);
        }
        return objectOptions;
    }

    @Nullable
    public ObjectOptions getObject(int id) {
        return objectMap.get(id);
    }

    public BooleanExtended getState() {
        return state;
    }

    public void setState(BooleanExtended state) {
        this.state = state;
    }

    public void removeObject(int id) {
        objectMap.remove(id);
    }
}
