/*
 * Serializable news item whose publication date arrives as text and is parsed into a Date so items
 * can be sorted by day. setCreationDate keeps the raw string and, when it parses, the Date that
 * compareTo and getDate use.
 */
package com.elrino.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class News implements Serializable, Comparable<News> {

    private static final long serialVersionUID = 1L;
    /**
     * идентификатор новости
     */
    private long id;
    /**
     * заголовок новости
     */
    private String title;
    /**
     * краткое содержимое с html
     */
    private String htmlContentShort;
    /**
     * содержимое с html
     */
    private String htmlContent;
    /**
     * ссылка на страницу сайта
     */
    private String extUrl;
    /**
     * Дата публикации
     */
    private String creationDate;

    /**
     * Parsed from creationDate; stays null until a parsable string is set, and a null or
     * unparsable string leaves the previous value.
     */
    private Date day;

    private int items;
    /**
     * Static, so one formatter serves every instance. Parsing stops after the day, so trailing
     * time text is ignored and day falls at midnight of that date.
     */
    private static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

    public int getItems() {
        return items;
    }

    public void setItems(int items) {
        this.items = items;
    }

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

    public String getHtmlContentShort() {
        return htmlContentShort;
    }

    public void setHtmlContentShort(String htmlContentShort) {
        this.htmlContentShort = htmlContentShort;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public String getExtUrl() {
        return extUrl;
    }

    public void setExtUrl(String extUrl) {
        this.extUrl = extUrl;
    }

    public void setCreationDate(String date) {
        creationDate = date;
        if (creationDate != null) {
            try {
                // On a parse failure day keeps its old value, while creationDate already holds the
                // new text.
                day = df.parse(creationDate);
            } catch (ParseException ignored) {
            }
        }
    }

    public String getCreationDate() {
        return creationDate;
    }

    @Override
    public int compareTo(News another) {
        // Orders by day, earlier first; if either item has no parsed date, the result is 0.
        return another.day != null && this.day != null ? this.day.compareTo(another.getDate()) : 0;
    }

    public Date getDate() {
        return day;
    }
}
