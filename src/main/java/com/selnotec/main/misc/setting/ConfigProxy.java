/*
 * Turns the static fields of DebugSettings into a list of ConfigItems by reflection, and moves
 * values between those fields and Hashtables keyed by field name. A field becomes an item only
 * when it carries Property and a title, switch, input, button or spinner annotation that its
 * parser accepts. The list is parsed on first use and then kept in a static field shared by every
 * subclass. getValues and setValues both skip title and button items, and an ItemFilter can narrow
 * them and a ValueConverter translate their values. runAction calls a ConfigFGMgr method chosen by
 * a string.
 */
package com.selnotec.main.misc.setting;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.misc.config.DebugSettings;
import com.selnotec.main.misc.setting.annotation.ButtonProperty;
import com.selnotec.main.misc.setting.annotation.InputProperty;
import com.selnotec.main.misc.setting.annotation.Property;
import com.selnotec.main.misc.setting.annotation.SpinnerProperty;
import com.selnotec.main.misc.setting.annotation.SwitchProperty;
import com.selnotec.main.misc.setting.annotation.TitleProperty;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import static com.selnotec.main.misc.AppLogger.logError;
import static com.selnotec.main.misc.AppLogger.logFatal;
import static com.selnotec.main.misc.AppLogger.logInfo;
import static com.selnotec.main.misc.AppLogger.logTrace;
import static com.selnotec.main.misc.AppLogger.logWarn;
import static com.selnotec.main.misc.CollectionUtils.isEmptyCollection;

abstract class ConfigProxy<Input, Output> {
    public static final String tagCCConfig = "CCConfig";
    /**
     * Decides which items getValues and setValues handle; returning false leaves the item out, and
     * a null filter admits every item.
     */
    interface ItemFilter {
        public boolean accept(ConfigItem item);
    }
    /**
     * Maps between the value a field holds and the value a widget shows; a null from either method
     * makes getValues or setValues skip that item.
     */
    interface ValueConverter{
        public Object toStoredValue(Object toDisplay, ConfigItem item);
        public Object toDisplayValue(Object toStore, ConfigItem item);
    }
    @NonNull private static Class<?> configClass(){
        return DebugSettings.class;
    }
    /**
     * Passing the Class as the receiver works only for static fields, where Java ignores it; any
     * failure, such as a non-static or inaccessible field, yields null, and callers then skip the
     * item.
     */
    @Nullable static Object readValue(Field field){
        try{
            return field.get(configClass());
        }
        catch (Throwable error){
            return null;
        }
    }
    /**
     * A failed set, for example a value whose type does not fit the field, is only logged, so the
     * field keeps its old value.
     */
    private static void writeValue(Field field, Object value){
        try{
            field.set(configClass(),value);
        }
        catch (Throwable error){
            logWarn(tagCCConfig, "fail to set value to field, " + field.getName() + ", " + field.getType() + " -> " + value);
        }
    }
    @Nullable static String fieldName(Field field){
        try{
            return field.getName();
        }
        catch (Throwable error){
            return null;
        }
    }
    // tries a no-argument action first, then one that takes the host
    static void runAction(String action, SettingHost conf){
        try {
            Class cls = ConfigFGMgr.class;
            Method method = cls.getMethod(action);
            method.invoke(cls);
        } catch(Throwable error) {
            logError("setting_debug", "BaseProxy:runAction:112: ignored=" + error.getMessage());
            try {
                Class cls = ConfigFGMgr.class;
                Method method = cls.getMethod(action, SettingHost.class);
                method.invoke(cls, conf);
            } catch(Throwable ignored) {
                logError("setting_debug", "BaseProxy:runAction:119:ignored=" + ignored.getMessage());
            }
        }
    }

