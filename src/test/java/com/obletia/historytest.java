/*
 * Checks the history tab of main against records written straight through ReadProgressManager,
 * with no reader opened. Each test saves records with read() and opens the tab with history(),
 * which calls launch() from apptest. It then compares the rows of historylist with what
 * getAllHistory returns for one source. The tests cover row order, the reader intent a row starts,
 * deleting and clearing, and keeping MHW and WMH records apart.
 */
package com.obletia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obletia.activity.main;
import com.obletia.util.ReadProgressManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

public class historytest extends apptest {

    // What the reader saves for a comic, a minute after the previous record.
    static void read(String id, String title, int chapter, int page, String source) {
        // Moving the Robolectric clock on a minute gives each record a later time than the one
        // before, which lets the list test expect the last comic read in row 0.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        // chapter is a 0-based index, while the chapter ID and name use chapter + 1, matching the
        // server's chapters 1, 2, … named 第1话, 第2话; so chapter 1 is saved as ID "2" and name
        // "第2话".
        ReadProgressManager.saveProgress(RuntimeEnvironment.getApplication(), id, title, "c", chapter, "" + (chapter + 1),
                "第" + (chapter + 1) + "话", page, source);
    }

    static main history() throws Exception {
        main activity = launch();
        // Idling the main looper runs what the click posted, so the rows are laid out before they
        // are read.
        activity.findViewById(R.id.history).performClick();
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    /**
     * Reads the title view of a laid-out child, so row must be below list.getChildCount().
     */
    static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void listsNewestFirstAndRowReopensReader() throws Exception {
        // 102 is read a minute after 101, so it must come first.
        read("101", "星港少年", 1, 2, MHW);
        read("102", "雷鸣剑客", 0, 1, MHW);
        main activity = history();
        RecyclerView list = activity.findViewById(R.id.historylist);
        assertEquals(2, list.getChildCount());
        assertEquals("雷鸣剑客", title(list, 0));
        assertEquals("星港少年", title(list, 1));
        assertEquals("第2话", ((TextView) list.getChildAt(1).findViewById(R.id.chaptername)).getText().toString());
        // Row 1 is 101, saved at chapter index 1 and page 2, and the reader intent must carry
        // those same values.
        list.getChildAt(1).performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals("101", reader.getStringExtra("id"));
        assertEquals(1, reader.getIntExtra("chapter", 0));
        assertEquals(2, reader.getIntExtra("page", 0));
    }

    @Test
    public void deleteRemovesOneAndClearShowsEmptyView() throws Exception {
        read("101", "星港少年", 0, 0, MHW);
        read("102", "雷鸣剑客", 0, 0, MHW);
        read("103", "火山学院", 0, 0, MHW);
        main activity = history();
        RecyclerView list = activity.findViewById(R.id.historylist);
        // Row 0 is 103, the newest of the three.
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // The row that moved up deletes its own record.
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // After both deletes only 101, the oldest, is left, both in the list and in the store.
        assertEquals(1, list.getChildCount());
        assertEquals("星港少年", title(list, 0));
        assertEquals("101", ReadProgressManager.getAllHistory(activity, MHW).get(0).optString("comicID"));
        assertEquals(1, ReadProgressManager.getAllHistory(activity, MHW).size());
        // Clearing swaps the list for the empty view and empties the MHW records; the checks
        // straight after the click need no idle.
        activity.findViewById(R.id.clear_history_btn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.history_emptyview).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(0, ReadProgressManager.getAllHistory(activity, MHW).size());
    }

    @Test
    public void sourcesKeepTheirRecordsApart() throws Exception {
        // main.API is MHW after reset, so the tab must show only the MHW record.
        read("101", "星港少年", 0, 0, MHW);
        read("201", "猫咪咖啡馆", 0, 0, WMH);
        main activity = history();
        RecyclerView list = activity.findViewById(R.id.historylist);
        assertEquals(1, list.getChildCount());
        assertEquals("星港少年", title(list, 0));
        // Clearing while viewing MHW must leave the WMH record in place.
        activity.findViewById(R.id.clear_history_btn).performClick();
        assertEquals("201", ReadProgressManager.getAllHistory(activity, WMH).get(0).optString("comicID"));
    }
}
