/*
 * Empty base type for grid items; the protected constructor lets only subclasses and same-package
 * code create one.
 */
package com.selnotec.main.widget;

/**
 * 所有GridView出现的item都需要实现这个类.
 */
public class GridItem {
    protected GridItem() {
    }
}
