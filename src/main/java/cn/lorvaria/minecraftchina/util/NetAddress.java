/*
 * Turns server JSON responses into the app's data objects, and builds request URLs by appending
 * name=value pairs to fixed or configured endpoints. The URL builders take String[][] pairs, where
 * element 0 is the name and element 1 the value, and append them unencoded in array order. The
 * parsers either return their result, often as an Object[] whose element order callers must know,
 * or push it to a GetDataBackcall listener. Many list parsers drop any array item whose fields
 * fail to read. Many also repeat the whole parse on the same JSONObject in a loop until it
 * completes or a counter passes 10.
 */
package cn.lorvaria.minecraftchina.util;

import android.util.Log;

import cn.lorvaria.minecraftchina.data.AppListItemData;
import cn.lorvaria.minecraftchina.data.BannerData;
import cn.lorvaria.minecraftchina.data.BbsData;
import cn.lorvaria.minecraftchina.data.BbsImageUrl;
import cn.lorvaria.minecraftchina.data.Comment;
import cn.lorvaria.minecraftchina.data.EmojiData;
import cn.lorvaria.minecraftchina.data.GiftData;
import cn.lorvaria.minecraftchina.data.HCBDetailInfo;
import cn.lorvaria.minecraftchina.data.LoveData;
import cn.lorvaria.minecraftchina.data.NewsDetailInfo;
import cn.lorvaria.minecraftchina.data.NewsRaiders;
import cn.lorvaria.minecraftchina.data.OnlineData;
import cn.lorvaria.minecraftchina.data.PlateData;
import cn.lorvaria.minecraftchina.data.SearchHotData;
import cn.lorvaria.minecraftchina.webinterface.GetDataBackcall;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless helper: every method is static and reads only its arguments, plus the DataTypeMap
 * endpoint prefixes for some URLs.
 */
public class NetAddress {
    /**
     * Builds the app-detail URL by appending each pair as &name=value; for {{"id","7"}} the result
     * ends in a=view&id=7. Values are not URL-encoded, so callers must pass text that is already
     * valid in a query string. An empty array returns the base URL.
     */
    public static String getAppdetail(String[][] param) {
        String url = "http://api.appportal.example/index.php?" + "m=android&a=view";
        for (String[] strings : param) {
            url = url + "&" + strings[0] + "=" + strings[1];
        }
        return url;
    }

    /**
     * Builds the comment-list URL on NEW_COMMENT. Only element 1 of each pair is used, as aid, and
     * each pair also appends pagesize=10 and page=1. For {{"id","42"}} the tail is
     * a=lists&aid=42&pagesize=10&page=1; an empty array yields no aid at all.
     */
    public static String getComment(String[][] param) {
        String url = DataTypeMap.NetHeadURL.NEW_COMMENT + "m=apizhushou&a=lists";
        for (String[] strings : param) {
            url = url + "&aid=" + strings[1] + "&pagesize=10&page=1";
        }
        return url;
    }

    /**
     * Parses a paged list and returns {next, list}, where next is a Boolean and list a
     * List<LoveData>. If next cannot be read, both keep their defaults, false and empty.
     */
    public static Object[] getNewsLoveData(JSONObject json) {
        Boolean next = false;
        List<LoveData> listItem = new ArrayList<LoveData>();
        listItem.clear();
        try {
            next = json.getBoolean("next");
            // getString returns the text "null" when data holds JSON null, so this check avoids
            // calling getJSONArray on it; the list stays empty in that case.
            if (!json.getString("data").equals("null")) {
                JSONArray data = json.getJSONArray("data");
                for (int j = 0; j < data.length(); j++) {
                    // Per-item try: an entry missing any of the nine fields is dropped and the
                    // remaining entries are still parsed.
                    try {
                        JSONObject jsonNX = data.getJSONObject(j);
                        String id = jsonNX.getString("id");
                        String type = jsonNX.getString("type");
                        String sex = jsonNX.getString("sex");
                        String number = jsonNX.getString("number");
                        String nick = jsonNX.getString("nick");
                        String did = jsonNX.getString("did");
                        String game = jsonNX.getString("game");
                        String introduce = jsonNX.getString("introduce");
                        String senddate = jsonNX.getString("senddate");
                        listItem.add(new LoveData(id, type, sex, number, nick, did, game, introduce, senddate));
                    } catch (Exception e) {
                    }
                }
            }

        } catch (Exception e) {
            LogUtil.error(e);
            Log.i("出错啦!错误请看--->", e.toString());
        }
        return new Object[]{next, listItem};
    }

    /**
     * Avatar URL for a user id, fixed to the middle size; uid 15 gives a query ending in &uid=15.
     */
    public static String getUserInfoFace(int uid) {
        return "http://ucenter.appportal.example/avatar.php?size=middle&uid=" + uid;
    }

    /**
     * Copies every field of a single detail object into an HCBDetailInfo. The setters run in
     * order, so when a key is missing, the fields before it are already set and the ones after it
     * keep their defaults.
     */
    public static HCBDetailInfo getHCBDetail(JSONObject json) {
        HCBDetailInfo hCBDetailInfo = new HCBDetailInfo();
        boolean isSuccess = true;
        int conut = 0;
        // The counter grows at the top of each pass and again at its end, so failing passes see 1,
        // 3, 5, 7, 9, 11 at the check. The sixth failed pass exceeds 10 and returns the partly
        // filled object. Each pass reads the same json.
        while (isSuccess) {
            conut++;
            try {
                JSONObject jsonNX = json;
                hCBDetailInfo.setId(jsonNX.getString("id"));
                hCBDetailInfo.setOid(jsonNX.getString("oid"));
                hCBDetailInfo.setQuality(jsonNX.getString("quality"));
                hCBDetailInfo.setEnname(jsonNX.getString("enname"));
                hCBDetailInfo.setName(jsonNX.getString("name"));
                hCBDetailInfo.setClassStr(jsonNX.getString("class"));
                hCBDetailInfo.setDetailclass(jsonNX.getString("detailclass"));
                hCBDetailInfo.setGain(jsonNX.getString("gain"));
                hCBDetailInfo.setIcon(jsonNX.getString("icon"));
                hCBDetailInfo.setExplain(jsonNX.getString("explain"));
                hCBDetailInfo.setComposeNum(jsonNX.getString("composeNum"));
                hCBDetailInfo.setComposeData(jsonNX.getString("composeData"));
                hCBDetailInfo.setDrop(jsonNX.getString("drop"));
                hCBDetailInfo.setNpc(jsonNX.getString("npc"));
                hCBDetailInfo.setPrice(jsonNX.getString("price"));
                hCBDetailInfo.setBuyTerm(jsonNX.getString("buyTerm"));
                hCBDetailInfo.setAttack(jsonNX.getString("attack"));
                hCBDetailInfo.setAttackMode(jsonNX.getString("attackMode"));
                hCBDetailInfo.setDefense(jsonNX.getString("defense"));
                hCBDetailInfo.setDig(jsonNX.getString("dig"));
                hCBDetailInfo.setFell(jsonNX.getString("fell"));
                hCBDetailInfo.setHammer(jsonNX.getString("hammer"));

                hCBDetailInfo.setCrit(jsonNX.getString("crit"));
                hCBDetailInfo.setSpeed(jsonNX.getString("speed"));
                hCBDetailInfo.setRepel(jsonNX.getString("repel"));
                hCBDetailInfo.setMagicCap(jsonNX.getString("magicCap"));

                hCBDetailInfo.setManacost(jsonNX.getString("manacost"));
                hCBDetailInfo.setMovingSpeed(jsonNX.getString("movingSpeed"));
                hCBDetailInfo.setToolRange(jsonNX.getString("toolRange"));
                hCBDetailInfo.setXDamage(jsonNX.getString("XDamage"));
                hCBDetailInfo.setXCrit(jsonNX.getString("XCrit"));
                hCBDetailInfo.setXSpeed(jsonNX.getString("XSpeed"));
                hCBDetailInfo.setWaving(jsonNX.getString("waving"));
                hCBDetailInfo.setADamage(jsonNX.getString("ADamage"));
                hCBDetailInfo.setBCrit(jsonNX.getString("BCrit"));
                hCBDetailInfo.setCSpeed(jsonNX.getString("CSpeed"));
                hCBDetailInfo.setMana(jsonNX.getString("Mana"));
                // Clearing the flag after the last setter is what ends the loop once a full read
                // succeeds.
                isSuccess = false;
            } catch (Exception e) {
                if (conut > 10) {
                    return hCBDetailInfo;
                }
                LogUtil.error(e);
                LogUtil.error("连接失败 进行第" + conut + "次重连连接");
                Log.i("出错啦!错误请看--->", e.toString());
            }
            conut++;
        }
        return hCBDetailInfo;
    }

