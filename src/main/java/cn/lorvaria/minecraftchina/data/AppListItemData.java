/*
 * Serializable record for one entry in an app list, filled either by the 18-argument constructor
 * or field by field through setters, with no checks on any value. Several fields have two accessor
 * pairs that share one backing field: shorttitle (Shorttitle/ShortName), versionCode
 * (VersionCode/VerionCode), zt (Zt/ZT) and ka (Ka/KA). Reading or writing through either name of a
 * pair affects the same value. Fields the constructor does not take keep their declared defaults
 * until a setter runs.
 */
package cn.lorvaria.minecraftchina.data;

import java.io.Serializable;

public class AppListItemData implements Serializable {

	/**
	 * Fixed at 1 so stored or transferred instances can be read back; changing it makes earlier
	 * serialized objects fail to deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String shorttitle;
	private String imageUrl;
	/**
	 * Text version, kept apart from the int versionCode; the two are never synced, so setting one
	 * leaves the other unchanged.
	 */
	private String version = "0";	//版本号
	private float size = 0;		//APP的apk文件大小
	private int grade = 0;		//评论级别
	private int classId;	//应用分类ID
	/**
	 * Starts at -1, and neither constructor assigns it, so every new item reports -1 until
	 * setState is called.
	 */
	private int state = -1;		//APP的状态
	/**
	 * A long that neither constructor sets, so it reads 0 until setProcess is called.
	 */
	private long process = 0;	//进度
	private String token;
	private String packageName;
	private int versionCode;	//版本号
	private boolean zt;
	private boolean ka;
	private String typename;	//分类名称
	private String litpic;
	private int type;
	private int zts;
	private int kas;
	private String remark;
	private int did;
	private String zq;
	private String wlink;
	
	public String getZq() {
		return zq;
	}

	public void setZq(String zq) {
		this.zq = zq;
	}

	/**
	 * Leaves every field at its declared default: version "0", size 0, grade 0, state -1, process
	 * 0, other numbers 0, booleans false, references null.
	 */
	public AppListItemData(){
	}
	

	/**
	 * Copies each argument as given, with no null or range checks. state, process, type, zts, kas
	 * and litpic are not parameters, so after this call state is still -1 and the others are 0,
	 * false or null.
	 */
	public AppListItemData(int id, String name, String shorttitle,
			String imageUrl, String version, float size, int grade, int classId,
			String token, String packageName, int versionCode, boolean zt,
			boolean ka, String typename, String remark, int did, String zq,String wlink) {
		super();
		this.id = id;
		this.name = name;
		this.shorttitle = shorttitle;
		this.imageUrl = imageUrl;
		this.version = version;
		this.size = size;
		this.grade = grade;
		this.classId = classId;
		this.token = token;
		this.packageName = packageName;
		this.versionCode = versionCode;
		this.zt = zt;
		this.ka = ka;
		this.typename = typename;
		this.remark = remark;
		this.did = did;
		this.zq = zq;
		this.wlink = wlink;
	}


	public String getWlink() {
		return wlink;
	}


	public void setWlink(String wlink) {
		this.wlink = wlink;
	}


	public long getProcess() {
		return process;
	}
	public void setProcess(long process) {
		this.process = process;
	}	
	
	public int getDid() {
		return did;
	}

	public void setDid(int did) {
		this.did = did;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getZts() {
		return zts;
	}

	public void setZts(int zts) {
		this.zts = zts;
	}

	public int getKas() {
		return kas;
	}

	public void setKas(int kas) {
		this.kas = kas;
	}

	public String getShorttitle() {
		return shorttitle;
	}

	public void setShorttitle(String shorttitle) {
		this.shorttitle = shorttitle;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public boolean isZt() {
		return zt;
	}

	public void setZt(boolean zt) {
		this.zt = zt;
	}

	public boolean isKa() {
		return ka;
	}

	public void setKa(boolean ka) {
		this.ka = ka;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * Second getter for the shorttitle field; it always returns the same value as getShorttitle.
	 */
	public String getShortName() {
		return shorttitle;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
	
	/**
	 * Reads the same versionCode field as getVersionCode, and setVerionCode writes it too, so a
	 * value set through either setter is seen by both getters.
	 */
	public int getVerionCode() {
		return versionCode;
	}

	public void setVerionCode(int verionCode) {
		this.versionCode = verionCode;
	}

	/**
	 * Writes shorttitle, the same field that setShorttitle writes.
	 */
	public void setShortName(String shortName) {
		this.shorttitle = shortName;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}
	
	


	public float getSize() {
		return size;
	}

	public void setSize(float size) {
		this.size = size;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}


	public String getLitpic() {
		return litpic;
	}

	public void setLitpic(String litpic) {
		this.litpic = litpic;
	}
	
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Returns the same zt field as isZt, and setZT writes what setZt writes, so both pairs always
	 * agree.
	 */
	public boolean getZT() {
		return zt;
	}

	public void setZT(boolean zt) {
		this.zt = zt;
	}

	/**
	 * Returns the same ka field as isKa; setKA and setKa write that one field.
	 */
	public boolean getKA() {
		return ka;
	}

	public void setKA(boolean ka) {
		this.ka = ka;
	}
	
}
