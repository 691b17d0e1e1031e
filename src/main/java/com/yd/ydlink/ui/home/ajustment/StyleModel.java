package com.yd.ydlink.ui.home.ajustment;

/**
 * One light style; its position in the list is its value in DP 109.
 */
public class StyleModel {
    private String name;

    public StyleModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
