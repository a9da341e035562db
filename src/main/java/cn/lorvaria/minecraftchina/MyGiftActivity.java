/*
 * Shows the user's gift card numbers in a pull-to-refresh list that loads more rows at the bottom,
 * and lets each entry be copied or deleted. GetDataTask queues a JSON GET on the shared Volley
 * queue for the page in pageNo, then sends a HandlerMission to the main-looper handler that
 * rewrites giftDataList and ends the list view's refresh or bottom load. pageNo, next and
 * giftDataList are shared by every load, so a refresh resets pageNo to 1 before its task starts. A
 * delete removes its row only when the server reports success.
 */
package cn.lorvaria.minecraftchina;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.lorvaria.minecraftchina.adapter.MyGiftAdapter;
import cn.lorvaria.minecraftchina.data.GiftData;
import cn.lorvaria.minecraftchina.util.AppManager;
import cn.lorvaria.minecraftchina.util.MessageHandler;
import cn.lorvaria.minecraftchina.util.NetAddress;
import cn.lorvaria.minecraftchina.util.ToastUtils;
import cn.lorvaria.minecraftchina.view.DropDownListView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的礼包
 */
public class MyGiftActivity extends Activity {

    private ImageView backBtn;//返回按钮
    private DropDownListView listView;//显示控件
    private ProgressBar progressBar;//加载动画
    private SharedPreferences preferences; //本地存储
    /**
     * Backing list handed to MyGiftAdapter, which reads its rows from it; loads clear and append
     * to it and deletes remove from it.
     */
    private List<GiftData> giftDataList;
    private MyGiftAdapter myGiftAdapter;
    private RequestQueue queue;
    /**
     * Handler on the main looper; network callbacks send their UI work here as a
     * MessageHandler.HandlerMission stored in message.obj.
     */
    private Handler messageHandler;
    /**
     * Index 0 of this menu copies the card number; any other index opens the delete confirmation.
     */
    private final String[] copyOrDeleteItems = new String[]{"复制", "删除"};//复制删除菜单

