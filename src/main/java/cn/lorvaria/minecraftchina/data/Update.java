/*
 * Reads an update description from an XML stream into an Update object. The static parse method
 * walks pull-parser events. Each "android" start tag begins a new object, and the recognised child
 * tags that follow fill in two parallel sets of fields: the plain ones and the db-prefixed ones.
 * The stream is closed before parse returns, and the result is null if no "android" tag was seen.
 */
package cn.lorvaria.minecraftchina.data;

import android.util.Xml;

import cn.lorvaria.minecraftchina.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Update implements Serializable {

	/** XML Node */
	public static final String NODE_ROOT = "dotaartifact";
	/**
	 * Encoding handed to setInput, so the stream is decoded as UTF-8 whatever its declaration
	 * says.
	 */
	public static final String UTF8 = "UTF-8";

	private int versionCode;// 版本号
	private String versionName;
	private String downloadUrl;
	private String updateLog;
	private String downmakerUrl;
	private int dbVersionCode;// 版本号
	private String dbVersionName;
	private String dbDownloadUrl;
	private String dbUpdateLog;

	/**
	 * Tag names are matched case-insensitively, and an "android" tag found later replaces the
	 * earlier object, so the last one wins. For example,
	 * <android><versionCode>12</versionCode><versionName>1.2</versionName></android> returns
	 * versionCode 12 and versionName "1.2". Unknown tags are skipped. An IOException propagates to
	 * the caller after the stream is closed.
	 */
	public static Update parse(InputStream is) throws IOException {
		Update update = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(is, UTF8);
			int evtType = xmlParser.getEventType();
			// 一直循环，直到文档结束
			while (evtType != XmlPullParser.END_DOCUMENT) {
				// getName is null for text and document events, but tag is only dereferenced in
				// the START_TAG case, where it is set.
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					// Tags seen before the first "android" element are ignored, because update is
					// still null.
					if (tag.equalsIgnoreCase("android")) {
						update = new Update();
					} else if (update != null) {
						if (tag.equalsIgnoreCase("versionCode")) {
							// nextText reads the element's text and leaves the parser on its end
							// tag, so the next() call below continues after the element.
							update.setVersionCode(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("versionName")) {
							update.setVersionName(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("downloadUrl")) {
							update.setDownloadUrl(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("updateLog")) {
							update.setUpdateLog(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("dbversionCode")) {
							update.setDbVersionCode(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("dbversionName")) {
							update.setDbVersionName(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("dbdownloadUrl")) {
							update.setDbDownloadUrl(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("dbupdateLog")) {
							update.setDbUpdateLog(xmlParser.nextText());
						}
					}
					break;
				// End tags and all other event types need no action; the loop just advances.
				case XmlPullParser.END_TAG:
					break;
				}
				evtType = xmlParser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, so the caller's stream is closed once parse returns and cannot
			// be read again.
			if (is != null) {
				is.close();
			}
		}
		return update;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int verCode) {
		this.versionCode = verCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String verName) {
		this.versionName = verName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getUpdateLog() {
		return updateLog;
	}

	public void setUpdateLog(String updateLog) {
		this.updateLog = updateLog;
	}

	public String getDownmakerUrl() {
		return downmakerUrl;
	}

	public void setDownmakerUrl(String downmakerUrl) {
		this.downmakerUrl = downmakerUrl;
	}

	public int getDbVersionCode() {
		return dbVersionCode;
	}

	public void setDbVersionCode(int dbversionCode) {
		this.dbVersionCode = dbversionCode;
	}

	public String getDbVersionName() {
		return dbVersionName;
	}

	public void setDbVersionName(String dbversionName) {
		this.dbVersionName = dbversionName;
	}

	public String getDbDownloadUrl() {
		return dbDownloadUrl;
	}

	public void setDbDownloadUrl(String dbdownloadUrl) {
		this.dbDownloadUrl = dbdownloadUrl;
	}

	public String getDbUpdateLog() {
		return dbUpdateLog;
	}

	public void setDbUpdateLog(String dbupdateLog) {
		this.dbUpdateLog = dbupdateLog;
	}
}
