/*
 * Builds one form widget per visible config item and writes edited widget state back into the
 * DebugSettings fields. buildViews sorts the items by Property.order, reads each field, turns its
 * value into display form with toDisplayValue and keeps the widgets in a HashList keyed by field
 * name. saveValues reads those widgets into a table and hands it to setValues with this panel as
 * converter, so toStoredValue reverses the display mapping. Switch and spinner changes run their
 * action, if any, at once, while their postAction is queued until runPendingActions is called.
 * buildViews must run before saveValues, which reads the widgets it recorded.
 */
package com.selnotec.main.misc.setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.selnotec.main.misc.CollectionUtils;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.setting.annotation.ButtonProperty;
import com.selnotec.main.misc.setting.annotation.InputProperty;
import com.selnotec.main.misc.setting.annotation.Property;
import com.selnotec.main.misc.setting.annotation.SpinnerProperty;
import com.selnotec.main.misc.setting.annotation.SwitchProperty;
import com.selnotec.main.misc.setting.annotation.TitleProperty;
import com.selnotec.main.widget.form.EditTextItem;
import com.selnotec.main.widget.form.HintTitleItem;
import com.selnotec.main.widget.form.SpinnerItem;
import com.selnotec.main.widget.form.SwitchItem;
import com.selnotec.main.widget.form.TextButtonItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import static com.selnotec.main.misc.AppLogger.logWarn;
import static com.selnotec.main.misc.CollectionUtils.indexOfInt;
import static com.selnotec.main.misc.CollectionUtils.isEmptyArray;
import static com.selnotec.main.misc.CollectionUtils.isEmptyCollection;
import static com.selnotec.main.misc.CollectionUtils.isEmptyIntArray;
import static com.selnotec.main.misc.CollectionUtils.isEmptyMap;

/**
 * Serves as its own converter for setValues and as the Comparator that orders items in buildViews.
 */
