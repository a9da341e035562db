/*
 * Fetches gift-pack lists, gift details, card numbers and ad records as JSON over HTTP, and
 * uploads images as multipart/form-data POST bodies. Request URLs are built by joining a prefix, a
 * fixed query fragment and each caller pair as "&key=value". Most fetch methods retry the request
 * up to RUNNUMBER times, parse the JSON into GiftData, GGData or plain values, and hand them to a
 * GetDataBackcall as an Object array. Failures go to errorBackcall instead. The two list fetchers
 * also store the server's "next" flag in the shared instance field next.
 */
package cn.lorvaria.minecraftchina.webinterface;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.lorvaria.minecraftchina.data.GGData;
import cn.lorvaria.minecraftchina.data.GiftData;
import cn.lorvaria.minecraftchina.util.DataTypeMap;
import cn.lorvaria.minecraftchina.util.LogUtil;
import cn.lorvaria.minecraftchina.util.Md5Tool;
import cn.lorvaria.minecraftchina.util.NetTool;
import cn.lorvaria.minecraftchina.util.StreamTool;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each fetch method blocks the calling thread for all its attempts and invokes the callback before
 * returning. An instance keeps state only in next, which both list fetchers overwrite.
 */
@SuppressLint("SimpleDateFormat")
public class DataGeterImpl implements DataGeterAsy {
    /**
     * Builds the URL only and does no network work: the Linghao() prefix, then
     * "m=apizhushou&a=linghao", then each pair from param.
     */
    public String getCardNumberPath(String[][] param) {
        return getNewFullUrllinghao("m=apizhushou&a=linghao", param);
    }

    /**
     * Builds a signed URL: the fixed base ending in "sign=", the signature, "&time=" and the
     * seconds value, then each caller pair in array order.
     */
    public String getNewYzUrl(String[][] param) {
        String yzNewUrl = "http://ka.cards.example/index.php?m=apizhushou&a=linghaoGt&sign=";
        // Converts milliseconds to whole seconds by integer division, so a clock of 1234567 ms
        // gives time "1234". The same string is hashed into the signature and sent as the time
        // parameter.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        // The signature is md5 of (md5 of Md5Tool.linghao() followed by time) followed by
        // Md5Tool.getprisignid(). A server that checks it must repeat the same nesting and order.
        String sign = Md5Tool.md5(Md5Tool.md5(Md5Tool.linghao() + time) + Md5Tool.getprisignid());
        yzNewUrl += sign + "&time=" + time;
        for (int i = 0; i < param.length; i++) {
            String[] strArr = param[i];
            yzNewUrl += "&" + strArr[0] + "=" + strArr[1];
        }
        return yzNewUrl;
    }

    /**
     * Each inner array must have at least two elements; index 0 is the key, index 1 the value, and
     * any extra elements are ignored. Keys and values are appended as given with no URL encoding.
     * An empty param returns just the prefix plus fillUrl.
     */
    public String getNewFullUrllinghao(String fillUrl, String[][] param) {
        String urlPath = DataTypeMap.NetHeadURL.Linghao() + fillUrl;
        for (String[] strArr : param) {
            urlPath += "&" + strArr[0] + "=" + strArr[1];
        }
        return urlPath;
    }

    String TAG = "Json message";
    /**
     * Last "next" flag read by either network list fetcher. It is also passed in each result
     * array, so callers should read it from the array rather than from this field.
     */
    private boolean next;

