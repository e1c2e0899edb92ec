package com.elrino.model;

/**
 * HTML text of one about-style block.
 */
public class About {

    /**
     * содержимое с html
     */
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
