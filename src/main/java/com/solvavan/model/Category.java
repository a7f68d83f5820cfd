package com.solvavan.model;

import java.io.Serializable;

/**
 * A category, album or playlist of the server's catalogue: its id and name.
 */
public class Category implements Serializable {
    private final String id;
    private final String name;

    public Category(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
