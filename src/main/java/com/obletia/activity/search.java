/*
 * Lets the user type a keyword, sends it to a remote API as a GET query, turns the JSON "data"
 * array into comic items flagged with their read-completion status, and shows them in a
 * three-column grid. onCreate creates the main-thread handler and the OkHttp client, then wires
 * the buttons. The search button calls sou, which hides the keyboard, shows a loading dialog and
 * enqueues the request. OkHttp runs the callbacks on a worker thread, so each one switches to the
 * UI thread to close the dialog and then either fill the list or show a warning.
 */
package com.obletia.activity;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obletia.R;
import com.obletia.adapter.comicadapter;
import com.obletia.list.list_comic;
import com.obletia.util.KeyboardUtils;
import com.obletia.util.ReadProgressManager;
import com.obletia.util.load;

import es.dmoral.toasty.Toasty;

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

public class search extends AppCompatActivity {
    /**
     * One client is created in onCreate and reused for every search.
     */
    private OkHttpClient client;
    /**
     * Bound to the main looper; sou posts its request-building step through it.
     */
    private Handler handler;
    private EditText edittext;
    private RecyclerView searchlist;

//窗口生成
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen's normal layout bounds.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.search);

        // Handler and client are created before the listeners are wired, so any click finds both
        // already set.
        handler=new Handler(Looper.getMainLooper());
        client = new OkHttpClient();

        setviewlisten(search.this);
    }

//按键监听
    private void setviewlisten(Context context) {
        // Both views are kept in fields because the response callback later reads searchlist.
        edittext=findViewById(R.id.edittext);
        searchlist=findViewById(R.id.searchlist);

//退出
        findViewById(R.id.end).setOnClickListener(v -> finish());

//搜索
        findViewById(R.id.startsearch).setOnClickListener(v -> sou(context,edittext.getText().toString()));

        LinearLayout linearLayout = findViewById(R.id.searchbj);
        // Color.parseColor throws IllegalArgumentException if main.Appcolor is not a colour string
        // it can parse.
        linearLayout.setBackgroundColor(Color.parseColor(main.Appcolor));
    }

    //搜索
    private void sou(Context context,String soustr) {
        // A non-empty keyword starts the search; an empty one falls to the warning in the else
        // branch.
        if (!soustr.isEmpty() && soustr!=null) {
            KeyboardUtils.hideSoftKeyboard(this);
            // Each callback branch below calls load.closeload to dismiss this dialog.
            load.show(context, "正在搜索中...", true);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Uri.encode percent-escapes the keyword, so spaces and Chinese characters are
                    // safe in the query; "a b" is sent as "a%20b".
                    Request request = new Request.Builder()
                            .get()
                            .url(main.API+"?action=getSearchComics&query="+Uri.encode(soustr))
                            .build();                
                    // enqueue returns at once and calls back on an OkHttp worker thread, which is
                    // why every view change goes through runOnUiThread.
                    client.newCall(request).enqueue(new Callback() {

         //请求失败
                        @Override
                        public void onFailure(Call call, IOException e) {
                            runOnUiThread(() -> {
                                load.closeload();
                                Toasty.warning(context,"网络出错，请重新搜索！", Toast.LENGTH_SHORT).show();
                            });
                        }

         //请求成功
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // A non-2xx status or a missing body goes to the else branch, which
                            // closes the response and dismisses the dialog without a message.
                            if (response.isSuccessful() && response.body() != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response.body().string());
                                    // optJSONArray returns null when "data" is missing or is not
                                    // an array; the loop guard then yields an empty list, and the
                                    // grid is replaced by an empty adapter.
                                    JSONArray jsonarray = jsonObject.optJSONArray("data");
                                    List<list_comic> comicList = new ArrayList<>();
                                    for (int i = 0; jsonarray != null && i < jsonarray.length(); i++) {
                                        JSONObject obj = jsonarray.optJSONObject(i);
                                        String id=obj.optString("id");
        
                                        // The completion flag is read once per id while parsing,
                                        // so the grid shows the state as it was at search time.
                                        boolean isCompleted = ReadProgressManager.isCompleted(search.this, id);
                                        
                                        list_comic item = new list_comic(obj.optString("cover"),obj.optString("title"),id,isCompleted);
                                        comicList.add(item);
                                    }
                                    // The adapter is built on the worker thread but attached only
                                    // on the UI thread.
                                    comicadapter adapter = new comicadapter(context,comicList);
                                    runOnUiThread(() -> {
                                        searchlist.setAdapter(adapter);
                                        // The layout manager is set again on every search, always
                                        // with three columns.
                                        searchlist.setLayoutManager(new GridLayoutManager(context, 3));
                                        load.closeload();
                                    });
                                } catch (JSONException e) {
                                    runOnUiThread(() -> {
                                        load.closeload();
                                        Toasty.warning(context,"网络出错，请重新搜索！", Toast.LENGTH_SHORT).show();
                                    });
                                }
                            }else {
                                response.close();
                                runOnUiThread(() -> {load.closeload();});
                            }
                        }
                    });
                }
            });
        }else{Toasty.warning(context, "搜索关键词不可为空！", Toast.LENGTH_SHORT).show();}

    }


}