    /**
     * One usable config field: field is the reflected DebugSettings field, annotation its
     * Property, and value the kind annotation returned by the matching parser, which callers test
     * with instanceof to choose how to read, write or show the field.
     */
    static class ConfigItem{
        Field field = null;
        Property annotation = null;
        Object value = null;
        private ConfigItem(@NonNull Field field, @NonNull Property anno, @NonNull Object value){
            this.field = field;
            this.annotation = anno;
            this.value = value;
        }
    }
    /**
     * Set by the first getItems call that parses without throwing; after a failure it stays null,
     * getItems returns null and the next call tries again.
     */
    private static List<ConfigItem> cachedItems = null;
    static List<ConfigItem> getItems(){
        if(cachedItems == null){
            try{
                cachedItems = parseItems();
            }
            catch (Throwable error){
                logWarn(tagCCConfig, "error occurs while parsing annotations, error: " + error.getMessage());
            }
        }
        return cachedItems;
    }
    /**
     * The kind checks run in a fixed order, so a field with several kind annotations is treated as
     * the first of title, switch, input, button, spinner. Fields without Property, without a kind
     * annotation, or whose parser returns null are logged and left out. getDeclaredFields gives no
     * guaranteed order, so display order comes from Property.order.
     */
    private static List<ConfigItem> parseItems(){
        final Class<?> cls = configClass();
        final Field[] fields = cls.getDeclaredFields();
        List<ConfigItem> items = new ArrayList<>();
        for(Field field : fields) {
            Property anno = null;
            if (!field.isAnnotationPresent(Property.class)) {
                logWarn(tagCCConfig, "'property' annotation is not found in field: " + field.getName());
                continue;
            } else {
                anno = field.getAnnotation(Property.class);
            }
            Object value = null;
            if (field.isAnnotationPresent(TitleProperty.class)) {
                value = TitleProperty.TitlePropertyParser.getAnnotation(field);
            }  else if (field.isAnnotationPresent(SwitchProperty.class)) {
                value = SwitchProperty.SwitchPropertyParser.getValidAnnotation(field);
            } else if (field.isAnnotationPresent(InputProperty.class)) {
                value = InputProperty.InputPropertyParser.getValidAnnotation(field);
            } else if (field.isAnnotationPresent(ButtonProperty.class)) {
                value = ButtonProperty.ButtonPropertyParser.getValidAnnotation(field);
            }  else if (field.isAnnotationPresent(SpinnerProperty.class)) {
                value = SpinnerProperty.SpinnerPropertyParser.getValidAnnotation(field);
            }
            if(value == null) {
                logWarn(tagCCConfig, "invalid field is found: " + field.getName());
            }
            else {
                logInfo(tagCCConfig, "field is added: " + field.getName() + ", " + anno + ", " + value);
                items.add(new ConfigItem(field, anno, value));
            }
        }
        logInfo(tagCCConfig, "parse end, " + items.size() + " config value is added.");
        return items;
    }

    /**
     * Writes each table entry whose key equals a field name; fields without an entry keep their
     * value and extra keys are ignored. The converter runs first, then the kind's coerceValue
     * shapes the result; a null from either skips the field. For example {"foo": true} with no
     * converter reaches a switch field foo as SwitchPropertyParser.coerceValue(true).
     */
    static void setValues(Hashtable<String, Object> items, ItemFilter filter, ValueConverter convertor){
        List<ConfigItem> item_list = getItems();
        if(isEmptyCollection(item_list)){
            return;
        }
        logFatal(tagCCConfig, "SET, " + StringUtils.argsToString(new Object[]{items}));
        for(ConfigItem item : item_list){
            if(item.value instanceof TitleProperty || item.value instanceof ButtonProperty
                    || (filter != null && !filter.accept(item))){
                continue;
            }
            final String name = fieldName(item.field);
            if(name == null || !items.containsKey(name)){
                continue;
            }
            Object value = items.get(name);
            if(convertor != null){
                final Object display_value = value;
                value = convertor.toStoredValue(value, item);
                if(value == null){
                    logWarn(tagCCConfig, "set, value is converted to NULL by app, " + name + ", " + display_value);
                    continue;
                }
            }
            Object shaped = value;
            if(item.value instanceof  SwitchProperty) {
                shaped = SwitchProperty.SwitchPropertyParser.coerceValue(value);
            }
            else if(item.value instanceof  InputProperty){
                shaped = InputProperty.InputPropertyParser.coerceValue(value, item.field, (InputProperty) item.value);
            }
            else if(item.value instanceof SpinnerProperty){
                shaped = SpinnerProperty.SpinnerPropertyParser.coerceValue(value, item.field, (SpinnerProperty) item.value);

            }
            if(shaped == null){
                logWarn(tagCCConfig, "set, value is converted to NULL by shaping, " + name + ", " + value);
                continue;
            }
            writeValue(item.field, shaped);
        }
    }

    /**
     * Builds a fresh table from the current field values; a field that reads null is left out, so
     * the table never holds null values, which Hashtable would reject anyway.
     */
    static Hashtable<String, Object> getValues(ItemFilter filter, ValueConverter convertor){
        Hashtable<String, Object> uiValues = new Hashtable<>();
        List<ConfigItem> items = getItems();
        if(isEmptyCollection(items)){
            return uiValues;
        }
        for(ConfigItem item : items){
            if(item.value instanceof TitleProperty || item.value instanceof ButtonProperty|| (filter != null && !filter.accept(item))){
                continue;
            }
            final String name = fieldName(item.field);
            Object value = readValue(item.field);
            if(name == null || value == null){
                continue;
            }
            if(convertor != null){
                Object display_value = value;
                value = convertor.toDisplayValue(value, item);
                if(value == null){
                    logWarn(tagCCConfig, "get, value is converted to NULL, " + name + ", " + display_value);
                    continue;
                }
            }
            uiValues.put(name, value);
        }
        logTrace(tagCCConfig, "GET, " + StringUtils.argsToString(new Object[]{uiValues}));
        return uiValues;
    }


}
