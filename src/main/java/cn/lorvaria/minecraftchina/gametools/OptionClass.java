/*
 * Holds constants only: string keys for game option entries, a package name, a database name and
 * version, and integer type codes numbered 1 to 6.
 */
package cn.lorvaria.minecraftchina.gametools;

public class OptionClass {
    public static final String WorldPackName = "com.mojang.minecraftpe";
    public static final String MP_USENAME = "mp_username";
    public static final String DBNAME = "lorvaria";          //数据库名称
    /**
     * Database version, currently 1.
     */
    public static final int DBVERSON = 1;                   //数据库版本

    /**
     * Each option key is the exact string stored for that setting, so changing one makes the
     * setting stop matching its stored entry.
     */
    public static final String NIGHTSEE = "gfx_gamma";          //视野 夜视？
    public static final String DIFFICULTY = "game_difficulty";  //游戏难度
    public static final String CHINA = "game_language";          //游戏语言
    public static final String HANDDIRTION = "ctrl_islefthanded";  //操纵方式
    public static final String DPADSCALE = "gfx_dpadscale";
    public static final String USETOUCHJOYPAD = "ctrl_usetouchjoypad";   //触摸屏游戏杆
    public static final String THIRDPERSON = "game_thirdperson";   //第三人称视角
    public static final String OPENMAP = "dev_showchunkmap";   //地图
    public static final String FLATWORKDAYERS = "game_flatworldlayers";   //超平坦用

    public static final String SERVER_VISIBLE = "mp_server_visible";  //显示在线网络

    /**
     * The content-type codes are distinct numbers from 1 to 6, one for each category.
     */
    public static final int TYPE_MODE = 1;  //模组
    public static final int TYPE_BUILD = 2;  //建筑
    public static final int TYPE_CAIZI = 3;   //材资
    public static final int TYPE_JS = 4;   //技术
    public static final int TYPE_SKIN = 5;   //皮肤
    public static final int TYPE_ZHONGZI = 6;   //种子

}
