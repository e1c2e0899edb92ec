/*
 * Serializable speaker card: name, talk topic, HTML biography and photo link, with getters and
 * setters only. Member extends it without adding fields, so both kinds of card share the same
 * data.
 */
package com.elrino.model;

import java.io.Serializable;

/**
 * Speaker card: name, topic, biography and photo.
 */
public class Speeker implements Serializable {

    /**
     * Fixed so that serialized cards, including those of the Member subclass, stay readable while
     * the fields keep their shape.
     */
    private static final long serialVersionUID = 1L;
    /**
     * идентификатор докладчика, он же person_id мероприятий
     */
    private long id;
    /**
     * имя докладчика
     */
    private String title;
    /**
     * тема доклада
     */
    private String htmlContentShort;
    /**
     * биография с html
     */
    private String htmlContent;
    /**
     * ссылка на фотографию
     */
    private String extUrl;

    /**
     * Event records refer to a speaker by this id.
     */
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
}
