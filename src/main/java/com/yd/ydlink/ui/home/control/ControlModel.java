/*
 * Holds one row of the function picker: the ear it belongs to (0 or 1 in the picker lists built
 * here), the trigger slot, the function id and the name shown for it. The fragment fills these
 * fields once and then reads the rows back when a row is picked.
 */
package com.yd.ydlink.ui.home.control;

public class ControlModel {
    private Integer twsType;
    private int trigger;
    private int  funId ;
    private int selected;
    private String name;

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public Integer getTws() {
        return twsType;
    }

    public void setTws(Integer tws) {
        this.twsType = tws;
    }

    public int getTriggerId() {
        return trigger;
    }

    public void setTriggerId(int triggerId) {
        this.trigger = triggerId;
    }

    public int getFunId() {
        return funId;
    }

    public void setFunId(int funId) {
        this.funId = funId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
