package com.elrino.model;

import java.util.List;

/**
 * Sponsor category (gold, silver...) with its header colours, its place in the list and its
 * sponsors.
 */
public class SponsorCategory {

    /**
     * цвет текста заголовка, если сервер его не прислал
     */
    public static final int TEXT_COLOR_DEF = 0xFFFFFFFF;

    private long id;
    private String title;
    private int color;
    private int textColor;
    /**
     * The category's place in the list; this class does not sort by it.
     */
    private int order;
    /**
     * The list is stored as given, not copied, so later changes by the caller show here; null
     * until set.
     */
    private List<Sponsor> sponsors;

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

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public List<Sponsor> getSponsors() {
        return sponsors;
    }

    public void setSponsors(List<Sponsor> sponsors) {
        this.sponsors = sponsors;
    }
}
