package cn.lorvaria.minecraftchina.util;

public class UrlConfig {

	/** Article lists (m=Article&a=lists...). */
	public static final String BASE_URL = DataTypeMap.NetHeadURL.HEAD_URL;

	/** The assistant API (gift lists m=apizhushou&a=lists...). */
	public static String getBaseUrl() {
		// Read on each call, unlike BASE_URL, which is fixed once when the class loads.
		return DataTypeMap.NetHeadURL.NEW_HEAD_URL();
	}
}
