/*
 * Holds one history record rebuilt from the JSON that ReadProgressManager stores, and cannot be
 * changed once built. chapterIndex and imagePosition are the values vwcomic.open takes to reopen
 * the reader where it stopped. lastReadTime, in epoch milliseconds, and chapterID are stored but
 * have no getter; rows show lastReadTimeStr instead.
 */
package com.obletia.list;

/**
 * One reading history record, as ReadProgressManager keeps it.
 */
public class list_history {
    private final String comicID, comicTitle, comicCover, chapterID, chapterName, lastReadTimeStr, source;
    private final int chapterIndex, imagePosition;
    private final long lastReadTime;

    /**
     * The parameters follow the field order that saveProgress writes, with chapterIndex before
     * chapterID.
     */
    public list_history(String comicID, String comicTitle, String comicCover, int chapterIndex, String chapterID,
                        String chapterName, int imagePosition, long lastReadTime, String lastReadTimeStr, String source) {
        this.comicID = comicID;
        this.comicTitle = comicTitle;
        this.comicCover = comicCover;
        this.chapterIndex = chapterIndex;
        this.chapterID = chapterID;
        this.chapterName = chapterName;
        this.imagePosition = imagePosition;
        this.lastReadTime = lastReadTime;
        this.lastReadTimeStr = lastReadTimeStr;
        this.source = source;
    }

    public String getComicID() { return comicID; }

    public String getComicTitle() { return comicTitle; }

    public String getComicCover() { return comicCover; }

    public int getChapterIndex() { return chapterIndex; }

    public String getChapterName() { return chapterName; }

    public int getImagePosition() { return imagePosition; }

    public String getLastReadTimeStr() { return lastReadTimeStr; }

    public String getSource() { return source; }
}
