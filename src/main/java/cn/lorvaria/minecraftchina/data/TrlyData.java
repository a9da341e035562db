/*
 * Holds one item row as plain fields with no logic. id, name, icon, component, property and
 * remarks have a getter and a setter. type, senddata, pubdata, uid and uuid only have setters, so
 * this class cannot hand those values back. Unlike most of the data classes, it is not
 * Serializable.
 */
package cn.lorvaria.minecraftchina.data;

/**
 * One row of the local item table tp_terraria_hcb (SqliteDao): an item with its crafting materials
 * (component), properties and remarks.
 */
public class TrlyData {
	private int id;
	private String name;
	private String icon;
	private int type;
	/**
	 * All the materials sit in one String, and this class does not split it.
	 */
	private String component;
	private String property;
	private String remarks;
	private int senddata;
	private int pubdata;
	private int uid;
	private int uuid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * One of five fields with a setter but no getter here, along with senddata, pubdata, uid and
	 * uuid.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public String getComponent() {
		return component;
	}

	public void setComponent(String component) {
		this.component = component;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public void setSenddata(int senddata) {
		this.senddata = senddata;
	}

	public void setPubdata(int pubdata) {
		this.pubdata = pubdata;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setUuid(int uuid) {
		this.uuid = uuid;
	}
}
