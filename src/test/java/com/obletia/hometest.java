/*
 * Checks main's home and category tabs against the comic server that apptest starts. The home
 * tests wait for the banner and the weekly and monthly grids to fill. The category tests open the
 * tab through categories(), then change category, tag or page and wait for the static comiclist
 * grid to reload. Replies arrive on OkHttp threads, so waits go through until() and read the grids
 * with titles(). Selection state is read from main's static fields sort, tag, sortcheck, tagcheck
 * and page.
 */
package com.obletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obletia.activity.main;
import com.obletia.activity.vwcomic;
import com.obletia.adapter.banneradapter;
import com.obletia.adapter.comicadapter;
import com.obletia.list.list_comic;
import com.obletia.util.FileStorageUtils;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class hometest extends apptest {

    /**
     * Gives the titles of the grid's comics in adapter order, or an empty list while no adapter is
     * set, so until() can poll it before the first reply.
     */
    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        if (list.getAdapter() != null) {
            for (list_comic comic : ((comicadapter) list.getAdapter()).getComicList()) titles.add(comic.getTitle());
        }
        return titles;
    }

    // Opens the category tab and waits for page 1 of the first category and tag.
    static main categories() throws Exception {
        main activity = launch();
        activity.findViewById(R.id.sort).performClick();
        // All three counts reach 2 only once the category list, the tag list and page 1 of the
        // first pair have arrived; 2 is also comicserver.PAGE, the most comics one page holds.
        until(() -> titles(main.comiclist).size() == 2 && main.sortlist.getChildCount() == 2 && main.taglist.getChildCount() == 2);
        return activity;
    }

    @Test
    public void homeShowsBannerAndGridsAndClosesLoading() throws Exception {
        main activity = launch();
        // Taken right after launch, the latest dialog is the loading dialog, which must be closed
        // once the home data is in.
        Dialog loading = ShadowDialog.getLatestDialog();
        RecyclerView wklist = activity.findViewById(R.id.wklist), molist = activity.findViewById(R.id.molist);
        // The banner and both grids come from the one getHomeData reply, so once molist has 5
        // titles the others are set too.
        until(() -> titles(molist).size() == 5);
        Banner<?, ?> banner = activity.findViewById(R.id.banner);
        assertEquals("星港少年", ((banneradapter) banner.getAdapter()).getData(0).getTitle());
        // The banner holds the reply's "new" list, the first three comics; weekly has all five in
        // file order and monthly has them reversed, so monthly starts with the last weekly title.
        assertEquals(3, ((banneradapter) banner.getAdapter()).getRealCount());
        assertEquals(List.of("星港少年", "雷鸣剑客", "火山学院", "深海探险队", "龙骑归来"), titles(wklist));
        assertEquals("龙骑归来", titles(molist).get(0));
        assertFalse(loading.isShowing());
        ((RecyclerView) banner.getViewPager2().getChildAt(0)).getChildAt(0).performClick();
        assertEquals(vwcomic.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeRetriesAfterNetworkFailure() throws Exception {
        // Port 1 on localhost refuses connections, so a home request to the source saved in
        // comicy.x fails.
        new FileStorageUtils(RuntimeEnvironment.getApplication()).writeFile("comicy.x", "https://localhost:1/wmcomic/mhw.php");
        main activity = launch();
        // launch() reads the saved source from comicy.x into main.API.
        assertEquals("https://localhost:1/wmcomic/mhw.php", main.API);
        // Pointing main.API back at MHW fills the grid only if the app sends the home request
        // again after the failure and reads main.API anew.
        main.API = MHW;
        RecyclerView wklist = activity.findViewById(R.id.wklist);
        until(() -> titles(wklist).size() == 5);
    }

    @Test
    public void categoryTabSelectsFirstCategoryAndTag() throws Exception {
        main activity = categories();
        // Both are the ids of the first category and the first tag in the server's lists.
        assertEquals("1", main.sort);
        assertEquals("1", main.tag);
        assertEquals(List.of("星港少年", "雷鸣剑客"), titles(main.comiclist));
        assertEquals(2, main.taglist.getAdapter().getItemCount());
        TextView first = (TextView) main.sortlist.getChildAt(0), second = (TextView) main.sortlist.getChildAt(1);
        assertEquals("热血", first.getText().toString());
        // The selected category is drawn in main.Appcolor and the others in #9e9e9e.
        assertEquals(Color.parseColor(main.Appcolor), first.getCurrentTextColor());
        assertEquals(Color.parseColor("#9e9e9e"), second.getCurrentTextColor());
    }

    @Test
    public void tappingTagOrCategoryReloadsThatPair() throws Exception {
        categories();
        // tagcheck holds the tapped position, 1, and tag holds the id at that position, "2"; the
        // category tap below works the same way.
        main.taglist.getChildAt(1).performClick();
        assertEquals("2", main.tag);
        assertEquals(1, main.tagcheck);
        until(() -> titles(main.comiclist).equals(List.of("龙骑归来")));
        main.sortlist.getChildAt(1).performClick();
        assertEquals("2", main.sort);
        assertEquals(1, main.sortcheck);
        // Category 2 has no comic with tag 2.
        until(() -> titles(main.comiclist).isEmpty());
    }

    @Test
    public void loadMoreAppendsNextPageAndRefreshGoesBackToPageOne() throws Exception {
        main activity = categories();
        // The reply may reach the grid's list only on the UI thread.
        List<list_comic> onmain = new ArrayList<>(((comicadapter) main.comiclist.getAdapter()).getComicList()) {
            @Override
            public boolean addAll(Collection<? extends list_comic> comics) {
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                return super.addAll(comics);
            }
        };
        // Putting an adapter over that list in place routes the next append through the check.
        main.comiclist.setAdapter(new comicadapter(activity, onmain));
        // Page 2 of a pair holding 3 comics: from = (2 − 1) × 2 = 2 gives one more comic, 3 in
        // all.
        main.smartlayout.autoLoadMore();
        until(() -> titles(main.comiclist).size() == 3 && main.smartlayout.getState() == RefreshState.None);
        assertEquals(2, main.page);
        // Page 3 is past the end: nothing is added.
        main.smartlayout.autoLoadMore();
        // main.page still becomes 3 and the layout goes back to None, although the reply for from
        // = 4, past a list of 3, is empty.
        until(() -> main.page == 3 && main.smartlayout.getState() == RefreshState.None);
        assertEquals(3, titles(main.comiclist).size());
        // Refresh goes back to page 1 and replaces the list, so the grid holds 2 again, not 5.
        main.smartlayout.autoRefresh();
        until(() -> titles(main.comiclist).size() == 2);
        assertEquals(1, main.page);
    }
}
