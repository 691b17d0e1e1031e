package com.yd.ydlink.ui.home.ajustment;

/**
 * One colour mode; its position in the list is its value in DP 110.
 */
public class ColourModel {
    private String name;

    public ColourModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