    /**
     * Maps each entry of data into a NewsRaiders, with name as title, quality as desc and icon as
     * litpic. The flag is cleared after the try/catch, so the loop body runs exactly once whether
     * or not parsing succeeds.
     */
    public static List<NewsRaiders> getHCBData(JSONObject json) {
        List<NewsRaiders> data = new ArrayList<NewsRaiders>();
        boolean isSuccess = true;
        int conut = 0;
        while (isSuccess) {
            data.clear();
            try {
                JSONArray list = json.getJSONArray("data");
                for (int i = 0; i < list.length(); i++) {
                    try {
                        JSONObject jsonNX = list.getJSONObject(i);
                        String name = jsonNX.getString("name");
                        String id = jsonNX.getString("id");
                        // An empty id string is stored as "0"; any other value is read again and
                        // kept as it is.
                        if (id == null || jsonNX.getString("id").equals("")) {
                            id = "0";
                        } else {
                            id = jsonNX.getString("id");
                        }
                        String quality = jsonNX.getString("quality");
                        String icon = jsonNX.getString("icon");

                        NewsRaiders raiders = new NewsRaiders();
                        raiders.setAid(id);
                        raiders.setTitle(name);
                        raiders.setDesc(quality);
                        raiders.setLitpic(icon);
                        data.add(raiders);
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
                LogUtil.error("连接失败 进行第" + conut + "次重连连接");
                Log.i("获取获取宠物大全数据错误请看======>", e.toString());
            }
            isSuccess = false;
            conut++;
        }
        return data;
    }

    /**
     * Returns {next, list}. Gson turns the whole data array into a List<OnlineData> in one call,
     * using its field mapping. If next or data is missing, or Gson throws, the list stays the
     * empty one created above.
     */
    public static Object[] getOnlineData(JSONObject json) {
        Boolean next = false;
        List<OnlineData> data = new ArrayList<OnlineData>();
        data.clear();
        try {
            next = json.getBoolean("next");
            JSONArray list = json.getJSONArray("data");
            Gson gson = new Gson();
            data = gson.fromJson(list.toString(), new TypeToken<List<OnlineData>>() {
            }.getType());
        } catch (Exception e) {
            LogUtil.error(e);
            Log.i("出错啦!错误请看--->", e.toString());
        }
        return new Object[]{next, data};
    }

    /**
     * Love create URL; the pairs are appended unencoded as &name=value, like the other builders.
     */
    public static String getLoveCommit(String[][] param) {
        String url = "http://api.appportal.example/index.php?m=love&a=create";
        for (String[] strings : param) {
            url = url + "&" + strings[0] + "=" + strings[1];
        }
        return url;
    }

    /**
     * Same as getLoveCommit but on the a=edit action, with the pair order kept in the URL.
     */
    public static String getLoveUpdate(String[][] param) {
        String url = "http://api.appportal.example/index.php?m=love&a=edit";
        for (String[] strings : param) {
            url = url + "&" + strings[0] + "=" + strings[1];
        }
        return url;

    }


    /**
     * Returns {status, msg}. Without a status key, status stays -1 and only msg is read, so
     * callers can tell a missing status from a real one. If msg is missing as well, info stays
     * empty.
     */
    public static Object[] getLoveData(JSONObject json) {
        int status = -1;
        String info = "";
        try {
            if (json.has("status")) {
                status = json.getInt("status");
                info = json.getString("msg");
            } else {
                info = json.getString("msg");
            }
        } catch (Exception e) {
            Log.i("出错啦!用户登录数据错误请看======>", e.toString());
        }
        return new Object[]{status, info};
    }

    /**
     * Reads data into SearchHotData items, with shorttitle as appName and icon as icon_url, and
     * skips entries that fail. A response without data goes to errorBackcall(null) and backcall is
     * not called. Otherwise backcall runs even after a parse error.
     */
    public static void getSearchKeyWordsData(GetDataBackcall listener, JSONObject js) {
        List<SearchHotData> list = null;
        try {
            if (!js.has("data")) {
                listener.errorBackcall(null);
                return;
            }
            JSONArray lists = js.getJSONArray("data");
            list = new ArrayList<SearchHotData>();
            if (lists.length() > 0) {
                for (int j = 0; j < lists.length(); j++) {
                    try {
                        SearchHotData data = new SearchHotData();
                        JSONObject jsonNX = lists.getJSONObject(j);
                        data.setAppName(jsonNX.getString("shorttitle"));
                        data.setIcon_url(jsonNX.getString("icon"));
                        list.add(data);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // the raw response is handed back, not the parsed list
        listener.backcall(js);
    }

    /**
     * Collects data as strings, drops empty ones, and passes the List<String> to backcall. Missing
     * data calls errorBackcall(null) and returns. If data is not an array, getJSONArray throws
     * before the list is made and backcall receives null.
     */
    public static void getSearchKeyWords(GetDataBackcall listener, JSONObject js) {
        List<String> list = null;
        try {
            if (!js.has("data")) {
                listener.errorBackcall(null);
                return;
            }
            JSONArray lists = js.getJSONArray("data");
            list = new ArrayList<String>();
            if (lists.length() > 0) {
                for (int j = 0; j < lists.length(); j++) {
                    // get(j).toString() renders numbers and other values as text, so non-string
                    // entries also end up in the list.
                    if (!lists.get(j).toString().equals("")) {
                        list.add(lists.get(j).toString());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        listener.backcall(list);
    }

    /**
     * Parses the gift list and calls backcall once with {giftItems, next, errcode, errmsg}. A
     * response with no data key instead gets the two-element {giftItems, next}, so callers must
     * check the array length before reading index 2 or 3.
     */
    public static void getCardGiftListData(GetDataBackcall listener, JSONObject json) {
        List<GiftData> giftItems = new ArrayList<GiftData>();
        Boolean next = false;
        String errmsg = "";
        int errcode = 0;
        try {
            if (json.has("errcode")) {
                // errcode arrives as a string. A non-numeric value throws here, the outer catch
                // logs it, and the callback then reports an empty list with next false.
                errcode = Integer.parseInt(json.getString("errcode"));
            }
            if (json.has("msg")) {
                errmsg = json.getString("msg");
            }
            // next is read before the data check, so a response without next jumps to the catch
            // and still ends with the four-element callback.
            next = json.getBoolean("next");
            if (!json.has("data")) {
                listener.backcall(new Object[]{giftItems, next});
                return;
            }
            JSONArray data = json.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                try {
                    JSONObject jsonNX = data.getJSONObject(i);
                    int aid = jsonNX.getInt("aid");
                    String shortTitle = jsonNX.getString("shorttitle");
                    String icon = jsonNX.getString("icon");
                    int proportion = jsonNX.getInt("proportion");
                    String endLine = jsonNX.getString("endline");
                    String reward = jsonNX.getString("reward");
                    String beginLine = jsonNX.getString("beginline");
                    String dname = jsonNX.getString("dname");
                    int status = jsonNX.getInt("status");

                    // Fields this response does not carry get empty or zero values before GiftData
                    // is built.
                    String gift_code = "";
                    String dl_url = "";
                    String gift_contant = "";
                    int user_had_card = 0;
                    int index = 0;


                    // The 14th constructor argument is 0 here and 1 in getCardGiftListDataMy; it
                    // is the only value that differs between the items the two methods build.
                    giftItems.add(new GiftData(aid, shortTitle, beginLine, endLine, gift_code, reward, dl_url, user_had_card, status, proportion, icon, gift_contant, index, 0, dname));
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        listener.backcall(new Object[]{giftItems, next, errcode, errmsg});
    }

    /**
     * Same flow and result shapes as getCardGiftListData, including the two-element array when
     * data is absent. Only the item flag passed to GiftData differs.
     */
    public static void getCardGiftListDataMy(GetDataBackcall listener, JSONObject json) {
        List<GiftData> giftItems = new ArrayList<GiftData>();
        Boolean next = false;
        String errmsg = "";
        int errcode = 0;
        try {
            if (json.has("errcode")) {
                errcode = Integer.parseInt(json.getString("errcode"));
            }
            if (json.has("msg")) {
                errmsg = json.getString("msg");
            }
            next = json.getBoolean("next");
            if (!json.has("data")) {
                listener.backcall(new Object[]{giftItems, next});
                return;
            }
            JSONArray data = json.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                try {
                    JSONObject jsonNX = data.getJSONObject(i);
                    int aid = jsonNX.getInt("aid");
                    String shortTitle = jsonNX.getString("shorttitle");
                    String icon = jsonNX.getString("icon");
                    int proportion = jsonNX.getInt("proportion");
                    String endLine = jsonNX.getString("endline");
                    String dname = jsonNX.getString("dname");
                    String reward = jsonNX.getString("reward");
                    String beginLine = jsonNX.getString("beginline");
                    int status = jsonNX.getInt("status");

                    String gift_code = "";
                    String dl_url = "";
                    String gift_contant = "";
                    int user_had_card = 0;
                    int index = 0;

                    giftItems.add(new GiftData(aid, shortTitle, beginLine, endLine, gift_code, reward, dl_url, user_had_card, status, proportion, icon, gift_contant, index, 1, dname));
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        listener.backcall(new Object[]{giftItems, next, errcode, errmsg});
    }

    /**
     * Delivers {list, next} through backcall rather than returning it. A failing parse is repeated
     * on the same json, with the counter at 1, 3, 5 and so on at the check. The sixth failure
     * breaks out, and the list is empty because it is cleared at the top of each pass.
     */
    public static void getNewsRaidersSearchData(GetDataBackcall listener, JSONObject json) {
        Boolean next = false;
        List<NewsRaiders> list = new ArrayList<NewsRaiders>();
        boolean isSuccess = true;
        int conut = 0;
        while (isSuccess) {
            conut++;
            list.clear();
            try {
                next = json.getBoolean("next");
                JSONArray listData = json.getJSONArray("data");
                for (int i = 0; i < listData.length(); i++) {
                    try {
                        JSONObject jsonNX = listData.getJSONObject(i);
                        String aid = jsonNX.getString("aid");
                        String title = jsonNX.getString("title");
                        String shortTitle = jsonNX.getString("shorttitle");
                        String description = jsonNX.getString("description");
                        String pubdate = jsonNX.getString("pubdate");
                        String litpic = jsonNX.getString("litpic");
                        String arcurl = jsonNX.getString("arcurl");

                        NewsRaiders raiders = new NewsRaiders(aid, title, shortTitle, description, pubdate, litpic, arcurl);
                        list.add(raiders);
                    } catch (Exception e) {
                    }
                }
                isSuccess = false;
            } catch (Exception e) {
                if (conut > 10) {
                    break;
                }
                LogUtil.error(e);
                LogUtil.error("连接失败 进行第" + conut + "次重连连接");
                Log.i("出错啦!错误请看--->", e.toString());
            }
            conut++;
        }
        listener.backcall(new Object[]{list, next});
    }

    /**
     * Search counterpart of getHCBData: same field mapping and the same "0" default for an empty
     * id, but paged with next and delivered as {list, next} through backcall.
     */
    public static void getHCBSearchData(GetDataBackcall listener, JSONObject json) {
        Boolean next = false;
        List<NewsRaiders> list = new ArrayList<NewsRaiders>();
        boolean isSuccess = true;
        int conut = 0;
        while (isSuccess) {
            conut++;
            list.clear();
            try {
                next = json.getBoolean("next");
                JSONArray listData = json.getJSONArray("data");
                for (int i = 0; i < listData.length(); i++) {
                    try {
                        JSONObject jsonNX = listData.getJSONObject(i);
                        String name = jsonNX.getString("name");
                        String id = jsonNX.getString("id");
                        if (id == null || jsonNX.getString("id").equals("")) {
                            id = "0";
                        } else {
                            id = jsonNX.getString("id");
                        }
                        String quality = jsonNX.getString("quality");
                        String icon = jsonNX.getString("icon");

                        NewsRaiders raiders = new NewsRaiders();
                        raiders.setAid(id);
                        raiders.setTitle(name);
                        raiders.setDesc(quality);
                        raiders.setLitpic(icon);
                        list.add(raiders);
                    } catch (Exception e) {
                    }
                }
                isSuccess = false;
            } catch (Exception e) {
                if (conut > 10) {
                    break;
                }
                LogUtil.error(e);
                LogUtil.error("连接失败 进行第" + conut + "次重连连接");
                Log.i("出错啦!错误请看--->", e.toString());
            }
            conut++;
        }
        listener.backcall(new Object[]{list, next});
    }

    /**
     * Registration URL; each pair is appended unencoded after json=1.
     */
    public static String getUserRegist(String[][] param) {
        String url = "http://pass.appportal.example/api2/reg/?json=1";
        for (String[] strings : param) {
            url = url + "&" + strings[0] + "=" + strings[1];
        }
        return url;
    }

    /**
     * Returns {status, info}. info keeps the fixed success text unless status is 0 or below, in
     * which case the server's msg replaces it.
     */
    public static Object[] getUserRegistData(JSONObject json) {
        int status = 0;
        String info = "恭喜，您已注册成功！";
        boolean isSuccess = true;
        int conut = 0;
        // Here the counter grows only at the end of a pass, so failures see 0 through 10 at the
        // check. The twelfth failing pass breaks out with the defaults.
        while (isSuccess) {
            try {
                status = json.getInt("status");
                if (status <= 0) {
                    info = json.getString("msg");
                }
                isSuccess = false;
            } catch (Exception e) {
                if (conut > 10) {
                    break;
                }
                LogUtil.error("连接失败 进行第" + conut + "次重连连接");
                Log.i("出错啦!用户注册数据错误请看======>", e.toString());
            }
            conut++;
        }
        return new Object[]{status, info};
    }

    /**
     * Returns {status, info}. info is the fixed success text unless status is 0 or below, when the
     * server's msg is used. A parse error leaves status 0 alongside the success text, so callers
     * must decide by status.
     */
    public static Object[] getUserPwdData(JSONObject json) {
        int status = 0;
        String info = "密码成功发送您邮箱，请立即登录邮箱重置密码，三天内如不处理示为重置无效";
        try {
            status = json.getInt("status");
            if (status <= 0) {
                info = json.getString("msg");
            }
        } catch (Exception e) {
            Log.i("出错啦!密码找回数据返回错误请看======>", e.toString());
        }
        return new Object[]{status, info};
    }

    /**
     * Password-reset URL on NEW_BBS. The email is appended as-is, so characters such as + or &
     * must be encoded by the caller.
     */
    public static String getUserPwd(String string) {
        return DataTypeMap.NetHeadURL.NEW_BBS + "mod=lostpasswd&lostpwsubmitzhushouapi=yes&email=" + string;
    }

    /**
     * Returns {status, uid, info}. Only status 1 counts as logged in: then uid comes from the
     * nested info object and info keeps the success text. Any other status puts the server's msg
     * in info and leaves uid empty.
     */
    public static Object[] getUserLoginData(JSONObject json) {
        int status = 0;
        String info = "恭喜，您已经登录成功！";
        String uid = "";
        boolean isSuccess = true;
        int conut = 0;
        // The counter grows only at the end of a pass, so the twelfth failing pass breaks out. On
        // status 1, a missing info object also counts as a failure and leaves uid empty.
        while (isSuccess) {
            try {
                status = json.getInt("status");
                if (status != 1) {
                    info = json.getString("msg");
                } else {
                    JSONObject mData = json.getJSONObject("info");
                    uid = mData.getString("uid");
                }
                isSuccess = false;
            } catch (Exception e) {
                if (conut > 10) {
                    break;
                }
                LogUtil.error("连接失败 进行第" + conut + "次重连连接");
                Log.i("出错啦!用户登录数据错误请看======>", e.toString());
            }
            conut++;
        }
        return new Object[]{status, uid, info};
    }

    /**
     * Constant login endpoint; unlike the URL builders, nothing is appended to it in this class.
     */
    public static final String USER_LOGIN = "https://pass.appportal.example/user/loginjsonp/?json=1";

    /**
     * The form body of the login POST to USER_LOGIN (over HTTPS), so that user name and password
     * stay out of the URL and off the wire in clear.
     */
    public static String getUserLogin(String[][] param) {
        // The first pair gets no leading &: {{"a","1"},{"b","2"}} gives a=1&b=2, and an empty
        // array gives an empty body. Values are joined unencoded.
        String body = "";
        for (String[] strings : param) {
            body = body + (body.length() > 0 ? "&" : "") + strings[0] + "=" + strings[1];
        }
        return body;
    }

    /**
     * Builds BannerData from data and passes the array index i as the last argument, so positions
     * count skipped items too. If item 1 fails, the next banner still gets 2.
     */
    public static List<BannerData> getBannerData(JSONObject json) {
        List<BannerData> data = new ArrayList<BannerData>();
        boolean isSuccess = true;
        int conut = 0;
        // Same two-step counter as getHCBDetail. The sixth failing pass returns the list, which is
        // empty because it is cleared at the top of each pass.
        while (isSuccess) {
            conut++;
            data.clear();
            try {
                JSONArray list = json.getJSONArray("data");
                for (int i = 0; i < list.length(); i++) {
                    try {
                        JSONObject jsonNX = list.getJSONObject(i);
                        String aid = jsonNX.getString("aid");
                        String title = jsonNX.getString("title");
                        String description = jsonNX.getString("description");
                        String litpic = jsonNX.getString("litpic");
                        String pubdate = jsonNX.getString("pubdate");

                        BannerData mData = new BannerData(aid, title, description, litpic, pubdate, i);
                        data.add(mData);
                    } catch (Exception e) {
                    }
                }
                isSuccess = false;
            } catch (Exception e) {
                if (conut > 10) {
                    return data;
                }
                LogUtil.error(e);
                LogUtil.error("连接失败 进行第" + conut + "次重连连接");
                Log.i("出错啦!错误请看--->", e.toString());
            }
            conut++;
        }
        return data;
    }

    /**
     * Tolerant variant of getNewsRaidersData. Only aid, title, pubdate and litpic are required per
     * item; the other fields fall back to an empty string or 0 when absent. Returns {next, list}.
     */
    public static Object[] getNewsRaidersPiFuData(JSONObject json) {
        Boolean next = false;
        List<NewsRaiders> list = new ArrayList<NewsRaiders>();
        boolean isSuccess = true;
        int conut = 0;
        while (isSuccess) {
            conut++;
            list.clear();
            try {
                next = json.getBoolean("next");
                JSONArray listData = json.getJSONArray("data");
                for (int i = 0; i < listData.length(); i++) {
                    try {
                        JSONObject jsonNX = listData.getJSONObject(i);
                        String aid = jsonNX.getString("aid");
                        String title = jsonNX.getString("title");
                        String shortTitle = "";
                        if (jsonNX.has("shorttitle")) {
                            shortTitle = jsonNX.getString("shorttitle");
                        }
                        String description = "";
                        if (jsonNX.has("description")) {
                            description = jsonNX.getString("description");
                        }
                        String pubdate = jsonNX.getString("pubdate");
                        String litpic = jsonNX.getString("litpic");
                        String arcurl = "";
                        if (jsonNX.has("arcurl")) {
                            arcurl = jsonNX.getString("arcurl");
                        }
                        String typename = "";
                        if (jsonNX.has("typename")) {
                            typename = jsonNX.getString("typename");
                        }

                        String downurl = "";
                        // The download link for the item is taken from the downios key.
                        if (jsonNX.has("downios")) {
                            downurl = jsonNX.getString("downios");
                        }
                        String author_name = "";
                        if (jsonNX.has("writer")) {
                            author_name = jsonNX.getString("writer");
                        }

                        String size = "";
                        if (jsonNX.has("size")) {
                            size = jsonNX.getString("size");
                        }

                        // A version that is JSON null, which getString returns as "null", becomes
                        // a fixed fallback label. A missing version key stays empty instead.
                        String version = "";
                        if (jsonNX.has("version")) {
                            version = jsonNX.getString("version");
                            if (version == null || version.equals("null")) {
                                version = "通用";
                            }
                        }
                        // click must be numeric for getInt. A non-numeric value throws and drops
                        // the whole item, not just the count.
                        int hot_value = 0;
                        if (jsonNX.has("click")) {
                            hot_value = jsonNX.getInt("click");
                        }

                        NewsRaiders raiders = new NewsRaiders(aid, title, shortTitle, description, pubdate, litpic, arcurl, downurl, author_name, typename, size, version, hot_value);
                        list.add(raiders);
                    } catch (Exception e) {
                    }
                }
                isSuccess = false;
            } catch (Exception e) {
                if (conut > 10) {
                    return new Object[]{next, list};
                }
                LogUtil.error(e);
                LogUtil.error("连接失败 进行第" + conut + "次重连连接");
                Log.i("出错啦!错误请看--->", e.toString());
            }
            conut++;
        }
        return new Object[]{next, list};

    }

    /**
     * Strict list parse: each item needs all seven keys or it is dropped. Returns {next, list}.
     * After six failed passes the early return gives an empty list, and next may already be true
     * if only data was unreadable.
     */
    public static Object[] getNewsRaidersData(JSONObject json) {
        Boolean next = false;
        List<NewsRaiders> list = new ArrayList<NewsRaiders>();
        boolean isSuccess = true;
        int conut = 0;
        while (isSuccess) {
            conut++;
            list.clear();
            try {
                next = json.getBoolean("next");
                JSONArray listData = json.getJSONArray("data");
                for (int i = 0; i < listData.length(); i++) {
                    try {
                        JSONObject jsonNX = listData.getJSONObject(i);
                        String aid = jsonNX.getString("aid");
                        String title = jsonNX.getString("title");
                        String shortTitle = jsonNX.getString("shorttitle");
                        String description = jsonNX.getString("description");
                        String pubdate = jsonNX.getString("pubdate");
                        String litpic = jsonNX.getString("litpic");
                        String arcurl = jsonNX.getString("arcurl");

                        NewsRaiders raiders = new NewsRaiders(aid, title, shortTitle, description, pubdate, litpic, arcurl);
                        list.add(raiders);
                    } catch (Exception e) {
                    }
                }
                isSuccess = false;
            } catch (Exception e) {
                if (conut > 10) {
                    return new Object[]{next, list};
                }
                LogUtil.error(e);
                LogUtil.error("连接失败 进行第" + conut + "次重连连接");
                Log.i("出错啦!错误请看--->", e.toString());
            }
            conut++;
        }
        return new Object[]{next, list};

    }

    /**
     * Reads a topic list into BbsData and returns {next, list}. tid must parse as an int or the
     * item is dropped, while views and replies stay strings.
     */
    public static Object[] getTopicData(JSONObject json) {
        Boolean next = false;
        List<BbsData> list = new ArrayList<BbsData>();
        boolean isSuccess = true;
        int conut = 0;
        while (isSuccess) {
            conut++;
            list.clear();
            try {
                next = json.getBoolean("next");
                JSONArray listData = json.getJSONArray("data");
                for (int i = 0; i < listData.length(); i++) {
                    try {
                        JSONObject jsonNX = listData.getJSONObject(i);
                        String tid = jsonNX.getString("tid");
                        String subject = jsonNX.getString("subject");
                        String dateline = jsonNX.getString("dateline");
                        String author = jsonNX.getString("author");
                        String authoricon = jsonNX.getString("authoricon");
                        String views = jsonNX.getString("views");
                        String replies = jsonNX.getString("replies");
                        BbsData data = new BbsData(Integer.parseInt(tid), subject, dateline, author, authoricon, views, replies);
                        list.add(data);
                    } catch (Exception e) {
                    }
                }
                isSuccess = false;
            } catch (Exception e) {
                if (conut > 10) {
                    return new Object[]{next, list};
                }
                LogUtil.error(e);
                LogUtil.error("连接失败 进行第" + conut + "次重连连接");
                Log.i("出错啦!错误请看--->", e.toString());
            }
            conut++;
        }
        return new Object[]{next, list};
    }

    /**
     * Reads the posts of one topic into BbsData and returns {next, list}. pid, tid and first must
     * be integer strings or the post is dropped.
     */
    public static Object[] getTopicDetailData(JSONObject json) {
        Boolean next = false;
        List<BbsData> list = new ArrayList<BbsData>();
        boolean isSuccess = true;
        int conut = 0;
        while (isSuccess) {
            conut++;
            list.clear();
            try {
                next = json.getBoolean("next");
                JSONArray listData = json.getJSONArray("data");
                for (int i = 0; i < listData.length(); i++) {
                    try {
                        JSONObject jsonNX = listData.getJSONObject(i);
                        String pid = jsonNX.getString("pid");
                        String tid = jsonNX.getString("tid");
                        String first = jsonNX.getString("first");
                        String subject = jsonNX.getString("subject");
                        String dateline = jsonNX.getString("dateline");
                        String author = jsonNX.getString("author");
                        String authoricon = jsonNX.getString("authoricon");
                        String views = jsonNX.getString("views");
                        String replies = jsonNX.getString("replies");
                        String message = jsonNX.getString("message");
                        // index is 1-based: the first entry in data gets 1. Because i also counts
                        // dropped posts, the numbering can skip.
                        int index = i + 1;
                        List<BbsImageUrl> imageids = new ArrayList<BbsImageUrl>();
                        if (jsonNX.has("imageids")) {
                            JSONArray idLis = jsonNX.getJSONArray("imageids");
                            for (int ii = 0; ii < idLis.length(); ii++) {
                                // The cast requires each imageids entry to be a JSON string. A
                                // number there throws ClassCastException, which the per-item catch
                                // turns into dropping the whole post.
                                String imageId = (String) idLis.get(ii);
                                imageids.add(new BbsImageUrl(imageId));
                            }
                        }

                        BbsData tmpData = new BbsData(Integer.parseInt(pid), Integer.parseInt(tid), Integer.parseInt(first), subject, dateline, author, authoricon, views, replies, message, index, imageids);
                        list.add(tmpData);
                    } catch (Exception e) {
                    }
                }
                isSuccess = false;
            } catch (Exception e) {
                if (conut > 10) {
                    return new Object[]{next, list};
                }
                LogUtil.error(e);
                LogUtil.error("连接失败 进行第" + conut + "次重连连接");
                Log.i("出错啦!错误请看--->", e.toString());
            }
            conut++;
        }
        return new Object[]{next, list};
    }

    /**
     * Reads aid, title, url and pubdate into a NewsDetailInfo. On repeated failure the object is
     * returned with whatever setters ran before the missing key.
     */
    public static NewsDetailInfo getNewsRaidersDetail(JSONObject json) {
        NewsDetailInfo nDetailInfo = new NewsDetailInfo();
        boolean isSuccess = true;
        int conut = 0;
        while (isSuccess) {
            conut++;
            try {
                nDetailInfo.setAid(json.getString("aid"));
                nDetailInfo.setTitle(json.getString("title"));
                nDetailInfo.setUrl(json.getString("url"));
                nDetailInfo.setPubdate(json.getString("pubdate"));
                isSuccess = false;
            } catch (Exception e) {
                if (conut > 10) {
                    return nDetailInfo;
                }
                LogUtil.error(e);
                LogUtil.error("连接失败 进行第" + conut + "次重连连接");
                Log.i("出错啦!错误请看--->", e.toString());
            }
            conut++;
        }
        return nDetailInfo;
    }

    /**
     * Like the one-argument overload, but also copies bodyshipinarray into a list of strings.
     * setList runs only after the whole array is read, so a failure before that leaves the list
     * unset.
     */
    public static NewsDetailInfo getNewsRaidersDetail(JSONObject json, boolean con) {
        NewsDetailInfo nDetailInfo = new NewsDetailInfo();
        List<String> bodyList = new ArrayList<String>();
        boolean isSuccess = true;
        int conut = 0;
        while (isSuccess) {
            conut++;
            try {
                nDetailInfo.setAid(json.getString("aid"));
                nDetailInfo.setTitle(json.getString("title"));
                nDetailInfo.setUrl(json.getString("url"));
                nDetailInfo.setPubdate(json.getString("pubdate"));
                JSONArray bodys = json.getJSONArray("bodyshipinarray");
                for (int bl = 0; bl < bodys.length(); bl++) {
                    try {
                        // Each element is added as its toString(); a failure on one element is
                        // caught here so the others are still copied.
                        if (bodys.get(bl) != null) {
                            bodyList.add(bodys.get(bl).toString());
                        }
                    } catch (Exception e) {
                        e.toString();
                    }

                }
                nDetailInfo.setList(bodyList);
                isSuccess = false;
            } catch (Exception e) {
                if (conut > 10) {
                    return nDetailInfo;
                }
                LogUtil.error(e);
                LogUtil.error("连接失败 进行第" + conut + "次重连连接");
                Log.i("出错啦!错误请看--->", e.toString());
            }
            conut++;
        }
        return nDetailInfo;
    }

    /**
     * Delete URL built on the NEW_HEAD_URL() prefix through getNewFullUrl.
     */
    public static String cardDelete(String[][] param) {
        return getNewFullUrl("m=apizhushou&a=cardboxdele", param);
    }

    /**
     * Reads the boolean result of a delete. false is returned both when the server sends false and
     * when result is still unreadable after twelve passes.
     */
    public static boolean cardDelete(JSONObject json) {
        boolean isSuccess = true;
        int conut = 0;
        boolean result = false;
        while (isSuccess) {
            try {
                result = json.getBoolean("result");
                isSuccess = false;
            } catch (Exception e) {
                if (conut > 10) {
                    break;
                }
                LogUtil.error("连接失败 进行第" + conut + "次重连连接");
                Log.i("出错啦!礼包删除错误请看======>", e.toString());
            }
            conut++;
        }
        return result;
    }

    /**
     * My-cards URL: pairs {{"uid","5"}} give the NEW_HEAD_URL() prefix followed by
     * m=apizhushou&a=cardbox&uid=5.
     */
    public static String getMyCard(String[][] param) {
        return getNewFullUrl("m=apizhushou&a=cardbox", param);
    }

    /**
     * Builds GiftData from a card list in a single pass, keeping ftitle, fid, icon, dname, the
     * card number and the id. The other constructor slots get empty or zero values.
     */
    public static List<GiftData> getMyCardData(JSONObject json) {
        List<GiftData> data = new ArrayList<GiftData>();
        boolean isSuccess = true;
        int conut = 0;
        while (isSuccess) {
            data.clear();
            try {
                JSONArray list = json.getJSONArray("data");
                for (int i = 0; i < list.length(); i++) {
                    try {
                        JSONObject jsonNX = list.getJSONObject(i);
                        String ftitle = jsonNX.getString("ftitle");
                        String fid = jsonNX.getString("fid");
                        // An empty fid becomes "0". A non-numeric fid makes Integer.valueOf throw
                        // below, and the card is dropped.
                        if (fid == null || jsonNX.getString("fid").equals("")) {
                            fid = "0";
                        } else {
                            fid = jsonNX.getString("fid");
                        }
                        String number = jsonNX.getString("number");
                        String id = jsonNX.getString("id");
                        String icon = jsonNX.getString("icon");
                        String dname = jsonNX.has("dname") ? jsonNX.getString("dname") : "";

                        GiftData gift = new GiftData(Integer.valueOf(fid), ftitle, "", "", "", "", "", 0, 0, 0, icon, "", 0, 0, dname);
                        gift.setCardNo(number);
                        // An empty id is stored as 0; otherwise it must parse as an int or the
                        // card is dropped.
                        gift.setId(id != null && !"".equals(id) ? Integer.valueOf(id).intValue() : 0);
                        data.add(gift);
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
                LogUtil.error("连接失败 进行第" + conut + "次重连连接");
                Log.i("出错啦!获取我的礼包数据错误请看======>", e.toString());
            }
            isSuccess = false;
            conut++;
        }
        return data;
    }

    /**
     * Appends place to the NEW_HEAD_URL() prefix, then each pair as &name=value. A null param
     * returns prefix plus place only. Nothing is inserted between prefix and place, so place must
     * start with its own query text.
     */
    public static String getNewFullUrl(String place, String[][] param) {
        String url = DataTypeMap.NetHeadURL.NEW_HEAD_URL() + place;
        if (param != null) {
            for (String[] strings : param) {
                url = url + "&" + strings[0] + "=" + strings[1];
            }
        }
        return url;
    }

    /**
     * Same as getNewFullUrl but on the HEAD_URL field prefix rather than the NEW_HEAD_URL() call.
     */
    public static String getFullUrl(String place, String[][] param) {
        String url = DataTypeMap.NetHeadURL.HEAD_URL + place;
        if (param != null) {
            for (String[] strings : param) {
                url = url + "&" + strings[0] + "=" + strings[1];
            }
        }
        return url;
    }

    /**
     * Each data entry needs code and imgurl. Both are copied into EmojiData, and failing entries
     * are left out.
     */
    public static List<EmojiData> getEmojiData(JSONObject json) {
        List<EmojiData> data = new ArrayList<EmojiData>();
        boolean isSuccess = true;
        int conut = 0;
        while (isSuccess) {
            conut++;
            data.clear();
            try {
                JSONArray list = json.getJSONArray("data");
                for (int i = 0; i < list.length(); i++) {
                    try {
                        JSONObject jsonNX = list.getJSONObject(i);
                        String code = jsonNX.getString("code");
                        String imgurl = jsonNX.getString("imgurl");
                        EmojiData mData = new EmojiData();
                        mData.setCode(code);
                        mData.setImgurl(imgurl);
                        data.add(mData);
                    } catch (Exception e) {
                    }
                }
                isSuccess = false;
            } catch (Exception e) {
                if (conut > 10) {
                    return data;
                }
                LogUtil.error(e);
                LogUtil.error("连接失败 进行第" + conut + "次重连连接");
                Log.i("出错啦!错误请看--->", e.toString());
            }
            conut++;
        }
        return data;
    }

    /**
     * Returns {next, post, comments}: post is a BbsData built from the post object, and comments a
     * List<Comment> built from data. If post cannot be read, the returned BbsData is null or only
     * partly set.
     */
    public static Object[] getBbsCommentList(JSONObject json) {
        Boolean next = false;
        BbsData tmpData = null;
        List<Comment> list = new ArrayList<Comment>();
        boolean isSuccess = true;
        int conut = 0;
        while (isSuccess) {
            conut++;
            list.clear();
            try {
                next = json.getBoolean("next");
                // The post is read before the comment array, so a bad post object fails the whole
                // pass and no comments are parsed.
                JSONObject post = json.getJSONObject("post");
                String pid = post.getString("pid");
                String tid = post.getString("tid");
                String author = post.getString("author");
                String autoherid = post.getString("authorid");
                String datelinename = post.getString("datelinename");
                String message = post.getString("message");
                String authoericon = post.getString("authoricon");
                tmpData = new BbsData();
                tmpData.setPid(Integer.parseInt(pid));
                tmpData.setTid(Integer.parseInt(tid));
                tmpData.setAuthor(author);
                tmpData.setAuthorid(Integer.parseInt(autoherid));
                tmpData.setDateline(datelinename);
                tmpData.setMessage(message);
                tmpData.setAuthoricon(authoericon);
                JSONArray listData = json.getJSONArray("data");
                for (int i = 0; i < listData.length(); i++) {
                    try {
                        JSONObject jsonNX = listData.getJSONObject(i);
                        String id = jsonNX.getString("id");
                        String author2 = jsonNX.getString("author");
                        String dateline = jsonNX.getString("datelinename");
                        String comment = jsonNX.getString("comment");
                        Comment data = new Comment(Integer.parseInt(id), author2, dateline, comment);
                        list.add(data);
                    } catch (Exception e) {
                    }
                }
                isSuccess = false;
            } catch (Exception e) {
                if (conut > 10) {
                    return new Object[]{next, tmpData, list};
                }
                LogUtil.error(e);
                LogUtil.error("连接失败 进行第" + conut + "次重连连接");
                Log.i("出错啦!错误请看--->", e.toString());
            }
            conut++;
        }
        return new Object[]{next, tmpData, list};
    }

    /**
     * Returns {list, count}. count is the server's count field and can differ from list.size(),
     * because unreadable items are dropped. The body runs once.
     */
    public static Object[] getFamousData(JSONObject json) {
        List<NewsRaiders> list = new ArrayList<NewsRaiders>();
        boolean isSuccess = true;
        int conut = 0;
        int count = 0;
        while (isSuccess) {
            list.clear();
            try {
                // count is read before data, so a response without count yields an empty list.
                count = json.getInt("count");
                JSONArray listData = json.getJSONArray("data");
                for (int i = 0; i < listData.length(); i++) {
                    try {
                        JSONObject jsonNX = listData.getJSONObject(i);
                        String title = jsonNX.getString("title");
                        String shorttitle = jsonNX.getString("shorttitle");
                        String aid = jsonNX.getString("aid");
                        if (aid == null || jsonNX.getString("aid").equals("")) {
                            aid = "0";
                        } else {
                            aid = jsonNX.getString("aid");
                        }
                        String description = jsonNX.getString("description");
                        String litpic = jsonNX.getString("litpic");
                        String pubdate = jsonNX.getString("pubdate");
                        // arcurl must be present: reading it throws when the key is missing, which
                        // drops the item.
                        String arcurl = jsonNX.getString("arcurl");
                        NewsRaiders raiders = new NewsRaiders();
                        raiders.setAid(aid);
                        raiders.setTitle(title);
                        raiders.setShortTitle(shorttitle);
                        raiders.setDesc(description);
                        raiders.setLitpic(litpic);
                        raiders.setPubdate(pubdate);
                        list.add(raiders);
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
                LogUtil.error("连接失败 进行第" + conut + "次重连连接");
                Log.i("获取获取宠物大全数据错误请看======>", e.toString());
            }
            isSuccess = false;
            conut++;
        }
        return new Object[]{list, count};
    }

    /**
     * Same item parse as getFamousData, without the count, returning just the list.
     */
    public static List<NewsRaiders> getTujianData(JSONObject json) {
        List<NewsRaiders> data = new ArrayList<NewsRaiders>();
        boolean isSuccess = true;
        int conut = 0;
        while (isSuccess) {
            data.clear();
            try {
                JSONArray list = json.getJSONArray("data");
                for (int i = 0; i < list.length(); i++) {
                    try {
                        JSONObject jsonNX = list.getJSONObject(i);
                        String title = jsonNX.getString("title");
                        String shorttitle = jsonNX.getString("shorttitle");
                        String aid = jsonNX.getString("aid");
                        if (aid == null || jsonNX.getString("aid").equals("")) {
                            aid = "0";
                        } else {
                            aid = jsonNX.getString("aid");
                        }
                        String description = jsonNX.getString("description");
                        String litpic = jsonNX.getString("litpic");
                        String pubdate = jsonNX.getString("pubdate");
                        String arcurl = jsonNX.getString("arcurl");
                        NewsRaiders raiders = new NewsRaiders();
                        raiders.setAid(aid);
                        raiders.setTitle(title);
                        raiders.setShortTitle(shorttitle);
                        raiders.setDesc(description);
                        raiders.setLitpic(litpic);
                        raiders.setPubdate(pubdate);
                        data.add(raiders);
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
                LogUtil.error("连接失败 进行第" + conut + "次重连连接");
                Log.i("获取获取宠物大全数据错误请看======>", e.toString());
            }
            isSuccess = false;
            conut++;
        }
        return data;
    }

    /**
     * List URL on the a=lists action; the pairs are appended unencoded in order.
     */
    public static String getsubZhuanji(String[][] param) {
        String url = "http://api.appportal.example/index.php?m=android&a=lists";
        for (String[] strings : param) {
            url = url + "&" + strings[0] + "=" + strings[1];
        }
        return url;
    }

    /**
     * Forum topic-list URL with the action fixed to list; the pairs supply the rest of the query.
     */
    public static String getTopic(String[][] param) {
        String url = "http://bbs.appportal.example/api/zhushouapi.php?action=list";
        for (String[] strings : param) {
            url = url + "&" + strings[0] + "=" + strings[1];
        }
        return url;
    }

    /**
     * Builds AppListItemData from data; required keys are read first, and an item is dropped if
     * any of them fails. zt and ka are read in their own try, so an item missing either is dropped
     * too. Uses the same two-step counter as getHCBDetail.
     */
    public static List<AppListItemData> getAppList(JSONObject json) {
        List<AppListItemData> AppData = new ArrayList<AppListItemData>();
        boolean isSuccess = true;
        int tmp = 0;
        while (isSuccess) {
            tmp++;
            AppData.clear();
            try {
                JSONArray data = json.getJSONArray("data");
                for (int j = 0; j < data.length(); j++) {
                    try {
                        JSONObject jsonNX = data.getJSONObject(j);
                        int id = jsonNX.getInt("id");
                        String title = jsonNX.getString("title");
                        String token = jsonNX.getString("token");
                        String imgURL = jsonNX.getString("icon");
                        String versionsName = jsonNX.getString("versions");
                        int IDFROMXiaZai = jsonNX.getInt("classid");
                        // The channel value is read only so that an item without channel is
                        // dropped.
                        jsonNX.getString("channel");
                        String DES = "";
                        String appKey = jsonNX.getString("appkey");
                        String typeName = jsonNX.getString("typename");
                        String remark = jsonNX.getString("remark");
                        String zhiNangQiDaiUrl = jsonNX.getString("zq");
                        int did = jsonNX.getInt("did");
                        // For rank and versioncode, an empty string gives 0; otherwise the trimmed
                        // text is parsed. So " 12 " gives 12, and a non-number drops the item.
                        int commentTimes = "".equals(jsonNX.getString("rank")) ? 0 : Integer.parseInt(jsonNX.getString("rank").trim());
                        int versions = "".equals(jsonNX.getString("versioncode")) ? 0 : Integer.parseInt(jsonNX.getString("versioncode").trim());
                        float versionSize = 0.0f;
                        // size has its own catch: a bad size leaves 0.0f and the item is still
                        // kept.
                        try {
                            versionSize = "".equals(jsonNX.getString("size")) ? 0.0f : (float) jsonNX.getDouble("size");
                        } catch (Exception e) {
                        }
                        boolean isZhuan = false;
                        boolean isKa = false;
                        try {
                            isZhuan = jsonNX.getBoolean("zt");
                            isKa = jsonNX.getBoolean("ka");
                            AppListItemData tmpData = new AppListItemData(id, title, DES, imgURL, versionsName, versionSize, commentTimes, IDFROMXiaZai, token, appKey, versions, isZhuan, isKa, typeName, remark, did, zhiNangQiDaiUrl, null);
                            AppData.add(tmpData);
                        } catch (Exception e) {
                        }
                    } catch (Exception e) {
                    }
                }
                isSuccess = false;
            } catch (Exception e) {
                if (tmp > 10) {
                    return AppData;
                }
                LogUtil.error(e);
                LogUtil.error("连接失败 进行第" + tmp + "次重连连接");
                Log.i("出错啦!错误请看--->", e.toString());
            }
            tmp++;
        }
        return AppData;
    }

    /**
     * Reads one section header. Returns null when any string key is missing, because data is
     * created only after all six reads succeed. A non-numeric count fails after creation and
     * returns a partly filled PlateData.
     */
    public static PlateData getPlateData(JSONObject json) {
        PlateData data = null;
        boolean isSuccess = true;
        int conut = 0;
        while (isSuccess) {
            conut++;
            try {
                JSONObject jsonNX = json;
                String name = jsonNX.getString("name");
                String threads = jsonNX.getString("threads");
                String todayposts = jsonNX.getString("todayposts");
                String favtimes = jsonNX.getString("favtimes");
                String icon = jsonNX.getString("icon");
                String isfavorite = jsonNX.getString("isfavorite");

                data = new PlateData();
                data.setName(name);
                data.setThreads(Integer.parseInt(threads));
                data.setTodayposts(Integer.parseInt(todayposts));
                data.setFavtimes(Integer.parseInt(favtimes));
                data.setIcon(icon);
                data.setIsfavorite(Integer.parseInt(isfavorite));
                isSuccess = false;
            } catch (Exception e) {
                if (conut > 10) {
                    return data;
                }
                LogUtil.error(e);
                LogUtil.error("连接失败 进行第" + conut + "次重连连接");
                Log.i("出错啦!错误请看--->", e.toString());
            }
            conut++;
        }
        return data;
    }

    /**
     * Returns {status, msg}. status is set before msg is read, so a response missing msg still
     * reports its status.
     */
    public static Object[] getPlateIsAttention(JSONObject json) {
        int status = 0;
        String msg = "";
        boolean isSuccess = true;
        int conut = 0;
        while (isSuccess) {
            conut++;
            try {
                status = json.getInt("status");
                msg = json.getString("msg");
                isSuccess = false;
            } catch (Exception e) {
                if (conut > 10) {
                    return new Object[]{status, msg};
                }
                LogUtil.error(e);
                LogUtil.error("连接失败 进行第" + conut + "次重连连接");
                Log.i("出错啦!错误请看--->", e.toString());
            }
            conut++;
        }
        return new Object[]{status, msg};
    }

    /**
     * Forum post URL with action=post; the pairs are appended unencoded.
     */
    public static String getPostsUrl(String[][] param) {
        String url = "http://bbs.appportal.example/api/zhushouapi.php?action=post";
        for (String[] strings : param) {
            url = url + "&" + strings[0] + "=" + strings[1];
        }
        return url;
    }

    /**
     * Reply URL in the same form, with action=reply.
     */
    public static String getReplyUrl(String[][] param) {
        String url = "http://bbs.appportal.example/api/zhushouapi.php?action=reply";
        for (String[] strings : param) {
            url = url + "&" + strings[0] + "=" + strings[1];
        }
        return url;
    }

    /**
     * Takes the raw response text, parses it into a JSONObject on every pass, and returns {status,
     * msg}. Text that is not valid JSON gives status 0 and an empty msg after six failed passes.
     */
    public static Object[] getPosts(String json) {
        int status = 0;
        String msg = "";
        boolean isSuccess = true;
        int conut = 0;
        while (isSuccess) {
            conut++;
            try {
                JSONObject mJSON = new JSONObject(json);
                status = mJSON.getInt("status");
                msg = mJSON.getString("msg");
                isSuccess = false;
            } catch (Exception e) {
                if (conut > 10) {
                    return new Object[]{status, msg};
                }
                LogUtil.error(e);
                LogUtil.error("连接失败 进行第" + conut + "次重连连接");
                Log.i("出错啦!错误请看--->", e.toString());
            }
            conut++;
        }
        return new Object[]{status, msg};
    }

    /**
     * Same parse as getPosts, for the reply response text.
     */
    public static Object[] getReply(String json) {
        int status = 0;
        String msg = "";
        boolean isSuccess = true;
        int conut = 0;
        while (isSuccess) {
            conut++;
            try {
                JSONObject mJSON = new JSONObject(json);
                status = mJSON.getInt("status");
                msg = mJSON.getString("msg");
                isSuccess = false;
            } catch (Exception e) {
                if (conut > 10) {
                    return new Object[]{status, msg};
                }
                LogUtil.error(e);
                LogUtil.error("连接失败 进行第" + conut + "次重连连接");
                Log.i("出错啦!错误请看--->", e.toString());
            }
            conut++;
        }
        return new Object[]{status, msg};
    }

    /**
     * Same {status, msg} read as getPlateIsAttention, for a response that is already parsed.
     */
    public static Object[] getDeleteReply(JSONObject json) {
        int status = 0;
        String msg = "";
        boolean isSuccess = true;
        int conut = 0;
        while (isSuccess) {
            conut++;
            try {
                status = json.getInt("status");
                msg = json.getString("msg");
                isSuccess = false;
            } catch (Exception e) {
                if (conut > 10) {
                    return new Object[]{status, msg};
                }
                LogUtil.error(e);
                LogUtil.error("连接失败 进行第" + conut + "次重连连接");
                Log.i("出错啦!错误请看--->", e.toString());
            }
            conut++;
        }
        return new Object[]{status, msg};
    }
}
