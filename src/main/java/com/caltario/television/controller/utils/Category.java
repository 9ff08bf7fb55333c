package com.caltario.television.controller.utils;

/**
 * A news category: the label shown to the user and the key sent to the server.
 */
public class Category {

    private String name, type;

    public Category(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    /**
     * The label, the same value as getName.
     */
    public String getTitle() {
        return name;
    }

    public String getType() {
        return type;
    }
}
