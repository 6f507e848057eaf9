/*
 * An empty class with no fields or methods of its own.
 */
package com.selnotec.main.viewData;

public class PlaceholderItem {

}
