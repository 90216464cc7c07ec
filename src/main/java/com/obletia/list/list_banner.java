package com.obletia.list;

/**
 * One banner page on the home tab: a comic's title, cover and id.
 */
public class list_banner {
    private final String title, cover, id;

    public list_banner(String title, String cover, String id) {
        this.title = title;
        this.cover = cover;
        this.id = id;
    }

    public String getTitle() { return title; }

    public String getCover() { return cover; }

    public String getId() { return id; }
}