    /**
     * Fetches one page of gift packs with kstate=4 and pageSize=20 fixed in the query. The
     * callback receives {giftList, next, errcode, msg}, or {giftList, next} when the response has
     * no "data" key.
     */
    public void getCardGiftListDataOther(String[][] param, GetDataBackcall backcall, Context context) {
        String urlPath = getNewFullUrl("m=apizhushou&a=lists&kstate=4&pageSize=20", param);
        int running = 1;
        int i = 0;
        List<GiftData> giftList = new ArrayList<GiftData>();
        int errcode = 0;
        String msg = "";
        // Attempt loop: i counts attempts made. running becomes 0 only after a response parses
        // fully, so any exception in the outer try leads to another attempt.
        while (running != 0) {
            // i reaches RUNNUMBER after ten failed attempts (i = 0 to 9), and the method then
            // reports the error and returns without calling backcall.
            if (RUNNUMBER == i) {
                backcall.errorBackcall("出错了");
                return;
            } else {
                // Clears the list so a new attempt never carries items from an earlier one.
                giftList.clear();
                try {
                    byte[] temp = StreamTool.readInputStream(NetTool.getContent(urlPath, context));
                    String jsonStr = new String(temp);
                    // A body of exactly "false" means no result. It is reported at once and not
                    // retried, unlike an unparseable body.
                    if (jsonStr.equals(NO_RESULT)) {
                        backcall.errorBackcall("出错了");
                        return;
                    }
                    JSONObject object = new JSONObject(jsonStr);
                    if (object.has("errcode")) {
                        // errcode is read as a string and parsed. A non-numeric value throws, and
                        // that attempt is retried like a network failure.
                        errcode = Integer.parseInt(object.getString("errcode"));
                    }
                    if (object.has("msg")) {
                        msg = object.getString("msg");
                    }
                    // 传递是否含有下一页的判断数据
                    this.next = object.getBoolean("next");
                    LogUtil.debug("DataGeterImpl  next :" + this.next);
                    if (object.has("data")) {
                        JSONArray dataJArray = object.getJSONArray("data");
                        for (int k = 0; k < dataJArray.length(); k++) {
                            // A malformed item is logged and skipped while the rest of the page is
                            // kept. In this variant "dname" is required, so an item without it is
                            // dropped.
                            try {
                                JSONObject subObject = dataJArray.getJSONObject(k);
                                int id = subObject.getInt("aid");
                                String name = subObject.getString("shorttitle");
                                String url = subObject.getString("icon");
                                int number = subObject.getInt("proportion");
                                String endTime = subObject.getString("endline");
                                String beginTime = subObject.getString("beginline");
                                int state = subObject.getInt("status");
                                String retdis = subObject.getString("reward");
                                String dname = subObject.getString("dname");
                                GiftData giftData = new GiftData(id, name, beginTime, endTime, "", retdis,
                                        "", 0, state, number, url, "", 0, 0, dname);
                                giftList.add(giftData);
                                Log.i("error", url);
                            } catch (Exception e) {
                                Log.i("error", e.toString());
                            }
                        }
                    } else {
                        // With no "data" key the callback receives the empty list and next only;
                        // errcode and msg are left out of this shorter array.
                        backcall.backcall(new Object[] { giftList, Boolean.valueOf(this.next) });
                        return;
                    }
                    running = 0;
                } catch (Exception e) {
                    LogUtil.error(e);
                    LogUtil.error("连接失败 进行第" + i + "次重连连接");
                }
            }
            i++;
        }
        // Reached only after a full parse, with the list from the last attempt.
        backcall.backcall(new Object[] { giftList, Boolean.valueOf(this.next), errcode, msg });
    }

