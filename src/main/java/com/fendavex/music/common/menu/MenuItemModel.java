/*
 * Holds one menu entry: a title resource id used by templates, a resolved title used by copies, an
 * action id that is an enum ordinal, an icon resource and an enabled flag.
 */
package com.fendavex.music.common.menu;

public class MenuItemModel {

    private int titleRes;
    private String title;
    private int actionId;
    private int icon;
    private boolean enabled;

    public void setTitle(String title){
        this.title = title;
    }
    /**
     * Package-private, so only the builders in this package assign ids.
     */
    void setActionId(int actionId){
        this.actionId = actionId;
    }
    public int getActionId(){
       return actionId;
    }
    int getTitleRes() {
        return titleRes;
    }
    public String getTitle(){
        return title;
    }
    public int getIcon() {
        return icon;
    }
    Boolean isEnabled(){
        return enabled;
    }
    void setTitleRes(int value){
        this.titleRes = value;
    }
    public void setIcon(int value){
        this.icon = value;
    }
    /**
     * The value is unboxed into the primitive field, so passing null throws NullPointerException.
     */
    void setEnabled(Boolean value){
        this.enabled = value;
    }

}
