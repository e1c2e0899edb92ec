package com.elrino.model;

/**
 * Member card; it holds the same data as a speaker's, so the speakers list shows it too.
 */
public class Member extends Speeker {

    /**
     * Member adds no fields, so its serial form is Speeker's fields.
     */
    private static final long serialVersionUID = 1L;
}
