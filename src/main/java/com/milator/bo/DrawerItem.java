/*
 * Immutable pair of a drawer entry's text and icon id.
 */
package com.milator.bo;

public class DrawerItem {

    public final String text;
    public final int iconId;

    public DrawerItem(String text, int iconId) {
        this.text = text;
        this.iconId = iconId;
    }


}
