package com.obletia.list;

/**
 * One comic cell of a grid. finished is true when the comic was read to the end.
 */
public class list_comic {
    private final String cover, title, id;
    private final boolean finished;

    public list_comic(String cover, String title, String id) {
        this(cover, title, id, false);
    }

    public list_comic(String cover, String title, String id, boolean finished) {
        this.cover = cover;
        this.title = title;
        this.id = id;
        this.finished = finished;
    }

    public String getCover() { return cover; }

    public String getTitle() { return title; }

    public String getId() { return id; }

    public boolean isFinished() { return finished; }
}
