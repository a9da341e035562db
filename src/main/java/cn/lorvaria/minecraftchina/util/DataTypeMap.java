/*
 * Groups the server base addresses in the nested NetHeadURL class; the two values returned by
 * methods are not compile-time constants, so unlike the fields they are not inlined into callers
 * when they change.
 */
package cn.lorvaria.minecraftchina.util;

public class DataTypeMap {

	/**
	 * Server base addresses; each ends ready for "m=...".
	 */
	public static class NetHeadURL {
		public static final String HEAD_URL = "http://api.example/index.php?";
		public static final String NEW_COMMENT = "http://comment.helper.example/index.php?";
		public static final String NEW_TONGJI = "http://tongji.helper.example/index.php?";
		public static final String NEW_BBS = "http://bbs.forum.example/member.php?";

		public static String NEW_HEAD_URL() {
			return "http://zhushouapi.helper.example/index.php?";
		}

		public static String Linghao() {
			return "http://ka.cards.example/index.php?";
		}
	}
}
