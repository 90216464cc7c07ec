package com.obletia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obletia.R;
import com.obletia.adapter.imgadapter;
import com.obletia.list.list_img;
import com.obletia.util.ReadProgressManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reader. It loads the comic's chapters from the current source (main.API) and shows one
 * chapter's pages top to bottom. While the pages scroll the progress is saved; the last page of
 * the last chapter marks the comic completed.
 */
public class vwcomic extends AppCompatActivity {

    /**
     * Whether the header and footer show; a tap on a page (imgadapter) flips it.
     */
    public static boolean controlShow = true;
    public static LinearLayout headlayout, footerlayout;
    private OkHttpClient client;
    private Handler handler;
    private RecyclerView imglist;
    private TextView chaptername;
    private String id, title, cover;
    private JSONArray chapters = new JSONArray();   //章节
    private int chapter = -1;   //当前章节
    private int page = -1;   //最上面的页

    /**
     * Opens the reader on a comic at a chapter index and page (0 and 0 for the start).
     */
    public static void open(Context context, String id, String title, String cover, int chapter, int page) {
        context.startActivity(new Intent(context, vwcomic.class)
                .putExtra("id", id).putExtra("title", title).putExtra("cover", cover)
                .putExtra("chapter", chapter).putExtra("page", page));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.vwcomic);
        handler = new Handler(Looper.getMainLooper());
        client = new OkHttpClient();
        id = getIntent().getStringExtra("id");
        title = getIntent().getStringExtra("title");
        cover = getIntent().getStringExtra("cover");

        controlShow = true;
        headlayout = findViewById(R.id.headlayout);
        headlayout.setBackgroundColor(Color.parseColor(main.Appcolor));
        footerlayout = findViewById(R.id.footerlayout);
        chaptername = findViewById(R.id.chaptername);
        ((TextView) findViewById(R.id.title)).setText(title);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        // Nothing happens past the first or the last chapter.
        findViewById(R.id.prev).setOnClickListener(v -> {
            if (chapter > 0) loadchapter(chapter - 1, 0);
        });
        findViewById(R.id.next).setOnClickListener(v -> {
            if (chapter < chapters.length() - 1) loadchapter(chapter + 1, 0);
        });

        imglist = findViewById(R.id.imglist);
        imglist.setLayoutManager(new LinearLayoutManager(this));
        // Also called after each layout that changes the visible pages.
        imglist.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                saveprogress();
            }
        });

        get("?action=getComicChapters&id=" + Uri.encode(id), data -> {
            chapters = data;
            loadchapter(getIntent().getIntExtra("chapter", 0), getIntent().getIntExtra("page", 0));
        });
    }

    /**
     * Shows a chapter's pages from the given page on.
     */
    private void loadchapter(int index, int position) {
        JSONObject item = chapters.optJSONObject(index);
        if (item == null) return;
        get("?action=getChapterImages&id=" + Uri.encode(id) + "&chapter=" + Uri.encode(item.optString("id")), data -> {
            List<list_img> imgs = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                imgs.add(new list_img(data.optString(i)));
            }
            chapter = index;
            page = -1;
            chaptername.setText(item.optString("name"));
            imglist.setAdapter(new imgadapter(this, imgs));
            imglist.scrollToPosition(position);
        });
    }

    /**
     * Saves the first visible page when it changes, and marks the comic completed once the last
     * page of the last chapter shows.
     */
    private void saveprogress() {
        LinearLayoutManager manager = (LinearLayoutManager) imglist.getLayoutManager();
        int first = manager.findFirstVisibleItemPosition();
        // No page laid out yet.
        if (first < 0) return;
        if (first != page) {
            page = first;
            JSONObject item = chapters.optJSONObject(chapter);
            ReadProgressManager.saveProgress(this, id, title, cover, chapter, item.optString("id"), item.optString("name"), page, main.API);
        }
        if (chapter == chapters.length() - 1 && manager.findLastVisibleItemPosition() == imglist.getAdapter().getItemCount() - 1) {
            ReadProgressManager.markCompleted(this, id, main.API);
        }
    }

    /**
     * Requests main.API + query and hands the reply's "data" array to done on the UI thread. A
     * network failure retries after 2 s, as main does.
     */
    private void get(String query, Consumer<JSONArray> done) {
        Request request = new Request.Builder().get().url(main.API + query).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                handler.postDelayed(() -> get(query, done), 2000);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        JSONArray data = new JSONObject(response.body().string()).getJSONArray("data");
                        handler.post(() -> done.accept(data));
                    } catch (JSONException ignored) {
                    }
                } else {
                    response.close();
                }
            }
        });
    }
}