    /**
     * Same flow and retry rules as getCardGiftListDataOther, but the query has no fixed kstate or
     * pageSize, and a missing "dname" defaults to "" instead of dropping the item.
     */
    public void getCardGiftListData(String[][] param, GetDataBackcall backcall, Context context) {
        String urlPath = getNewFullUrl("m=apizhushou&a=lists", param);
        int running = 1;
        int i = 0;
        List<GiftData> giftList = new ArrayList<GiftData>();
        int errcode = 0;
        String msg = "";
        while (running != 0) {
            if (RUNNUMBER == i) {
                backcall.errorBackcall("出错了");
                return;
            } else {
                giftList.clear();
                try {
                    byte[] temp = StreamTool.readInputStream(NetTool.getContent(urlPath, context));
                    String jsonStr = new String(temp);
                    if (jsonStr.equals(NO_RESULT)) {
                        backcall.errorBackcall("出错了");
                        return;
                    }
                    JSONObject object = new JSONObject(jsonStr);
                    if (object.has("errcode")) {
                        errcode = Integer.parseInt(object.getString("errcode"));
                    }
                    if (object.has("msg")) {
                        msg = object.getString("msg");
                    }
                    // 传递是否含有下一页的判断数据
                    this.next = object.getBoolean("next");
                    LogUtil.debug("DataGeterImpl  next :" + this.next);
                    if (object.has("data")) {
                        JSONArray dataJArray = object.getJSONArray("data");
                        for (int k = 0; k < dataJArray.length(); k++) {
                            try {
                                JSONObject subObject = dataJArray.getJSONObject(k);
                                int id = subObject.getInt("aid");
                                String name = subObject.getString("shorttitle");
                                String url = subObject.getString("icon");
                                String retdis = subObject.getString("reward");
                                int number = subObject.getInt("proportion");
                                String endTime = subObject.getString("endline");
                                String beginTime = subObject.getString("beginline");
                                int state = subObject.getInt("status");
                                // Defaulting keeps items that lack "dname" instead of skipping
                                // them.
                                String dname = "";
                                if (subObject.has("dname")) {
                                    dname = subObject.getString("dname");
                                }
                                GiftData giftData = new GiftData(id, name, beginTime, endTime, "", retdis,
                                        "", 0, state, number, url, "", 0, 0, dname);
                                giftList.add(giftData);
                                Log.i("error", url);
                            } catch (Exception e) {
                                Log.i("error", e.toString());
                            }
                        }
                    } else {
                        backcall.backcall(new Object[] { giftList, Boolean.valueOf(this.next) });
                        return;
                    }
                    running = 0;
                } catch (Exception e) {
                    LogUtil.error(e);
                    LogUtil.error("连接失败 进行第" + i + "次重连连接");
                }
            }
            i++;
        }
        backcall.backcall(new Object[] { giftList, Boolean.valueOf(this.next), errcode, msg });
    }

