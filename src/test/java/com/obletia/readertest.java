/*
 * Checks the reader, vwcomic, against the comic server. It covers the chapter and page the reader
 * opens at, moving between chapters, toggling the header and footer, and the progress and finished
 * marks stored in ReadProgressManager. Each test opens the reader through read(), which starts it
 * the way the app does, by the intent vwcomic.open builds. read() then waits for the chapter name
 * and page count with waitchapter(). The last test follows the finished mark to main's category
 * grid.
 */
package com.obletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obletia.activity.main;
import com.obletia.activity.search;
import com.obletia.activity.vwcomic;
import com.obletia.adapter.comicadapter;
import com.obletia.util.ReadProgressManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class readertest extends apptest {

    // Opens the reader through vwcomic.open, from the search screen, and waits for the chapter's pages.
    static vwcomic read(String id, int chapter, int page, String name, int pages) throws Exception {
        // search serves only as the Context that vwcomic.open starts from; create() is enough,
        // since nothing on it is shown.
        search from = Robolectric.buildActivity(search.class).create().get();
        vwcomic.open(from, id, "t" + id, "c", chapter, page);
        // The intent is taken from the shadow and used to build the reader, so the extras are
        // exactly the ones open put in.
        Intent intent = shadowOf(from).getNextStartedActivity();
        vwcomic activity = Robolectric.buildActivity(vwcomic.class, intent).setup().get();
        waitchapter(activity, name, pages);
        return activity;
    }

    static void waitchapter(vwcomic activity, String name, int pages) throws Exception {
        RecyclerView list = activity.findViewById(R.id.imglist);
        TextView chapter = activity.findViewById(R.id.chaptername);
        // Checking the name as well as the count tells apart chapters with equal page counts, such
        // as the two chapters of 102.
        until(() -> name.equals(chapter.getText().toString()) && list.getAdapter().getItemCount() == pages);
    }

    static int firstpage(vwcomic activity) {
        RecyclerView list = activity.findViewById(R.id.imglist);
        // The index of the first page on screen, or RecyclerView.NO_POSITION (−1) while none is
        // laid out.
        return ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
    }

    @Test
    public void openShowsFirstChapterAndSavesProgress() throws Exception {
        // Chapter index 0 of 101 shows as 第1话 with 3 pages.
        vwcomic activity = read("101", 0, 0, "第1话", 3);
        assertEquals("t101", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        JSONObject record = ReadProgressManager.getAllHistory(activity, MHW).get(0);
        assertEquals("101", record.getString("comicID"));
        assertEquals("第1话", record.getString("chapterName"));
        // The chapter ID is the server's 1-based id, so index 0 is stored as "1".
        assertEquals("1", record.getString("chapterID"));
        assertEquals(0, record.getInt("imagePosition"));
        assertEquals(MHW, record.getString("source"));
    }

    @Test
    public void nextAndPreviousLoadNeighbourChaptersAndStopAtTheEnds() throws Exception {
        vwcomic activity = read("102", 0, 0, "第1话", 2);
        // Previous on the first chapter must leave it there, or the wait for 第2话 after next would
        // fail.
        activity.findViewById(R.id.prev).performClick();
        activity.findViewById(R.id.next).performClick();
        waitchapter(activity, "第2话", 2);
        // Next on 102's second and last chapter must not move, so the following previous lands on
        // 第1话.
        activity.findViewById(R.id.next).performClick();
        activity.findViewById(R.id.prev).performClick();
        waitchapter(activity, "第1话", 2);
    }

    @Test
    public void tapOnPageHidesAndShowsHeaderAndFooter() throws Exception {
        vwcomic activity = read("101", 0, 0, "第1话", 3);
        RecyclerView list = activity.findViewById(R.id.imglist);
        // A tap on a page's image flips vwcomic.controlShow and hides or shows the static
        // headlayout and footerlayout with it.
        list.getChildAt(0).findViewById(R.id.pic).performClick();
        assertFalse(vwcomic.controlShow);
        assertEquals(View.GONE, vwcomic.headlayout.getVisibility());
        assertEquals(View.GONE, vwcomic.footerlayout.getVisibility());
        list.getChildAt(0).findViewById(R.id.pic).performClick();
        assertTrue(vwcomic.controlShow);
        assertEquals(View.VISIBLE, vwcomic.headlayout.getVisibility());
        assertEquals(View.VISIBLE, vwcomic.footerlayout.getVisibility());
    }

    @Test
    public void reopensAtChapterAndPage() throws Exception {
        // Index 1 is 第2话 with 4 pages; the reader must scroll to page 2 and store it again as
        // imagePosition.
        vwcomic activity = read("101", 1, 2, "第2话", 4);
        until(() -> firstpage(activity) == 2);
        assertEquals(2, ReadProgressManager.getAllHistory(activity, MHW).get(0).getInt("imagePosition"));
    }

    @Test
    public void lastPageOfLastChapterMarksComicFinished() throws Exception {
        // Both pages of chapter 1 show, but it is not the last chapter.
        vwcomic activity = read("102", 0, 0, "第1话", 2);
        // Both pages of chapter 1 show, but 102 has a second chapter, so it is not yet finished.
        assertFalse(ReadProgressManager.isCompleted(activity, "102", MHW));
        activity.findViewById(R.id.next).performClick();
        // Reaching the last chapter, whose two pages show at once, marks 102 finished.
        until(() -> ReadProgressManager.isCompleted(activity, "102", MHW));
        // One chapter of three pages: the third is not shown yet.
        vwcomic other = read("103", 0, 0, "第1话", 3);
        assertFalse(ReadProgressManager.isCompleted(other, "103", MHW));
        ((RecyclerView) other.findViewById(R.id.imglist)).scrollToPosition(2);
        until(() -> ReadProgressManager.isCompleted(other, "103", MHW));
        // Category 1 with tag 1 lists 101 then 102, and only 102, now finished, carries the mark
        // in the grid.
        hometest.categories();
        assertTrue(((comicadapter) main.comiclist.getAdapter()).getComicList().get(1).isFinished());
        assertFalse(((comicadapter) main.comiclist.getAdapter()).getComicList().get(0).isFinished());
    }
}
