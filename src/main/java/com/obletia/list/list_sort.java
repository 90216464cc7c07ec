package com.obletia.list;

/**
 * One category or tag: the name shown and the id sent to getCategoryComics.
 */
public class list_sort {
    private final String name, id;

    public list_sort(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() { return name; }

    public String getId() { return id; }
}
