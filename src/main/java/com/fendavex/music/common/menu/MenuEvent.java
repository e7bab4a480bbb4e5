/*
 * Carries the chosen MenuItem together with the item and position recorded when the menu was
 * shown.
 */
package com.fendavex.music.common.menu;

import android.view.MenuItem;

import java.util.EventObject;

public class MenuEvent<T> extends EventObject {

    private int position;
    private T item;
    private MenuItem menuItem;

    /**
     * Package-private, so only the menu classes in this package set the chosen item.
     */
    void setMenuItem(MenuItem menuItem){
        this.menuItem = menuItem;
    }

    public MenuItem getMenuItem(){
        return menuItem;
    }
    /**
     * Returns the same value as getMenuItem.
     */
    public MenuItem getSelectedMenuItem(){return menuItem;}
    public int getPosition(){return position;}

    /**
     * EventObject rejects a null source, so a new plain Object is passed as the source.
     */
    public MenuEvent()
    {
        super(new Object());
    }

    public MenuEvent(Object source) {
        super(source);
    }
    public T getItem(){
        return item;
    }
    public void setItem(T value){
        this.item = value;
    }
    public void setPosition(int value){
        this.position = value;
    }
}