class SettingPanel extends ConfigProxy<Void, List<View>> implements ConfigProxy.ValueConverter, Comparator{
    /**
     * When true, items marked onlyOfflineVisible are hidden; when false, items marked
     * onlyOnlineVisible are hidden.
     */
    private boolean offline = false;
    private SettingHost host = null;
    /**
     * Replaced by each buildViews call and filled in display order; saveValues reads its widgets
     * back by field name.
     */
    private HashList<String, View> views = null;
    /**
     * Created on first use; keeps postAction names in first-queued order without duplicates, so
     * toggling a switch twice queues its postAction once.
     */
    private List<String> pendingActions = null;
    SettingPanel(boolean offline, SettingHost conf){
        this.offline = offline;
        this.host = conf;
    }
    /**
     * The Void argument is unused. Title and button widgets add no entry, so setValues leaves
     * their fields alone.
     */
    void saveValues(Void val){
        if(isEmptyMap(views)){
            return;
        }
        final Hashtable<String, Object> values = new Hashtable<>();
        for(int index = 0; index < views.size(); index++){
            final View view = views.getAt(index);
            collectValue(views.keyAt(index), view, values);
        }
        setValues(values, null, this);
    }
    /**
     * Gives raw widget values: a Boolean for a switch, the text for an input, and the selected
     * index for a spinner, which toStoredValue then maps to the field's type.
     */
    private void collectValue(String name, View view, Hashtable<String, Object> values){
        if(view instanceof HintTitleItem){
            return;
        }
        if(view instanceof SwitchItem) {
            values.put(name, ((SwitchItem) view).isChecked());
        }
        else if(view instanceof EditTextItem){
            values.put(name, ((EditTextItem) view).getText());
        }
        else if(view instanceof SpinnerItem){
            values.put(name, ((SpinnerItem) view).getSelectedIndex());
        }
    }
    private void addPendingAction(String action){
        if(pendingActions == null){
            pendingActions = new ArrayList<>();
        }
        if(pendingActions.contains(action)){
            return;
        }
        pendingActions.add(action);
    }
    /**
     * Runs each queued postAction through runAction in queue order; the queue is not cleared, so a
     * second call runs them again.
     */
    void runPendingActions(){
        if(isEmptyCollection(pendingActions)){
            return;
        }
        for(String action : pendingActions){
            runAction(action, host);
        }
    }
    /**
     * Returns the widgets in display order; items hidden by the offline flag, items without a
     * readable name and kinds without a widget branch are left out.
     */
    List<View> buildViews(Context ctx){
        views = new HashList<>();
        List<ConfigItem> items = getItems();
        if(isEmptyCollection(items)){
            return views.values();
        }
        // Sorts the shared cached list in place, so later getValues and setValues calls also walk
        // items in Property.order.
        Collections.sort(items, this);
        for(final ConfigItem item : items){
            final Property anno = item.annotation;
            if(anno.onlyOfflineVisible() && offline){
                continue;
            }
            if(anno.onlyOnlineVisible() && !offline){
                continue;
            }
            final String name = fieldName(item.field);
            if(name == null){
                continue;
            }
            // Null when the read fails; toDisplayValue then gives an int spinner field its default
            // index.
            Object uiValue = readValue(item.field);
            View view = null;
            if(item.value instanceof TitleProperty){
                final TitleProperty anno_item = (TitleProperty) item.value;
                HintTitleItem titleItem = new HintTitleItem(ctx, null);
                titleItem.setText(anno_item.name());
                view = titleItem;
            }
            else if(item.value instanceof SwitchProperty){
                final SwitchProperty anno_item = (SwitchProperty) item.value;
                final String action = anno_item.action();
                final String postAction = anno_item.postAction();
                SwitchItem switchItem = new SwitchItem(ctx, null);
                view = switchItem;
                switchItem.setText(anno_item.name());
                // toDisplayValue passes switch values through unchanged, so the field must hold a
                // Boolean for this cast.
                switchItem.setChecked((Boolean) toDisplayValue(uiValue, item));
                // On every toggle, in either direction, the postAction is queued before the
                // immediate action runs.
                switchItem.setOnCheckedChangedListener(new SwitchItem.OnCheckedChangedListener() {
                    @Override
                    public void onCheckedChanged(boolean check) {
                        if(!TextUtils.isEmpty(postAction)){
                            addPendingAction(postAction);
                        }
                        if(TextUtils.isEmpty(action)){
                            return;
                        }
                        runAction(action, host);
                    }
                });
            }
            else if(item.value instanceof InputProperty){
                final InputProperty anno_item = (InputProperty) item.value;
                EditTextItem editTextItem = new EditTextItem(ctx, null);
                view = editTextItem;
                editTextItem.setIntroText(anno_item.name());
                editTextItem.setHint(anno_item.hint());
                editTextItem.setText((String) toDisplayValue(uiValue, item));
            }
            else if(item.value instanceof ButtonProperty){
                final ButtonProperty anno_item = (ButtonProperty) item.value;
                final String action = anno_item.action();
                TextButtonItem textButtonItem = new TextButtonItem(ctx, null);
                view = textButtonItem;
                textButtonItem.setText(anno_item.name());
                textButtonItem.setBtnText(anno_item.text());
                // Buttons hold no value; a click only runs the named action.
                textButtonItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        runAction(action, host);
                    }
                });
            }
            else if(item.value instanceof SpinnerProperty){
                final SpinnerProperty anno_item = (SpinnerProperty) item.value;
                final String action = anno_item.action();
                final String postAction = anno_item.postAction();
                SpinnerItem spinnerItem = new SpinnerItem(ctx, null);
                view = spinnerItem;
                spinnerItem.setText(anno_item.name());
                spinnerItem.setOnSelectedChangedListener(new SpinnerItem.OnSelectedChangedListener() {
                    @Override
                    public void onSelected(int index) {
                        if(!TextUtils.isEmpty(postAction)){
                            addPendingAction(postAction);
                        }
                        if(TextUtils.isEmpty(action)){
                            return;
                        }
                        runAction(action, host);
                    }
                });
                spinnerItem.setItems(anno_item.options(), (Integer) toDisplayValue(uiValue, item));
            }
            if(view == null){
                continue;
            }
            views.putLast(name, view);
        }
        return views.values();
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        return compareOrder((ConfigItem) obj1, (ConfigItem)obj2);
    }
    /**
     * Ascending by Property.order: orders 3 and 7 give -4, so the item with order 3 comes first.
     */
    public int compareOrder(ConfigItem left, ConfigItem right){
        return left.annotation.order() - right.annotation.order();
    }

    @Override
    public Object toDisplayValue(Object toStore, ConfigItem item) {
        if(item.value instanceof InputProperty){
            // An int field is shown as text, so 42 becomes "42".
            if(item.field.getType().equals(Integer.TYPE)){
                toStore = String.valueOf(toStore);
            }
        }
        else if(item.value instanceof SpinnerProperty){
            final SpinnerProperty anno_item = (SpinnerProperty) item.value;
            if(item.field.getType().equals(Integer.TYPE)){
                // The do-while(false) lets the null case break out early. Null shows the
                // annotation's default index; with intValues {10, 20, 30} a value of 20 shows
                // index 1, and an unmatched value is used as the index itself, matching
                // toStoredValue keeping the bare index when intValues is empty.
                do {
                    // int value
                    if(toStore == null) {
                        toStore = anno_item.index();
                        break;
                    }
                    int toStoreInt = (int) toStore;
                    int index = indexOfInt(toStoreInt, anno_item.intValues());
                    if(index != -1) {
                        toStore = index;
                    }
                    else {
                        toStore = toStoreInt;
                    }
                } while(false);
            }
            else if(item.field.getType().equals(String.class)){
                // without string values the options themselves are the stored values
                final String[] stringValues = anno_item.stringValues();
                // An unmatched value falls back to the default index: with options {"Low", "High"}
                // and no stringValues, "High" shows index 1 and "Mid" shows the default.
                int index;
                if(isEmptyArray(stringValues)) {
                    index = CollectionUtils.indexOfObject(toStore, anno_item.options());
                }
                else {
                    index = CollectionUtils.indexOfObject(toStore, stringValues);
                }
                if(index != -1) {
                    toStore = index;
                }
                else {
                    toStore = anno_item.index();
                }
            }
        }
        return toStore;
    }

    @Override
    public Object toStoredValue(Object toDisplay, ConfigItem item) {
        if(item.value instanceof InputProperty){
            if(item.field.getType().equals(Integer.TYPE)){
                // Text that is not an integer, such as "4x", throws here and gives null.
                try{
                    toDisplay = Integer.valueOf((String) toDisplay);
                }
                catch (Exception e){
                    logWarn(tagCCConfig, "fail to convert value [" + toDisplay + "] to an integer value for Field: " + fieldName(item.field));
                    toDisplay = null;
                }
            }
        }
        else if(item.value instanceof SpinnerProperty){
            final SpinnerProperty anno_item = (SpinnerProperty) item.value;
            // Expects the Integer index from collectValue. An index outside the options array
            // gives null; otherwise index 1 with intValues {10, 20, 30} stores 20, an int field
            // without intValues stores the index itself, and a String field stores stringValues[1]
            // or, without stringValues, options[1].
            final int index = (int)toDisplay;
            if(index < 0 || index >= anno_item.options().length){
                logWarn(tagCCConfig, "fail to convert index " + index + " to be in valid range for Field: " + fieldName(item.field));
                toDisplay = null;
            }
            else {
                if (item.field.getType().equals(Integer.TYPE)) {
                    if(!isEmptyIntArray(anno_item.intValues())) {
                        toDisplay = anno_item.intValues()[index];
                    }
                } else if (item.field.getType().equals(String.class)) {
                    if(!isEmptyArray(anno_item.stringValues())) {
                        toDisplay = anno_item.stringValues()[index];
                    }
                    else{
                        toDisplay = anno_item.options()[index];
                    }
                }
            }
        }
        return toDisplay;
    }
}
