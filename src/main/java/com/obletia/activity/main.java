/*
 * Home screen of a comic browser that loads its content over HTTP from a chosen comic-source API.
 * The API address is kept in the file comicy.x; a default is written there on first run and used
 * as is later. onCreate shows a loading overlay, then fetches home data (banner, weekly and
 * monthly lists) through setbanner and categories and tags through setsort; setsort then calls
 * loadcomic for paged category results. Each request goes through OkHttp, and UI work is posted
 * back to the main-looper handler. Much of the state is static (API, sort, tag, page, handler, the
 * list views), so handler and client must exist before setbanner, setsort or loadcomic run, and
 * loadcomic relies on sort and tag set by setsort. The bottom bar switches between the home,
 * category and history panels and opens a dialog that switches source, resets the selection and
 * reloads everything.
 */
package com.obletia.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.obletia.R;
import com.obletia.adapter.banneradapter;
import com.obletia.adapter.comicadapter;
import com.obletia.adapter.historyadapter;
import com.obletia.adapter.sortadapter;
import com.obletia.adapter.tagadapter;
import com.obletia.list.list_banner;
import com.obletia.list.list_comic;
import com.obletia.list.list_history;
import com.obletia.list.list_sort;
import com.obletia.util.BrowserUtil;
import com.obletia.util.FileStorageUtils;
import com.obletia.util.ReadProgressManager;
import com.obletia.util.ShowUtw;
import com.obletia.util.load;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.transformer.ScaleInTransformer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class main extends AppCompatActivity {

    /**
     * Static so the static loadcomic can reach it; after the first refresh it holds a
     * comicadapter, and load-more casts its current adapter to that type.
     */
    public static RecyclerView comiclist;
    public static RecyclerView sortlist;
    public static RecyclerView taglist;
    /**
     * Pull-to-refresh container around the category results; its refresh and load-more listeners
     * are attached only after setsort succeeds.
     */
    public static SmartRefreshLayout smartlayout;
    private BottomNavigationView boview;
    private RecyclerView wklist;
    private Banner banner;
    private RecyclerView molist;
    private RecyclerView historylist;
    private LinearLayout historylayout;   //记录栏目
    private LinearLayout history_emptyview;    //无记录页面
    private TextView clear_history_btn;   //清空按钮
    private ImageView btnCacheProgress; //缓存按钮
    /**
     * 1-based page of category results: raised by one before a load-more request, reset to 1 on
     * refresh, and lowered again when a load-more call fails.
     */
    public static int page = 1;
    /**
     * Main-looper handler created in onCreate; requests are posted through it and results are
     * posted back to it, so it is null until onCreate has run.
     */
    public static Handler handler;
    /**
     * One OkHttpClient created in onCreate and shared by every request here.
     */
    private static OkHttpClient client;
    /**
     * Filled from the update-check JSON; optString gives an empty string and optInt gives 0 when a
     * key is missing.
     */
    public static String AD_TEXT, AD_BTN, AD_STATUS;
    public static int AD_COUNT;
    public static boolean AD_BC;
    /**
     * Set in onCreate to a path under dayad/ named after today's date in yyyyMMdd form with a .txt
     * suffix.
     */
    public static String YMD_FILE;
    /**
     * Inserted as a path segment into both update-check request URLs.
     */
    public static String Appbs = "xmw";//app标识
    /**
     * Parsed with Color.parseColor for the page background, the bottom-bar tint and the banner
     * indicator, so it must stay a valid color string or parseColor throws
     * IllegalArgumentException.
     */
    public static String Appcolor = "#008cfd";//主题色
    /**
     * Compared with the server's "ver" value; the update dialog appears only when the server
     * number is strictly greater, e.g. 102 against 101.
     */
    public static int Appver = 101;

    /**
     * Reset to 0 together with sort and tag whenever the comic source is switched.
     */
    public static int sortcheck = 0;
    public static int tagcheck = 0;

    /**
     * Base endpoint that every content request appends its query to; onCreate overwrites it from
     * comicy.x, and history reads and deletes are keyed by it.
     */
    public static String API = "https://api.comicsource.example/wmcomic/index.php";
    /**
     * Source picked in the switch dialog: "mhw", "wmh", or null when no radio button was clicked.
     */
    public static String comicy;

    /**
     * Category and tag ids sent with every loadcomic request; null means unset, and setsort then
     * takes the first id it receives.
     */
    public static String sort, tag;//搜索栏目、分类

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS); // 布局不受屏幕边界限制
        setContentView(R.layout.main);
        // The overlay is closed by setbanner once home data arrives, or before each retry after a
        // network failure.
        load.show(this, "正在加载中...", true);

        //            --绑定控件ID--
        SetFindviewID(this);
        setboview();  //设置底部栏目点击事件
        // Created before any request method runs, because each of them posts its work through this
        // handler.
        handler = new Handler(Looper.getMainLooper());
        client = new OkHttpClient();//请求
        //设置接口
        if (!new FileStorageUtils(this).isFileExists("comicy.x")) {
            new FileStorageUtils(this).writeFile("comicy.x", "https://api.comicsource.example/wmcomic/mhw.php");
            API = "https://api.comicsource.example/wmcomic/mhw.php";
            setbanner(this);
            setsort(this);
        } else {
            //设置接口读取
            API = new FileStorageUtils(this).readFile("comicy.x");
            setbanner(this);
            setsort(this);
        }
        // Runs in parallel with the content requests; only the version check retries, and does so
        // every 2 s.
        updateappver(this);//app版本检测、服务器标记版本
        // The date is taken once per onCreate.
        YMD_FILE = "dayad/" + new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()) + ".txt";
    }


    /**
     * Posts two requests: a ping to qd.php and the app.json check. The check sets the AD_* fields
     * and then shows either an update dialog or, when hd equals "ok", a notice dialog with its own
     * title, text, button and link.
     */
    private void updateappver(Context context) {
        //打点
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The reply is discarded unread.
                Request request = new Request.Builder().get().url("https://app.updatecheck.example/" + Appbs + "/qd.php").build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        response.close();
                    }
                });
            }
        });

        //检测更新
        handler.post(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder().get().url("https://app.updatecheck.example/" + Appbs + "/app.json").build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Retries by calling the whole method again after 2 s, so each retry also
                        // sends the ping again.
                        handler.postDelayed(() -> updateappver(context), 2000);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful() && response.body() != null) {
                            // Read on OkHttp's worker thread; dialogs are shown through
                            // runOnUiThread.
                            String fr = response.body().string().trim();
                            try {
                                JSONObject obj = new JSONObject(fr);

                                // 提取广告相关配置
                                main.AD_BTN = obj.optString("adbtn");
                                main.AD_STATUS = obj.optString("ad");
                                main.AD_COUNT = obj.optInt("adcs");
                                main.AD_TEXT = obj.optString("adtext");

                                // 更新逻辑
                                if (obj.optInt("ver") > Appver) {
                                    runOnUiThread(() -> {
                                        ShowUtw.show(context, "更新了 ！=>" + obj.optString("ver"), obj.optString("text"), "更新", new ShowUtw.UtwOnclickA() {
                                            @Override
                                            public void click() {
                                                BrowserUtil.openUrlBySystemBrowser(context, obj.optString("link"));
                                                // The update button opens the link in the system
                                                // browser and closes this activity.
                                                finish();
                                            }
                                        });
                                    });
                                } else {
                                    // Only when the server is not newer; a notice whose "hd" is
                                    // anything but "ok" shows nothing.
                                    if (obj.optString("hd").equals("ok")) {
                                        runOnUiThread(() -> {
                                            ShowUtw.show(context, obj.optString("hd_title"), obj.optString("hd_text"),
                                                    obj.optString("hd_btn"),
                                                    new ShowUtw.UtwOnclickA() {
                                                        @Override
                                                        public void click() {
                                                            BrowserUtil.openUrlBySystemBrowser(context, obj.optString("hd_link"));
                                                        }
                                                    }
                                            );
                                        });
                                    }
                                }
                            } catch (JSONException ignored) {
                            }
                        } else {
                            // A non-success status closes the response without a retry, so the
                            // version check ends here.
                            response.close();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, so the history panel reflects progress
        // saved on other screens.
        loadHistory();
    }

    private void SetFindviewID(Context context) {
        // 控件绑定
        smartlayout = findViewById(R.id.smartlayout);
        comiclist = findViewById(R.id.comiclist);
        taglist = findViewById(R.id.taglist);
        sortlist = findViewById(R.id.sortlist);
        boview = findViewById(R.id.boview);
        wklist = findViewById(R.id.wklist);
        banner = findViewById(R.id.banner);
        molist = findViewById(R.id.molist);

        // 记录相关控件绑定
        historylist = findViewById(R.id.historylist);
        historylayout = findViewById(R.id.historylayout);
        history_emptyview = findViewById(R.id.history_emptyview);
        clear_history_btn = findViewById(R.id.clear_history_btn);
        // Clears history only for the current API, then reloads the panel, which switches it to
        // the empty view.
        clear_history_btn.setOnClickListener(v -> {
            ReadProgressManager.clearHistoryBySource(this, API);
            loadHistory(); // 刷新列表，自动显示无记录
        });

        //点击搜索
        findViewById(R.id.gosearch).setOnClickListener(v -> startActivity(new Intent(context, search.class)));

        //找到整体控件
        LinearLayout layout = findViewById(R.id.mainbj);
        //设置状态栏背景色(相应主色图标)
        layout.setBackgroundColor(Color.parseColor(Appcolor));

    }


    /**
     * Load-more asks loadcomic for the next page and appends it; refresh asks for page 1 and
     * replaces the list. setsort calls this after every successful fetch of categories.
     */
    private void setsmart(Context context) {
        smartlayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadcomic(context, true);

            }
        });
        smartlayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadcomic(context, false);
            }
        });
    }

    /**
     * Fetches categories and tags for the current API and fills both lists. Only after that does
     * it load the first page and enable pull gestures. A network failure or a bad reply retries
     * every 2 s.
     */
    private void setsort(Context context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder()
                        .get()
                        .url(API + "?action=getCategoriesTags")
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        handler.postDelayed(() -> setsort(context), 2000);
                    }

                    //请求成功
                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        if (response.isSuccessful() && response.body() != null) {
                            String fr = response.body().string().trim();
                            try {
                                JSONObject obj = new JSONObject(fr);
                                // optString turns a nested object into JSON text, so this parses
                                // "data" whether the server sends an object or a string holding
                                // one.
                                JSONObject odata = new JSONObject(obj.optString("data"));
                                List<list_sort> comic_sort = new ArrayList<>();
                                JSONArray sortarr = odata.optJSONArray("categories");
                                for (int i = 0; i < sortarr.length(); i++) {
                                    JSONObject item = sortarr.optJSONObject(i);
                                    // Only an unset sort takes the first category id, so a
                                    // category chosen earlier survives a refetch; a source switch
                                    // clears sort first so the new source's first category becomes
                                    // the default.
                                    if (sort == null) {
                                        sort = item.optString("id");
                                    }
                                    comic_sort.add(new list_sort(
                                            item.optString("name"),//名称
                                            item.optString("id")//ID
                                    ));
                                }
                                sortadapter adapter = new sortadapter(context, comic_sort);
                                runOnUiThread(() -> {
                                    sortlist.setAdapter(adapter);
                                    // Categories scroll in one horizontal row.
                                    sortlist.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                                });

                                List<list_sort> comic_tag = new ArrayList<>();
                                JSONArray tagarr = odata.optJSONArray("tags");
                                for (int i = 0; i < tagarr.length(); i++) {
                                    JSONObject item = tagarr.optJSONObject(i);
                                    // Same rule for tags: only an unset tag takes the first tag
                                    // id.
                                    if (tag == null) {
                                        tag = item.optString("id");
                                    }
                                    comic_tag.add(new list_sort(
                                            item.optString("name"),
                                            item.optString("id")
                                    ));
                                }
                                tagadapter adapter_tag = new tagadapter(context, comic_tag);
                                runOnUiThread(() -> {
                                    taglist.setAdapter(adapter_tag);
                                    // Tags are laid out as a horizontal grid two rows high.
                                    taglist.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL));
                                    //更新数据
                                    loadcomic(context, false);
                                    //btn
                                    setsmart(context);

                                });

                            } catch (JSONException e) {
                                handler.postDelayed(() -> setsort(context), 2000);
                            }
                        } else {
                            // A non-success status just closes the response without a retry, so
                            // the lists stay empty and the pull gestures stay unset.
                            response.close();
                        }
                    }
                });
            }
        });
    }

    /**
     * Static so other classes can trigger a reload with the current sort and tag. senddata true
     * appends the next page, false reloads from page 1; e.g. with page 3, a load-more requests
     * page 4 and a refresh requests page 1.
     */
    public static void loadcomic(Context context, boolean senddata) {
        if (senddata) {
            page = page + 1;
        } else {
            page = 1;
        }

        // Logs the exact URL the request below builds.
        log(API + "?action=getCategoryComics&category=" + sort + "&tag=" + tag + "&page=" + page);

        handler.post(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder()
                        .get()
                        .url(API + "?action=getCategoryComics&category=" + sort + "&tag=" + tag + "&page=" + page)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        // Stops both spinners; a failed load-more gives its page back.
                        if (senddata) page = page - 1;
                        handler.post(() -> smartlayout.finishRefresh().finishLoadMore());
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        // 接口请求失败判定
                        if (response.isSuccessful() && response.body() != null) {
                            String fr = response.body().string().trim();
                            try {
                                JSONObject obj = new JSONObject(fr);
                                JSONArray arr = obj.optJSONArray("data");
                                List<list_comic> comic_list = new ArrayList<>();

                                // 1. 先构建数据，判断每个漫画是否看完
                                for (int i = 0; arr != null && i < arr.length(); i++) {
                                    JSONObject item = arr.optJSONObject(i);
                                    String comicID = item.optString("id");
                                    String comicTitle = item.optString("title");
                                    String coverUrl = item.optString("cover");
                                    // Each comic is checked against saved reading progress for the
                                    // current API, so the same id can be finished in one source
                                    // and not in another.
                                    boolean finished = ReadProgressManager.isCompleted(context, comicID, API);

                                    comic_list.add(new list_comic(coverUrl, comicTitle, comicID, finished));
                                }

                                // 2. 分加载/刷新处理
                                if (senddata) {
                                    // Load-more reuses the adapter a refresh installed and adds to
                                    // its list on the main thread before notifying it.
                                    comicadapter adapter = (comicadapter) comiclist.getAdapter();
                                    handler.post(() -> {
                                        adapter.getComicList().addAll(comic_list);
                                        log("加载更多");
                                        adapter.notifyDataSetChanged();
                                        smartlayout.finishRefresh().finishLoadMore();
                                    });
                                } else {
                                    // Refresh installs a new adapter and a 3-column grid, dropping
                                    // any pages loaded before.
                                    comicadapter adapter = new comicadapter(context, comic_list);
                                    handler.post(() -> {
                                        log("刷新");
                                        comiclist.setAdapter(adapter);
                                        comiclist.setLayoutManager(new GridLayoutManager(context, 3));
                                        smartlayout.finishRefresh().finishLoadMore();
                                    });
                                }
                            } catch (JSONException e) {
                                // Bad JSON only stops the refresh and load-more spinners.
                                handler.post(() -> smartlayout.finishRefresh().finishLoadMore());
                            }
                        } else {
                            response.close();
                            // A non-success status also stops both spinners so the gesture does
                            // not hang.
                            handler.post(() -> smartlayout.finishRefresh().finishLoadMore());
                        }
                    }
                });
            }
        });
    }


    /**
     * Tints the bottom bar with the theme color and routes taps on its items.
     */
    private void setboview() {
        // 1. 颜色状态列表
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{{android.R.attr.state_checked}, {}},  // 选中状态、未选中状态
                new int[]{
                        Color.parseColor(Appcolor),    // 选中时:Appcolor
                        Color.parseColor("#9e9e9e")    // 未选中时:灰色
                }
        );
        // 2. 给导航栏设置颜色状态（同时设置图标和文字）
        boview.setItemIconTintList(colorStateList);
        boview.setItemTextColor(colorStateList);
        // 3. 关闭导航栏默认选中背景
        boview.setItemActiveIndicatorColor(ColorStateList.valueOf(Color.parseColor("#00000000")));
        //设定大小
        boview.setItemIconSize(55);
        // 4. 导航栏点击事件
        boview.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                LinearLayout sortlayout, homelayout;
                // The two panels are looked up on every tap instead of being kept in fields.
                sortlayout = findViewById(R.id.sortlayout);
                homelayout = findViewById(R.id.homelayout);
                if (item.getItemId() == R.id.home) {
                    //首页
                    homelayout.setVisibility(View.VISIBLE);
                    sortlayout.setVisibility(View.GONE);
                    historylayout.setVisibility(View.GONE);//隐藏记录栏目

                } else if (item.getItemId() == R.id.sort) {
                    //分类
                    sortlayout.setVisibility(View.VISIBLE);
                    homelayout.setVisibility(View.GONE);
                    historylayout.setVisibility(View.GONE);//隐藏记录栏目

                } else if (item.getItemId() == R.id.history) {
                    //记录
                    historylayout.setVisibility(View.VISIBLE);
                    homelayout.setVisibility(View.GONE);
                    sortlayout.setVisibility(View.GONE);
                    // Reloads on every visit to the tab, so deletions made elsewhere show up.
                    loadHistory();//加载记录
                } else if (item.getItemId() == R.id.setcomicy) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(main.this);
                    // 设置对话框布局文件
                    View dialogView = LayoutInflater.from(main.this).inflate(R.layout.comicy, null, false);
                    RadioButton btnA = dialogView.findViewById(R.id.mhw);
                    RadioButton btnB = dialogView.findViewById(R.id.wmh);
                    log(API);
                    //根据接口显示选择
                    if (API.contains("https://api.comicsource.example/wmcomic/mhw.php")) {
                        btnA.setChecked(true);
                    }
                    if (API.contains("https://api.comicsource.example/wmcomic/index.php")) {
                        btnB.setChecked(true);
                    }

                    // A click only picks a source. 确定 switches API to it, saves the choice and
                    // reloads.
                    comicy = null;
                    btnA.setOnClickListener(c -> {
                        comicy = "mhw";
                    });
                    btnB.setOnClickListener(c -> {
                        comicy = "wmh";
                    });

                    dialog.setCancelable(true)
                            .setView(dialogView)
                            .setPositiveButton("确定", (dialog2, which) -> {
                                if (comicy == "mhw") API = "https://api.comicsource.example/wmcomic/mhw.php";
                                if (comicy == "wmh") API = "https://api.comicsource.example/wmcomic/index.php";
                                load.show(main.this, "切换漫画源中...", true);
                                // Runs after API is updated, so the panel shows the new source's
                                // history.
                                loadHistory();
                                //刷新
                                main.tag = null;
                                main.sort = null;
                                main.tagcheck = 0;
                                main.sortcheck = 0;

                                // The choice is saved to comicy.x, so the next onCreate starts
                                // with this source.
                                if (comicy == "mhw") {
                                    new FileStorageUtils(main.this).writeFile("comicy.x", "https://api.comicsource.example/wmcomic/mhw.php");
                                }
                                if (comicy == "wmh") {
                                    new FileStorageUtils(main.this).writeFile("comicy.x", "https://api.comicsource.example/wmcomic/index.php");
                                }
                                // After 500 ms, home data and categories are refetched; setsort
                                // then reloads page 1 of the comics.
                                handler.postDelayed(() -> {
                                    setbanner(main.this);
                                    setsort(main.this);
                                }, 500);
                            })
                            .setNegativeButton("取消", (dialog2, which) -> {

                            })
                            .show();
                    // 切换源的入口不保持选中状态
                    return false;
                }
                // Any other item, including the three panels, is shown as selected.
                return true;
            }

        });
    }

    public static void log(String log) {
        // Debug output under the tag "comicdg".
        Log.d("comicdg", "log: " + log);
    }

    /**
     * 加载记录：只展示当前源，切换无记录页面的展示与隐藏
     */
    private void loadHistory() {
        // 1. 读取当前源的记录
        List<JSONObject> historyList = ReadProgressManager.getAllHistory(this, API);
        // A null or empty result shows only the empty view and hides both the list and the clear
        // button.
        if (historyList == null || historyList.isEmpty()) {
            // 无记录 → 只显示无记录视图
            history_emptyview.setVisibility(View.VISIBLE);
            historylist.setVisibility(View.GONE);
            clear_history_btn.setVisibility(View.GONE);
            return;
        }
        // 有记录 → 只显示列表
        history_emptyview.setVisibility(View.GONE);
        historylist.setVisibility(View.VISIBLE);
        clear_history_btn.setVisibility(View.VISIBLE);
        // 2. 构建历史记录数据
        List<list_history> list_history = new ArrayList<>();
        // Missing keys fall back to 0 for indexes, position and time, an empty string for the time
        // text, and the current API for the source.
        for (JSONObject obj : historyList) {
            list_history item = new list_history(
                    obj.optString("comicID"),
                    obj.optString("comicTitle"),
                    obj.optString("comicCover"),
                    obj.optInt("chapterIndex", 0),
                    obj.optString("chapterID"),
                    obj.optString("chapterName"),
                    obj.optInt("imagePosition", 0),
                    obj.optLong("lastReadTime", 0L),
                    obj.optString("lastReadTimeStr", ""),
                    obj.optString("source", API)
            );
            list_history.add(item);
        }
        // 3. 创建Adapter
        historyadapter adapter = new historyadapter(this, list_history);

        // 4. 单点删除回调
        adapter.setOnItemDeleteListener(position -> {
            list_history item = list_history.get(position);
            // 删除本地数据
            ReadProgressManager.deleteHistory(this, item.getComicID(), item.getSource());
            // 移除数据
            list_history.remove(position);
            // 刷新范围更新
            adapter.notifyItemRemoved(position);
            adapter.notifyItemRangeChanged(position, list_history.size());
            // 全部删完 → 切换为空布局
            if (list_history.isEmpty()) {
                history_emptyview.setVisibility(View.VISIBLE);
                historylist.setVisibility(View.GONE);
                clear_history_btn.setVisibility(View.GONE);
            }
        });
        // 5. 绑定列表
        historylist.setAdapter(adapter);
        // A new adapter and layout manager replace the old ones on every call.
        historylist.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Requests getHomeData from the current API. The reply fills the banner from "new", the weekly
     * grid from "weekly" and the monthly grid from "monthly"; a network failure retries every 2 s.
     */
    private void setbanner(Context context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder().get().url(API + "/?action=getHomeData").build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        // The overlay is closed before each retry, so the user is not blocked
                        // while the request repeats.
                        handler.postDelayed(() -> {
                            load.closeload();
                            setbanner(context);
                        }, 2000);
                    }

                    //请求成功
                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        String fr = null;
                        if (response.isSuccessful() && response.body() != null) {
                            // The body is read once, and the response is then closed on every
                            // path.
                            fr = response.body().string();
                        }
                        response.close();
                        // A failed status or empty body returns here with no retry and the overlay
                        // still open.
                        if (fr == null || fr.isEmpty()) return;  // 1. 空字符串保护
                        main.this.runOnUiThread(() -> load.closeload());
                        fr = fr.trim();
                        try {
                            JSONObject obj = new JSONObject(fr);
                            JSONObject odata = new JSONObject(obj.optString("data"));
                            JSONArray arr = odata.optJSONArray("new");
                            // The banner is set only when "new" has items; null entries are
                            // skipped.
                            if (arr != null && arr.length() > 0) {
                                List<list_banner> banlist = new ArrayList<>();
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject item = arr.optJSONObject(i);
                                    if (item == null) continue;
                                    list_banner banner = new list_banner(
                                            item.optString("title"),
                                            item.optString("cover"),
                                            item.optString("id")
                                    );
                                    banlist.add(banner);
                                }
                                banneradapter adapter = new banneradapter(banlist, context);
                                runOnUiThread(() -> {
                                    banner.setAdapter(adapter)
                                            .addBannerLifecycleObserver(main.this)
                                            .setIndicator(new CircleIndicator(main.this))
                                            .setPageTransformer(new ScaleInTransformer())
                                            .setBannerGalleryEffect(10, 3, 0.7f);
                                    // The selected indicator dot uses the theme color.
                                    banner.setIndicatorSelectedColor(Color.parseColor(Appcolor));
                                    banner.addBannerLifecycleObserver(main.this);
                                    banner.start();
                                });
                            }
                            // If "weekly" is missing or not an array, the JSONArray constructor
                            // throws, and the catch below skips the monthly list as well.
                            JSONArray arr_wk = new JSONArray(odata.optString("weekly"));
                            if (arr_wk.length() > 0) {
                                List<list_comic> comic_wk = new ArrayList<>();
                                for (int i = 0; i < arr_wk.length(); i++) {
                                    JSONObject weekly = arr_wk.optJSONObject(i);
                                    list_comic item = new list_comic(
                                            weekly.optString("cover"), // 封面 URL
                                            weekly.optString("title"), // 漫画标题
                                            weekly.optString("id")     // 漫画 ID
                                    );
                                    comic_wk.add(item);
                                }
                                comicadapter do_adapter = new comicadapter(context, comic_wk);
                                runOnUiThread(() -> {
                                    wklist.setAdapter(do_adapter);
                                    // Weekly and monthly comics share the 3-column grid used for
                                    // category results.
                                    wklist.setLayoutManager(new GridLayoutManager(context, 3));
                                });
                            }
                            JSONArray arr_mo = new JSONArray(odata.optString("monthly"));
                            if (arr_mo.length() > 0) {
                                List<list_comic> comic_mo = new ArrayList<>();
                                for (int i = 0; i < arr_mo.length(); i++) {
                                    JSONObject monthly = arr_mo.optJSONObject(i);
                                    list_comic item = new list_comic(
                                            monthly.optString("cover"),
                                            monthly.optString("title"),
                                            monthly.optString("id")
                                    );
                                    comic_mo.add(item);
                                }
                                comicadapter do_adapter = new comicadapter(context, comic_mo);
                                runOnUiThread(() -> {
                                    molist.setAdapter(do_adapter);
                                    molist.setLayoutManager(new GridLayoutManager(context, 3));
                                });
                            }

                        } catch (JSONException e) {
                            // Parse errors are only printed, so lists keep whatever they showed
                            // before.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

    }
}
