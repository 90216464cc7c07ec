/*
 * Checks the search screen: sending a keyword with the startsearch button, the grid of matches in
 * searchlist, and the reader a match opens. It also covers what the user sees on an empty keyword,
 * an unreachable server and replies that are not comic JSON. find() builds the activity, types the
 * keyword and taps the button, and the tests then wait with until() for the grid or the toast. The
 * server keeps comics whose title contains the keyword anywhere.
 */
package com.obletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.obletia.activity.main;
import com.obletia.activity.search;
import com.obletia.activity.vwcomic;
import com.obletia.adapter.comicadapter;
import com.obletia.util.ReadProgressManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class searchtest extends apptest {

    static search find(String keyword) {
        search activity = Robolectric.buildActivity(search.class).setup().get();
        ((EditText) activity.findViewById(R.id.edittext)).setText(keyword);
        // The click sends the request, and each caller waits for the reply itself.
        activity.findViewById(R.id.startsearch).performClick();
        return activity;
    }

    @Test
    public void searchBarKeywordShowsMatchesWithFinishedMarkAndOpensReader() throws Exception {
        main home = launch();
        home.findViewById(R.id.gosearch).performClick();
        assertEquals(search.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Marking 101 finished before the search lets the match carry the mark.
        ReadProgressManager.markCompleted(home, "101", MHW);
        search activity = find("星港");
        RecyclerView list = activity.findViewById(R.id.searchlist);
        // 星港 is contained in only one title, so exactly one row appears.
        until(() -> list.getChildCount() == 1);
        comicadapter adapter = (comicadapter) list.getAdapter();
        assertEquals("星港少年", adapter.getComicList().get(0).getTitle());
        assertTrue(adapter.getComicList().get(0).isFinished());
        list.getChildAt(0).performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(vwcomic.class.getName(), reader.getComponent().getClassName());
        assertEquals("101", reader.getStringExtra("id"));
    }

    @Test
    public void keywordMatchingNothingShowsEmptyGrid() throws Exception {
        // A keyword found in no title gives an empty data list, which still sets an adapter, only
        // an empty one.
        RecyclerView list = find("不存在").findViewById(R.id.searchlist);
        until(() -> list.getAdapter() != null);
        assertEquals(List.of(), ((comicadapter) list.getAdapter()).getComicList());
    }

    @Test
    public void emptyKeywordWarnsAndSendsNothing() {
        RecyclerView list = find("").findViewById(R.id.searchlist);
        // No loading dialog and no adapter show that the request was never sent.
        assertEquals("搜索关键词不可为空！", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(list.getAdapter());
    }

    @Test
    public void networkErrorWarns() throws Exception {
        // Port 1 refuses the connection, so the request fails at once.
        main.API = "https://localhost:1/wmcomic/mhw.php";
        find("星港");
        until(() -> "网络出错，请重新搜索！".equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog must close on failure as well as on success.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void replyWithoutJsonOrDataClosesLoading() throws Exception {
        // This path answers with the plain text "ok", which is not JSON and gets the same warning
        // as a failed connection.
        main.API = "https://app.updatecheck.example/xmw/qd.php";
        find("星港");
        until(() -> "网络出错，请重新搜索！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // app.json has no "data": an empty grid.
        main.API = "https://app.updatecheck.example/xmw/app.json";
        RecyclerView list = find("星港").findViewById(R.id.searchlist);
        until(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
