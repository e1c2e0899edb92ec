package com.elrino.model;

/**
 * Room (schedule category) with the colour its events are marked with.
 */
public class Room {

    private long id;
    private String title;
    /**
     * цвет зала, без альфа-канала
     */
    private int color;
    private int textColor;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Without an alpha channel the value is transparent as an Android colour; add 0xFF000000, e.g.
     * 0x3366CC becomes 0xFF3366CC.
     */
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