    /**
     * Read from preferences in onCreate and sent as the uid parameter of every list and delete
     * request; stays -1 when no id was stored.
     */
    private int uid = -1;//用户id
    /**
     * Page to request next; starts at 1, is reset to 1 by a refresh, and is raised by one only
     * after a page that has more pages behind it returns items.
     */
    private int pageNo = 1;
    /**
     * Last value of the response's next flag; written in the response listener and read later
     * inside the UI mission. If a response lacks the flag, the JSONException is printed and the
     * previous value stays.
     */
    private boolean next = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_gift_activity);
        //本地存储
        preferences = getSharedPreferences("minecraftchina", MODE_PRIVATE);
        uid = preferences.getInt("uid", -1);
        messageHandler = new MessageHandler(Looper.getMainLooper());
        // Uses the application-wide Volley queue rather than one owned by this screen.
        queue = MainApplication.queue;
        giftDataList = new ArrayList<GiftData>();
        // findView must run before initView, which attaches listeners to the views it finds, and
        // before the adapter is built with listView.
        findView();//设置控件
        initView();//绑定事件
        myGiftAdapter = new MyGiftAdapter(this, giftDataList, listView);
        listView.setAdapter(myGiftAdapter);
        // The first load runs as a refresh with pageNo at 1, so it clears the list and ends with
        // the timestamped refresh text.
        new GetDataTask(true).execute();
        AppManager.getAppManager().addActivity(this);
    }


    private void findView() {
        backBtn = (ImageView) findViewById(R.id.btn_back);
        listView = (DropDownListView) findViewById(R.id.mycard_gift_list_view);
        progressBar = (ProgressBar) findViewById(R.id.loading_tishi);
    }

    private void initView() {
        //返回按钮
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final GiftData giftData;
                // List view positions count header rows, so with a header present one is
                // subtracted; for example, position 3 with one header is the third gift,
                // giftDataList index 2.
                if (listView.getHeaderViewsCount() == 0) {
                    giftData = giftDataList.get(position);
                } else {
                    giftData = giftDataList.get(position - 1);
                }

                new AlertDialog.Builder(MyGiftActivity.this)
                        .setItems(copyOrDeleteItems, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Item 0 copies; every other choice goes through a second
                                // confirmation dialog before anything is deleted.
                                if (which == 0) {
                                    copyCardNo(giftData);
                                } else {
                                    new AlertDialog.Builder(MyGiftActivity.this)
                                            .setIcon(R.drawable.float_icon)
                                            .setTitle("温馨提示")
                                            .setMessage("您确定要删除此礼包卡号?")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    // position was captured when the row was tapped, so
                                                    // it is rebased for the header again here before
                                                    // deleteCard removes that index.
                                                    if (listView.getHeaderViewsCount() == 0) {
                                                        deleteCard(giftData.getId(), position);
                                                    } else {
                                                        deleteCard(giftData.getId(), position - 1);
                                                    }


                                                }
                                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                        }
                                    }).show();

                                }
                            }

                        }).setInverseBackgroundForced(true).create().show();
            }
        });

        // Reaching the bottom loads the page in pageNo and appends it without clearing the list.
        listView.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new GetDataTask(false).execute();
            }
        });

        listView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
            @Override
            public void onDropDown() {
                // pageNo must be reset before execute, because the task reads it when it builds
                // its URL.
                pageNo = 1;
                new GetDataTask(true).execute();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends page tracking in both analytics services; the page name matches the one started in
        // onResume.
        StatService.onPause(this);
        MobclickAgent.onPageEnd("MyGiftActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts page tracking in both analytics services under the same name onPause ends.
        StatService.onResume(this);
        MobclickAgent.onPageStart("MyGiftActivity");
        MobclickAgent.onResume(this);
    }

    /**
     * 复制卡号到剪贴板
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public void copyCardNo(GiftData giftData) {
        // ClipData and the content ClipboardManager exist from API 11 (Honeycomb); older devices
        // use the text ClipboardManager, whose setText takes the string directly. Both paths show
        // the same toast.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("cardNo", giftData.getCardNo());
            clip.setPrimaryClip(clipData);
            Toast.makeText(MyGiftActivity.this, "已复制到剪贴板", Toast.LENGTH_LONG).show();
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(giftData.getCardNo());
            Toast.makeText(MyGiftActivity.this, "已复制到剪贴板", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 礼包删除
     */
    private void deleteCard(int id, final int position) {
        // Both values go into the query string of a GET; uid may be -1 when none was stored.
        String url = NetAddress.cardDelete(new String[][]{{"uid", String.valueOf(uid)}, {"id", String.valueOf(id)}});
        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                JsonObjectRequest.Method.GET, url, (JSONObject) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        final String msg;
                        // The row is removed at the captured index only when
                        // NetAddress.cardDelete(response) returns true; a false result keeps the
                        // list and reports failure.
                        if (NetAddress.cardDelete(response)) {
                            msg = "礼包卡号删除成功";
                            giftDataList.remove(position);
                            myGiftAdapter.notifyDataSetChanged();
                        } else {
                            msg = "礼包卡号删除失败";
                        }
                        // The toast goes through the handler as a HandlerMission; msg is final so
                        // the anonymous mission can read it.
                        Message message = Message.obtain();
                        message.obj = new MessageHandler.HandlerMission() {

                            @Override
                            public void exec() {
                                Toast.makeText(MyGiftActivity.this, msg, Toast.LENGTH_LONG).show();

                            }
                        };
                        messageHandler.sendMessage(message);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or server error leaves the list untouched and only shows the
                        // failure message.
                        Message message = Message.obtain();
                        message.obj = new MessageHandler.HandlerMission() {

                            @Override
                            public void exec() {
                                ToastUtils.show(MyGiftActivity.this, "礼包卡号删除失败");

                            }
                        };
                        messageHandler.sendMessage(message);
                    }
                }) {
            // Volley's DefaultRetryPolicy adds the current timeout times the multiplier on each
            // retry, so with 1.0 the timeout doubles: 2000 ms, then 4000, 8000 and so on, for up
            // to 10 retries.
            private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

            @Override
            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }
        };
        jsonRequest.setShouldCache(true);
        queue.add(jsonRequest);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this screen from AppManager, balancing addActivity in onCreate.
        AppManager.getAppManager().finishActivity(this);
    }

    /**
     * Only queues the request: doInBackground builds the URL from uid and the current pageNo, adds
     * it to the Volley queue and returns; every result is handled later in the Volley listeners.
     */
    private class GetDataTask extends AsyncTask<Void, Void, List<GiftData>> {

        /**
         * True for a refresh, which clears the list and ends the drop-down with a timestamp; false
         * for a bottom load, which appends and ends the bottom load.
         */
        private boolean isDropDown;

        public GetDataTask(boolean isDropDown) {
            this.isDropDown = isDropDown;
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected List<GiftData> doInBackground(Void... voids) {

            String url = NetAddress.getMyCard(new String[][]{{"uid", String.valueOf(uid)}, {"page", pageNo + ""}});
            JsonObjectRequest jsonRequest = new JsonObjectRequest(
                    JsonObjectRequest.Method.GET, url, (JSONObject) null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject response) {
                            try {
                                next = response.getBoolean("next");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Message message = Message.obtain();
                            message.obj = new MessageHandler.HandlerMission() {
                                @SuppressLint("SimpleDateFormat")
                                @Override
                                public void exec() {
                                    // The spinner is hidden on every reply, with or without items.
                                    progressBar.setVisibility(View.GONE);
                                    if (isDropDown) {
                                        // A refresh drops the old rows before the new page is
                                        // added, even when that page turns out empty.
                                        giftDataList.clear();
                                    }
                                    List<GiftData> list = NetAddress.getMyCardData(response);
                                    // With more pages pending, a non-empty page advances pageNo;
                                    // for example after page 1 returns items pageNo becomes 2 and
                                    // the next bottom load asks for page 2. An empty page instead
                                    // turns bottom loading off.
                                    if (next) {
                                        if (list != null && list.size() > 0) {
                                            pageNo++;
                                            giftDataList.addAll(list);
                                            if (isDropDown) {
                                                myGiftAdapter.notifyDataSetChanged();
                                                // The refresh header shows the update time in MM-dd
                                                // HH:mm:ss form after the 更新于 prefix.
                                                SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
                                                String text = "更新于" + dateFormat.format((new java.util.Date()));
                                                listView.onDropDownComplete(text);
                                            } else {
                                                myGiftAdapter.notifyDataSetChanged();
                                                listView.onBottomComplete();
                                            }
                                        } else {
                                            // pageNo is left unchanged here, and onBottomComplete
                                            // is called even when this reply came from a refresh.
                                            listView.setHasMore(false);
                                            listView.onBottomComplete();
                                        }
                                    } else {
                                        // On the last page the rows are appended without advancing
                                        // pageNo; the refresh or bottom load is ended first, then
                                        // bottom loading is turned off and onBottomComplete runs
                                        // once more.
                                        giftDataList.addAll(list);
                                        if (isDropDown) {
                                            myGiftAdapter.notifyDataSetChanged();
                                            SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
                                            String text = "更新于" + dateFormat.format((new java.util.Date()));
                                            listView.onDropDownComplete(text);
                                        } else {
                                            myGiftAdapter.notifyDataSetChanged();
                                            listView.onBottomComplete();
                                        }
                                        listView.setHasMore(false);
                                        listView.onBottomComplete();
                                    }


                                }
                            };
                            messageHandler.sendMessage(message);
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Message message = Message.obtain();
                            message.obj = new MessageHandler.HandlerMission() {

                                @Override
                                public void exec() {
                                    progressBar.setVisibility(View.GONE);
                                    // Errors end whichever load this task started: a refresh
                                    // completes with null text, a bottom load with
                                    // onBottomComplete; giftDataList stays as it was.
                                    if (isDropDown) {
                                        listView.onDropDownComplete(null);
                                    } else {
                                        listView.onBottomComplete();
                                    }
                                    ToastUtils.show(MyGiftActivity.this, "获取礼包失败");

                                }
                            };
                            messageHandler.sendMessage(message);
                        }
                    }) {
                // Same retry policy as in deleteCard, held per request.
                private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

                @Override
                public RetryPolicy getRetryPolicy() {
                    return retryPolicy;
                }
            };
            jsonRequest.setShouldCache(true);
            queue.add(jsonRequest);


            // Nothing comes back through the task result; the page reaches the UI only through
            // messageHandler.
            return null;
        }
    }
}
