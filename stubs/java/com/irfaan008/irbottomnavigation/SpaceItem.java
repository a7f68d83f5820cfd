/*
 * Stand-in for the bottom-navigation library's SpaceItem, which no package registry serves:
 * one bar item, its name and its icon.
 */
package com.irfaan008.irbottomnavigation;

public class SpaceItem {
    final String itemName;
    final int itemIcon;

    public SpaceItem(String itemName, int itemIcon) {
        this.itemName = itemName;
        this.itemIcon = itemIcon;
    }
}
