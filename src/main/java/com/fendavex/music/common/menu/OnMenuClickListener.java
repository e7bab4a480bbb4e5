/*
 * Callback that receives the MenuEvent for the item chosen in a menu.
 */
package com.fendavex.music.common.menu;

public interface OnMenuClickListener {

    void Click(MenuEvent e);

}
