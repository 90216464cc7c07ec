/*
 * Checks the source switch dialog, and the update and notice dialogs that main shows after launch
 * from the server's app.json. appjson() gives one test its own app.json, and apptest clears it
 * again before the next test. tap() presses the positive button of a ShowUtw dialog once it shows.
 * The switch test follows the new source from main.API to the grids and to the comicy.x file that
 * the next launch reads.
 */
package com.obletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.obletia.activity.main;
import com.obletia.util.FileStorageUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class sourcetest extends apptest {

    // The stand-in's app.json for this test.
    static void appjson(String json) throws Exception {
        // The path goes in stub.appjson, which comicserver reads on each request, so the next
        // launch gets this text.
        File file = File.createTempFile("app", ".json");
        file.deleteOnExit();
        Files.writeString(file.toPath(), json);
        System.setProperty("stub.appjson", file.getPath());
    }

    // Waits for the ShowUtw dialog with that button, then taps the button.
    static void tap(String button) throws Exception {
        until(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Matching the button text tells the wanted dialog apart from the loading dialog,
            // which may still be the latest.
            return dialog.isShowing() && button.equals(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the click posted before the test looks for the started activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchReloadsOtherSourceAndSurvivesRestart() throws Exception {
        main activity = launch();
        RecyclerView wklist = activity.findViewById(R.id.wklist);
        until(() -> hometest.titles(wklist).size() == 5);
        // A nonzero category position shows whether switching resets it; it must be 0 afterwards.
        main.sortcheck = 1;
        activity.findViewById(R.id.setcomicy).performClick();
        AlertDialog cancelled = (AlertDialog) ShadowDialog.getLatestDialog();
        cancelled.findViewById(R.id.wmh).performClick();
        // Cancel leaves main.API as it was, though wmh was picked.
        cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(MHW, main.API);
        activity.findViewById(R.id.setcomicy).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RadioButton mhw = dialog.findViewById(R.id.mhw);
        // The dialog checks the current source's button, so the cancelled choice left no trace.
        assertTrue(mhw.isChecked());
        dialog.findViewById(R.id.wmh).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the switch the home grids reload from WMH, and the category tab takes that
        // source's first category, "7".
        until(() -> hometest.titles(wklist).equals(List.of("猫咪咖啡馆", "放学后社团", "小镇日记")) && "7".equals(main.sort));
        until(() -> hometest.titles(main.comiclist).equals(List.of("猫咪咖啡馆")));
        assertEquals(0, main.sortcheck);
        assertEquals(WMH, new FileStorageUtils(activity).readFile("comicy.x"));
        // Putting main.API back shows that the next launch restores WMH from comicy.x.
        main.API = MHW;
        launch();
        assertEquals(WMH, main.API);
    }

    @Test
    public void higherVersionOffersUpdateThatOpensLinkAndCloses() throws Exception {
        // Version "102" brings the update dialog, unlike "101" in the next test; its 更新 button
        // opens link with ACTION_VIEW and finishes main.
        appjson("{\"ver\":\"102\",\"text\":\"新版\",\"link\":\"https://app.updatecheck.example/xmw/app.apk\",\"hd\":\"ok\"}");
        main activity = launch();
        tap("更新");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://app.updatecheck.example/xmw/app.apk", browser.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noticeShowsWithoutUpdateAndOpensItsLink() throws Exception {
        // hd_title, hd_btn and hd_link give the notice dialog, whose button opens hd_link while
        // main stays open.
        appjson("{\"ver\":\"101\",\"hd\":\"ok\",\"hd_title\":\"活动\",\"hd_btn\":\"去看看\",\"hd_link\":\"https://app.updatecheck.example/hd\"}");
        main activity = launch();
        tap("去看看");
        assertEquals("https://app.updatecheck.example/hd", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void defaultAppJsonShowsNoDialog() throws Exception {
        launch();
        shadowOf(Looper.getMainLooper()).idle();
        // With the default app.json the only dialog shown is the loading dialog from launch: no
        // update and no notice.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