    // 解析已获取的礼包列表 JSON，不进行网络请求
    public static void getCardGiftListData(GetDataBackcall backcall, JSONObject object) {
        // Makes no request and does no retry, so the callback runs exactly once.
        List<GiftData> giftList = new ArrayList<GiftData>();
        String msg = "";
        boolean hasNext = false;
        int errcode = 0;
        try {
            if (object.has("errcode")) {
                errcode = Integer.parseInt(object.getString("errcode"));
            }
            if (object.has("msg")) {
                msg = object.getString("msg");
            }
            // If "next" is missing, this throws into the outer catch. The callback still runs with
            // an empty list, hasNext false, and whatever errcode and msg were already read.
            hasNext = object.getBoolean("next");
            if (!object.has("data")) {
                // Without "data", the callback receives the two-element array and errcode and msg
                // are omitted, as in the network versions.
                backcall.backcall(new Object[] { giftList, Boolean.valueOf(hasNext) });
                return;
            }
            JSONArray dataJArray = object.getJSONArray("data");
            // Items that fail to parse are dropped without logging. Items already added are kept.
            for (int k = 0; k < dataJArray.length(); k++) {
                try {
                    JSONObject subObject = dataJArray.getJSONObject(k);
                    int id = subObject.getInt("aid");
                    String name = subObject.getString("shorttitle");
                    String url = subObject.getString("icon");
                    int number = subObject.getInt("proportion");
                    String endTime = subObject.getString("endline");
                    String beginTime = subObject.getString("beginline");
                    String retdis = subObject.getString("reward");
                    int state = subObject.getInt("status");
                    String dname = "";
                    if (subObject.has("dname")) {
                        dname = subObject.getString("dname");
                    }
                    GiftData giftData = new GiftData(id, name, beginTime, endTime, "", retdis,
                            "", 0, state, number, url, "", 0, 0, dname);
                    giftList.add(giftData);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            // After a top-level parse failure, execution falls through to the four-element
            // callback below instead of reporting an error.
            e.printStackTrace();
        }
        backcall.backcall(new Object[] { giftList, Boolean.valueOf(hasNext), errcode, msg });
    }

    private float size;
    /**
     * Highest number of attempts for the retrying fetch methods. Reaching it leads to
     * errorBackcall.
     */
    public static final int RUNNUMBER = 10;
    /**
     * Attempt limit for getAdvertisementDataAd. With a value of 1, that method makes exactly one
     * try.
     */
    public static final int RUNNUMBERAD = 1;

    /**
     * Empty implementation: the callback is never invoked, so callers must not wait on it.
     */
    @Override
    public void getCommentData(String[][] param, GetDataBackcall backcall, Context context) {
    }

    /**
     * Requests "m=apizhushou&a=taohao" and returns {status, numbers, errcode, msg}. numbers holds
     * at most the first three "number" values from "data".
     */
    public void getCardNumberTao(String[][] param, GetDataBackcall backcall, Context context) {
        int errcode = 0;
        int status = 0;
        String msg = "";
        String urlPath = getNewFullUrl("m=apizhushou&a=taohao", param);
        LogUtil.debug("获得详情 getCardNumber urlPath:" + urlPath);
        int running = 1;
        int i = 0;
        // Fixed at three slots. A slot stays null if its item lacks "number" or if the response
        // has fewer than three items.
        String[] numbers = new String[3];
        while (running != 0) {
            // The code checks i only inside the else branch.
            if (RUNNUMBER == i) {
                backcall.errorBackcall(null);
                return;
            } else {
                try {
                    byte[] temp = StreamTool.readInputStream(NetTool.getContent(urlPath, context));
                    String jsonStr = new String(temp);
                    JSONObject object = new JSONObject(jsonStr);
                    if (object.has("errcode")) {
                        errcode = Integer.parseInt(object.getString("errcode"));
                    }
                    if (object.has("msg")) {
                        msg = object.getString("msg");
                    }
                    // "status" is required; if it is missing the attempt throws and is retried.
                    status = object.getInt("status");
                    if (object.has("data")) {
                        JSONArray dataJArray = object.getJSONArray("data");
                        // With fewer than three items, no slot is filled at all. For example, two
                        // items leave all three slots null.
                        if (dataJArray.length() >= 3) {
                            for (int k = 0; k < 3; k++) {
                                try {
                                    JSONObject subObject = dataJArray.getJSONObject(k);
                                    numbers[k] = subObject.getString("number");
                                } catch (Exception e) {
                                }
                            }
                        }
                    } else {
                        // A response without "data" ends the call with errorBackcall(null) and no
                        // retry.
                        backcall.errorBackcall(null);
                        return;
                    }
                    running = 0;
                } catch (Exception e) {
                    Log.e("debug", "连接失败 进行第" + i + "次重连连接");
                }
                i++;
            }
        }
        backcall.backcall(new Object[] { status, numbers, errcode, msg });
    }

    /**
     * Fetches one gift's full details and passes a single GiftData, not an array, to backcall.
     */
    public void getCardGiftDetailData(String[][] param, GetDataBackcall backcall, Context context) {
        String urlPath = getNewFullUrl("m=apizhushou&a=view", param);
        LogUtil.debug("获得详情 getCardGiftDetailData urlPath:" + urlPath);
        int running = 1;
        int i = 0;
        GiftData giftData = null;
        while (running != 0) {
            if (RUNNUMBER == i) {
                backcall.errorBackcall(null);
                return;
            } else {
                try {
                    byte[] temp = StreamTool.readInputStream(NetTool.getContent(urlPath, context));
                    // Every key read below except "dname" is required. Any missing key throws, and
                    // the whole attempt is retried.
                    JSONObject sonobject = new JSONObject(new String(temp));
                    String name = sonobject.getString("title");
                    String time = sonobject.getString("dateline");
                    String endTime = sonobject.getString("endline");
                    String info = sonobject.getString("introduction");
                    String retdis = sonobject.getString("reward");
                    String way = sonobject.getString("operat");
                    int kid = sonobject.getInt("did");
                    int state = sonobject.getInt("status");
                    int number = sonobject.getInt("proportion");
                    String url = sonobject.getString("icon");
                    String packageName = sonobject.getString("packagename");
                    int versionCode = sonobject.getInt("versioncode");
                    String dname = "";
                    if (sonobject.has("dname")) {
                        dname = sonobject.getString("dname");
                    }
                    // The GiftData id comes from the caller's first pair, not from the response.
                    // With param {{"id","42"}} the id is 42, and a null value gives 0. A
                    // non-numeric value throws inside the try and is treated as a failed attempt.
                    giftData = new GiftData(Integer.valueOf(param[0][1] == null ? "0"
                            : param[0][1]).intValue(), name, time, endTime, info, retdis, way, kid,
                            state, number, url, packageName, versionCode, 0, dname);
                    running = 0;
                } catch (Exception e) {
                    Log.e("debug", "连接失败 进行第" + i + "次重连连接");
                    // Resets on failure so a partly built object never survives into a later
                    // attempt.
                    giftData = null;
                }
            }
            i++;
        }
        backcall.backcall(giftData);
    }

    /**
     * Requests "m=apizhushou&a=linghao2" and returns {stater, number, errcode, msg}.
     */
    public void getCardNumber(String[][] param, GetDataBackcall backcall, Context context) {
        int errcode = 0;
        String stater = "";
        String number = "";
        String msg = "";
        String urlPath = getNewFullUrl("m=apizhushou&a=linghao2", param);
        LogUtil.debug("获得详情 getCardNumber urlPath:" + urlPath);
        int running = 1;
        int i = 0;
        while (running != 0) {
            if (RUNNUMBER == i) {
                backcall.errorBackcall(null);
                return;
            } else {
                try {
                    byte[] temp = StreamTool.readInputStream(NetTool.getContent(urlPath, context));
                    String jsonStr = new String(temp);
                    JSONObject object = new JSONObject(jsonStr);
                    if (object.has("errcode")) {
                        errcode = Integer.parseInt(object.getString("errcode"));
                    }
                    if (object.has("msg")) {
                        msg = object.getString("msg");
                    }
                    // "stater" and "number" are required; if either is missing the attempt is
                    // retried. errcode and msg default to 0 and "".
                    stater = object.getString("stater");
                    number = object.getString("number");
                    running = 0;
                } catch (Exception e) {
                    Log.e("debug", "连接失败 进行第" + i + "次重连连接");
                }
            }
            i++;
        }
        backcall.backcall(new Object[] { stater, number, errcode, msg });
    }

    /**
     * Linear search of pinfo by visible application label. It returns the package name of the
     * first exact, case-sensitive match, or null if none matches.
     */
    private String getPackageName(PackageManager pManager, List<PackageInfo> pinfo, String strName) {
        for (PackageInfo info : pinfo) {
            if (pManager.getApplicationLabel(info.applicationInfo).toString().equals(strName)) {
                return info.packageName;
            }
        }
        return null;
    }

    /**
     * Example: fillUrl "m=apizhushou&a=view" with {{"id","5"}} gives HEAD_URL +
     * "m=apizhushou&a=view&id=5". fillUrl is placed directly after the prefix, so the prefix must
     * already end where a query can start.
     */
    public String getFullUrl(String fillUrl, String[][] param) {
        String urlPath = DataTypeMap.NetHeadURL.HEAD_URL + fillUrl;
        for (String[] strArr : param) {
            LogUtil.debug("URL链接参数大小：" + strArr.length);
            urlPath += "&" + strArr[0] + "=" + strArr[1];
        }
        return urlPath;
    }

    /**
     * Builder used by all the retrying fetch methods here. It differs from getFullUrl only in the
     * prefix, which comes from NEW_HEAD_URL().
     */
    public String getNewFullUrl(String fillUrl, String[][] param) {
        String urlPath = DataTypeMap.NetHeadURL.NEW_HEAD_URL() + fillUrl;
        for (String[] strArr : param) {
            LogUtil.debug("URL链接参数大小：" + strArr.length);
            urlPath += "&" + strArr[0] + "=" + strArr[1];
        }
        return urlPath;
    }

    /**
     * Same joining as the other builders, but with a fixed host prefix that already ends in "?".
     */
    public String getNewFullUrl1(String fillUrl, String[][] param) {
        String urlPath = "http://zhushouapi.helper.example/index.php?" + fillUrl;
        for (String[] strArr : param) {
            urlPath += "&" + strArr[0] + "=" + strArr[1];
        }
        return urlPath;
    }

    /**
     * Same joining with the NEW_COMMENT prefix.
     */
    public String getNewFullUrl2(String fillUrl, String[][] param) {
        String urlPath = DataTypeMap.NetHeadURL.NEW_COMMENT + fillUrl;
        for (String[] strArr : param) {
            urlPath += "&" + strArr[0] + "=" + strArr[1];
        }
        return urlPath;
    }

    /**
     * Same joining with the NEW_TONGJI prefix, logging each pair's length.
     */
    public String getNewTongJi(String fillUrl, String[][] param) {
        String urlPath = DataTypeMap.NetHeadURL.NEW_TONGJI + fillUrl;
        for (String[] strArr : param) {
            LogUtil.debug("URL链接参数大小：" + strArr.length);
            urlPath += "&" + strArr[0] + "=" + strArr[1];
        }
        return urlPath;
    }

    /**
     * Empty implementation: the callback is never invoked.
     */
    @Override
    public void getData(String[][] param, GetDataBackcall backcall, Context context) {
    }

    /**
     * Compared against the whole raw body before JSON parsing, so only a body that is exactly this
     * text matches.
     */
    public static final String NO_RESULT = "false";

    /**
     * Empty implementation: the callback is never invoked.
     */
    @Override
    public void getListData(String[][] param, GetDataBackcall backcall, Context context) {
    }

    /**
     * Fetches one ad record by aid and channel, retrying up to RUNNUMBER times, and returns
     * {status, data}.
     */
    public void getAdvertisementData(int aid, String umengId, GetDataBackcall backcall, Context context) {
        String url = "http://zhushouapi.helper.example/index.php?m=ad&a=view&id=" + aid + "&umengchannel="
                + umengId;
        int i = 0;
        GGData data = null;
        int status = 0;
        int state = 1;
        while (state != 0) {
            if (RUNNUMBER == i) {

                backcall.errorBackcall("请求出错啦!");
                return;
            } else {
                try {
                    byte[] temp = StreamTool.readInputStream(NetTool.getContent(url, context));
                    String jsonStr = new String(temp);
                    JSONObject object = new JSONObject(jsonStr);
                    status = object.getInt("status");
                    // "data" must be an object even when status is neither 1 nor 2. Otherwise this
                    // throws and the attempt is retried.
                    JSONObject subObject = object.getJSONObject("data");
                    // Statuses 1 and 2 fill the record from identical fields. "aid" is sent as a
                    // string and parsed to int.
                    if (status == 1) {
                        data = new GGData();
                        data.setAid(Integer.parseInt(subObject.getString("aid")));
                        data.setUrl(subObject.getString("url"));
                        data.setLitpic(subObject.getString("litpic"));
                        data.setName(subObject.getString("name"));
                        data.setToken(subObject.getString("token"));
                    } else if (status == 2) {
                        data = new GGData();
                        data.setAid(Integer.parseInt(subObject.getString("aid")));
                        data.setUrl(subObject.getString("url"));
                        data.setLitpic(subObject.getString("litpic"));
                        data.setName(subObject.getString("name"));
                        data.setToken(subObject.getString("token"));
                    } else {
                        // For any other status, errorBackcall(null) runs, then the loop still ends
                        // and the final backcall also runs with data null.
                        backcall.errorBackcall(null);
                    }
                    state = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            i++;
        }
        backcall.backcall(new Object[] { status, data });
    }

    /**
     * Uploads each file in its own multipart request, sharing the same text fields. It then passes
     * the response bodies, joined with commas, to backcall as a StringBuffer.
     */
    public void getPostImageIds(List<String> paths, GetDataBackcall backcall, int uid) {

        List<String> list = new ArrayList<String>();
        StringBuffer ids = new StringBuffer();
        //公共参数
        String RequestURL = "http://bbs.forum.example/api/zhushouapi.php?";

        // These text fields go into every file's request: action=imgupload, the uid and
        // submit=submit.
        List<String[]> param = new ArrayList<String[]>();
        param.add(new String[] { "action", "imgupload" });
        param.add(new String[] { "uid", uid + "" });
        param.add(new String[] { "submit", "submit" });
        for (String path : paths) {
            File file = new File(path);
            // A missing path is created as an empty file, so an empty part is uploaded for it. If
            // creation fails, sendPost cannot open the file and returns null.
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            //文件参数
            List<String[]> fileParam = new ArrayList<String[]>();

            String absolutePath = file.getAbsolutePath();

            String contentType = "";
            // Only the four listed endings, in these exact cases, get "image/pjpeg". For example,
            // ".Png" or ".jpeg" fall through to application/octet-stream.
            if (absolutePath.endsWith(".png") || absolutePath.endsWith(".PNG") || absolutePath.endsWith(".jpg")
                    || absolutePath.endsWith(".JPG")) {
                contentType = "image/pjpeg";
            }
            if (contentType == null || contentType.equals("")) {
                contentType = "application/octet-stream";
            }
            fileParam.add(new String[] { "Filedata", file.getName(), contentType, absolutePath });
            try {
                // One request per file, so n paths cost n uploads.
                byte[] data = sendPost(RequestURL, param, fileParam);

                // The whole response body is treated as the id. A null return from sendPost makes
                // this throw, and that file then goes to the catch below.
                String id = new String(data);
                // Joins ids in upload order. Responses "12" then "34" give "12,34"; failed files
                // add nothing.
                if (ids.length() == 0) {
                    ids.append(id);
                } else {
                    ids.append("," + id);
                }
                list.add(id);
            } catch (Exception e) {
                e.printStackTrace();
                // A failure is reported but the loop continues. The final backcall still runs with
                // the ids collected so far.
                backcall.errorBackcall("上传失败");
            }

        }
        backcall.backcall(ids);
    }

    /**
     * 发送post请求到服务器
     * @param request_url 请求地址
     * @param paramsList 非二进制参数集合
     * @param fileParamsList 文件二进制参数集合
     * @return 服务器返回的数据，出错时返回null
     * @throws Exception 抛出异常信息
     */
    public static byte[] sendPost(String request_url, List<String[]> paramsList,
            List<String[]> fileParamsList) throws Exception {
        // Any exception inside is caught, so the method returns null instead of throwing despite
        // its declared throws clause.
        ByteArrayOutputStream bos = null;
        InputStream is = null;

        // A fresh random boundary for each request. It must match the one declared in the
        // Content-Type header below.
        String BOUNDARY = UUID.randomUUID().toString();
        String PREFFIX = "--";
        String LINE_SEPARATOR = "\r\n";

        String CONTENT_TYPE = "multipart/form-data";
        try {
            URL url = new URL(request_url);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // The header's boundary parameter lets the server split the body at every "--" +
            // BOUNDARY line.
            connection.setRequestProperty("Content-Type", CONTENT_TYPE + "; boundary=" + BOUNDARY);
            connection.setRequestProperty("Charsert", "UTF-8");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");

            OutputStream os = connection.getOutputStream();

            // 把所有文本类型的实体数据发送出来
            StringBuffer sb = new StringBuffer(LINE_SEPARATOR); // 必须多个分割线前加上换行符这样才表示是一个分割线。否则表示数据还未结束。
            // The closing delimiter is CRLF, then "--" + boundary + "--", then CRLF. It is written
            // once after the last file; between files a plain "--" + boundary line opens the next
            // part.
            String endline = LINE_SEPARATOR + PREFFIX + BOUNDARY + PREFFIX + LINE_SEPARATOR;
            // Each text part is closed by a boundary line that also opens the next part, so after
            // the last field the body is already positioned for the first file's headers.
            if (paramsList != null) {
                for (String[] param : paramsList) {
                    String key = param[0];
                    String value = param[1];
                    sb.append("Content-Disposition: form-data; name=\"").append(key).append("\"")
                            .append(LINE_SEPARATOR); // 数据参数必须放置在两个分隔线的中间
                    sb.append(LINE_SEPARATOR).append(value).append(LINE_SEPARATOR); // 这种格式：Content-Disposition:form-data;
                                                                                   // name="参数名" +换行标识+ "参数值" //一个Form表单中有多个参数格式如下：即在一个换行之后+上该格式
                    sb.append(PREFFIX).append(BOUNDARY).append(LINE_SEPARATOR);
                }
            }
            // One field a=1 writes "--B\r\n" + "Content-Disposition: form-data;
            // name=\"a\"\r\n\r\n1\r\n--B\r\n", where B is the boundary. With no fields only
            // "--B\r\n" is written.
            os.write((PREFFIX + BOUNDARY + sb.toString()).getBytes("utf-8"));
            // 把所有文件类型的实体数据发送出来
            StringBuffer sb2 = new StringBuffer();
            if (fileParamsList != null) {
                // 记录文件参数的个数
                int fileNumber = fileParamsList.size();
                for (int i = 0; i < fileNumber; i++) {

                    String[] fileParam = fileParamsList.get(i);
                    String paramName = fileParam[0]; // 文件数据的参数名，在二进制数据格式的form表单中参数名必须存在否则获取不到
                    String fileName = fileParam[1];
                    String contentType = fileParam[2];
                    String filePath = fileParam[3];

                    // Reuses one buffer across files.
                    sb2.setLength(0);
                    sb2.append("Content-Disposition: form-data; name=\"").append(paramName)
                            .append("\"; filename=\"")
                            .append(fileName).append("\"").append(LINE_SEPARATOR);
                    sb2.append("Content-Type: ").append(contentType).append(LINE_SEPARATOR)
                            .append(LINE_SEPARATOR);
                    // sb2 is cleared above, so each file sends only its own headers.
                    os.write(sb2.toString().getBytes("utf-8"));
                    File mFile = new File(filePath);

                    // Streams the file in 5120-byte chunks, so the whole file is never held in
                    // memory.
                    DataInputStream dis = new DataInputStream(new FileInputStream(mFile));
                    int bytes = 0;
                    int bufferSize = 5120;
                    byte[] buffer = new byte[bufferSize];
                    while ((bytes = dis.read(buffer)) != -1) {
                        os.write(buffer, 0, bytes);
                    }
                    // Between files the loop writes the delimiter that opens the next part. The
                    // final endline below ends the body after the last file.
                    if (i < fileNumber - 1) {
                        os.write((LINE_SEPARATOR + PREFFIX + BOUNDARY + LINE_SEPARATOR).getBytes("utf-8"));
                    }
                    dis.close();
                }
            }
            // Written once whether fileParamsList is null, empty or full. With no fields and no
            // files the body is "--B\r\n\r\n--B--\r\n".
            os.write(endline.getBytes("utf-8"));

            // Closing the output finishes the request body before the response is read.
            os.close();

            // 读取服务器返回过来的json字符串数据
            is = connection.getInputStream();
            // 缓冲
            bos = new ByteArrayOutputStream();
            int temp;
            // Reads the response one byte at a time until end of stream, buffering it all in
            // memory.
            while ((temp = is.read()) != -1) {
                bos.write(temp);
            }
            byte[] data = bos.toByteArray();

            return data;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * Same parsing and callback contract as getAdvertisementData, but fetched through
     * NetTool.getContentAd and limited to RUNNUMBERAD attempts.
     */
    public void getAdvertisementDataAd(int aid, String umengId, GetDataBackcall backcall, Context context) {
        String url = "http://zhushouapi.helper.example/index.php?m=ad&a=view&id=" + aid + "&umengchannel="
                + umengId;
        int i = 0;
        GGData data = null;
        int status = 0;
        int running = 1;
        while (running != 0) {
            // With RUNNUMBERAD of 1, the first pass runs at i = 0. If it fails, i becomes 1,
            // matches the limit, and the error is reported, so there is never a second try.
            if (RUNNUMBERAD == i) {

                backcall.errorBackcall("请求出错啦!");
                return;
            } else {
                try {
                    byte[] temp = StreamTool.readInputStream(NetTool.getContentAd(url, context));
                    String jsonStr = new String(temp);
                    JSONObject object = new JSONObject(jsonStr);
                    status = object.getInt("status");
                    JSONObject subObject = object.getJSONObject("data");
                    if (status == 1) {
                        data = new GGData();
                        data.setAid(Integer.parseInt(subObject.getString("aid")));
                        data.setUrl(subObject.getString("url"));
                        data.setLitpic(subObject.getString("litpic"));
                        data.setName(subObject.getString("name"));
                        data.setToken(subObject.getString("token"));
                    } else if (status == 2) {
                        data = new GGData();
                        data.setAid(Integer.parseInt(subObject.getString("aid")));
                        data.setUrl(subObject.getString("url"));
                        data.setLitpic(subObject.getString("litpic"));
                        data.setName(subObject.getString("name"));
                        data.setToken(subObject.getString("token"));
                    } else {
                        backcall.errorBackcall(null);
                    }
                    running = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            i++;
        }
        backcall.backcall(new Object[] { status, data });
    }
}
