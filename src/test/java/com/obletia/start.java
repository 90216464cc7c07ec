package com.obletia;

import androidx.recyclerview.widget.RecyclerView;

import com.obletia.activity.main;
import com.obletia.adapter.banneradapter;
import com.obletia.adapter.comicadapter;
import com.obletia.list.list_comic;
import com.youth.banner.Banner;

import org.junit.Test;

/**
 * The app's start with Robolectric as the host (README: mvn test -Dtest=start). It starts the
 * stand-in server, launches main, lets its replies arrive and prints what the home screen shows.
 */
public class start extends apptest {

    @Test
    public void run() throws Exception {
        main activity = launch();
        Banner<?, ?> banner = activity.findViewById(R.id.banner);
        RecyclerView wklist = activity.findViewById(R.id.wklist), molist = activity.findViewById(R.id.molist);
        until(() -> banner.getAdapter() != null && wklist.getAdapter() != null && molist.getAdapter() != null);
        banneradapter adapter = (banneradapter) banner.getAdapter();
        System.out.println("source: " + main.API);
        for (int i = 0; i < adapter.getRealCount(); i++) System.out.println("banner: " + adapter.getData(i).getTitle());
        for (list_comic comic : ((comicadapter) wklist.getAdapter()).getComicList()) System.out.println("weekly: " + comic.getTitle());
        for (list_comic comic : ((comicadapter) molist.getAdapter()).getComicList()) System.out.println("monthly: " + comic.getTitle());
    }
}
