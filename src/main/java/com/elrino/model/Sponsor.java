/*
 * Serializable sponsor record (id, title, logo reference, HTML page) with getters and setters
 * only; SponsorCategory groups these records.
 */
package com.elrino.model;

import java.io.Serializable;

/**
 * Sponsor with its logo and HTML page.
 */
public class Sponsor implements Serializable {

    /**
     * Fixed so that serialized sponsors stay readable while the fields keep their shape.
     */
    private static final long serialVersionUID = 1L;
    private long id;
    private String title;
    /**
     * ссылка на логотип
     */
    private String image;
    private String htmlContent;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }
}
