package com.obletia.list;

/**
 * One page of a chapter: the image URL.
 */
public class list_img {
    private final String img;

    public list_img(String img) {
        this.img = img;
    }

    public String getImg() { return img; }
}
