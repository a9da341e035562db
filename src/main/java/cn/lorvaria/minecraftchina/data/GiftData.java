/*
 * Holds one gift pack as plain fields with getters and setters and no logic. It can be built empty
 * and filled through the setters, or built in one step by the fifteen-argument constructor, which
 * fills every field except id and cardNo.
 */
package cn.lorvaria.minecraftchina.data;

import java.io.Serializable;

/**
 * One gift pack: its article id (aid), name, validity, text (info: introduction or the code got),
 * how to use it (way), status and share left (proportion), the game's package and version; flag 1
 * for the user's own list; id and cardNo are the user's card-box row and code.
 */
public class GiftData implements Serializable {

	/**
	 * Java serialization checks this number when reading an object back. Changing it makes forms
	 * written earlier fail to load, while adding a field leaves that field at its default.
	 */
	private static final long serialVersionUID = 1L;
	private int aid;
	private String shortTitle;
	private String beginLine;
	private String endLine;
	private String info;
	private String reward;
	private String way;
	private int kid;
	private int status;
	private int proportion;
	private String icon;
	private String pkg;
	private int versionCode;
	private int flag;
	private String dname;
	/**
	 * id and cardNo have no constructor parameter. An object from the long constructor has id 0
	 * and cardNo null until setId and setCardNo are called.
	 */
	private int id;
	private String cardNo;

	/**
	 * Leaves every int at 0 and every String null.
	 */
	public GiftData() {
	}

	/**
	 * Takes the fields in declaration order from aid to dname. The nine String and six int
	 * arguments are positional, so two swapped arguments of the same type still compile and land
	 * in the wrong fields.
	 */
	public GiftData(int aid, String shortTitle, String beginLine, String endLine, String info, String reward, String way, int kid, int status, int proportion, String icon, String pkg, int versionCode, int flag, String dname) {
		this.aid = aid;
		this.shortTitle = shortTitle;
		this.beginLine = beginLine;
		this.endLine = endLine;
		this.info = info;
		this.reward = reward;
		this.way = way;
		this.kid = kid;
		this.status = status;
		this.proportion = proportion;
		this.icon = icon;
		this.pkg = pkg;
		this.versionCode = versionCode;
		this.flag = flag;
		this.dname = dname;
	}

	public int getAid() {
		return aid;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public String getShortTitle() {
		return shortTitle;
	}

	public void setShortTitle(String shortTitle) {
		this.shortTitle = shortTitle;
	}

	public String getBeginLine() {
		return beginLine;
	}

	public void setBeginLine(String beginLine) {
		this.beginLine = beginLine;
	}

	public String getEndLine() {
		return endLine;
	}

	public void setEndLine(String endLine) {
		this.endLine = endLine;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getReward() {
		return reward;
	}

	public void setReward(String reward) {
		this.reward = reward;
	}

	public String getWay() {
		return way;
	}

	public void setWay(String way) {
		this.way = way;
	}

	public int getKid() {
		return kid;
	}

	public void setKid(int kid) {
		this.kid = kid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getProportion() {
		return proportion;
	}

	public void setProportion(int proportion) {
		this.proportion = proportion;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPkg() {
		return pkg;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getDname() {
		return dname;
	}

	public void setDname(String dname) {
		this.dname = dname;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
}
