/*
 * Plain data holder for one item's details, with every attribute kept as a String. This includes
 * numeric-looking values such as price, attack, defense and speed, so any caller that does
 * arithmetic on them must parse the text first and handle null. There is no constructor, so all
 * fields stay null until their setters run. Each getter returns the stored reference and each
 * setter replaces it, with no validation or trimming. Unlike the other records here it does not
 * implement Serializable, so it cannot go where a Serializable is required.
 */
package cn.lorvaria.minecraftchina.data;

public class HCBDetailInfo {
	/**
	 * id and oid are separate String fields; nothing here links or compares them.
	 */
	private String id;
	private String oid;
	private String quality;
	private String enname;
	private String name;
	private String classStr;
	private String detailclass;
	private String gain;
	private String icon;
	private String explain;
	private String composeNum;
	/**
	 * composeNum and composeData are stored independently; nothing checks that they match in count
	 * or content.
	 */
	private String composeData;
	private String drop;
	private String npc;
	/**
	 * Kept as text, so a price such as "100" must be converted before use; the getter returns null
	 * if it was never set.
	 */
	private String price;
	private String buyTerm;
	private String attack;
	private String attackMode;
	private String defense;
	private String dig;
	private String fell;
	private String hammer;
	private String crit;
	private String speed;
	private String repel;
	private String magicCap;
	private String manacost;
	/**
	 * These seven fields start with a capital letter. Their setters assign by bare field name and
	 * do not use "this.", which works only because each parameter differs in case (xDamage vs
	 * XDamage).
	 */
	private String XDamage;
	private String XCrit;
	private String XSpeed;
	private String ADamage;
	private String BCrit;
	private String CSpeed;
	private String Mana;
	private String movingSpeed;
	private String toolRange;
	private String waving;
	
	/**
	 * Returns null until setId is called, because no constructor assigns it.
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getOid() {
		return oid;
	}
	public void setOid(String oid) {
		this.oid = oid;
	}
	public String getQuality() {
		return quality;
	}
	public void setQuality(String quality) {
		this.quality = quality;
	}
	public String getEnname() {
		return enname;
	}
	public void setEnname(String enname) {
		this.enname = enname;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getClassStr() {
		return classStr;
	}
	public void setClassStr(String classStr) {
		this.classStr = classStr;
	}
	public String getDetailclass() {
		return detailclass;
	}
	public void setDetailclass(String detailclass) {
		this.detailclass = detailclass;
	}
	public String getGain() {
		return gain;
	}
	public void setGain(String gain) {
		this.gain = gain;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getExplain() {
		return explain;
	}
	public void setExplain(String explain) {
		this.explain = explain;
	}
	public String getComposeNum() {
		return composeNum;
	}
	public void setComposeNum(String composeNum) {
		this.composeNum = composeNum;
	}
	public String getComposeData() {
		return composeData;
	}
	public void setComposeData(String composeData) {
		this.composeData = composeData;
	}
	public String getDrop() {
		return drop;
	}
	public void setDrop(String drop) {
		this.drop = drop;
	}
	public String getNpc() {
		return npc;
	}
	public void setNpc(String npc) {
		this.npc = npc;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getBuyTerm() {
		return buyTerm;
	}
	public void setBuyTerm(String buyTerm) {
		this.buyTerm = buyTerm;
	}
	public String getAttack() {
		return attack;
	}
	public void setAttack(String attack) {
		this.attack = attack;
	}
	public String getAttackMode() {
		return attackMode;
	}
	public void setAttackMode(String attackMode) {
		this.attackMode = attackMode;
	}
	public String getDefense() {
		return defense;
	}
	public void setDefense(String defense) {
		this.defense = defense;
	}
	public String getDig() {
		return dig;
	}
	public void setDig(String dig) {
		this.dig = dig;
	}
	public String getFell() {
		return fell;
	}
	public void setFell(String fell) {
		this.fell = fell;
	}
	public String getHammer() {
		return hammer;
	}
	public void setHammer(String hammer) {
		this.hammer = hammer;
	}
	public String getCrit() {
		return crit;
	}
	public void setCrit(String crit) {
		this.crit = crit;
	}
	public String getSpeed() {
		return speed;
	}
	public void setSpeed(String speed) {
		this.speed = speed;
	}
	public String getRepel() {
		return repel;
	}
	public void setRepel(String repel) {
		this.repel = repel;
	}
	public String getMagicCap() {
		return magicCap;
	}
	public void setMagicCap(String magicCap) {
		this.magicCap = magicCap;
	}
	public String getManacost() {
		return manacost;
	}
	public void setManacost(String manacost) {
		this.manacost = manacost;
	}
	public String getMovingSpeed() {
		return movingSpeed;
	}
	public void setMovingSpeed(String movingSpeed) {
		this.movingSpeed = movingSpeed;
	}
	public String getToolRange() {
		return toolRange;
	}
	public void setToolRange(String toolRange) {
		this.toolRange = toolRange;
	}
	public String getXDamage() {
		return XDamage;
	}
	/**
	 * The bare name XDamage resolves to the field because the parameter is xDamage; if the
	 * parameter were renamed to XDamage, this line would assign the parameter to itself and the
	 * field would stay null.
	 */
	public void setXDamage(String xDamage) {
		XDamage = xDamage;
	}
	public String getXCrit() {
		return XCrit;
	}
	public void setXCrit(String xCrit) {
		XCrit = xCrit;
	}
	public String getXSpeed() {
		return XSpeed;
	}
	public void setXSpeed(String xSpeed) {
		XSpeed = xSpeed;
	}
	public String getWaving() {
		return waving;
	}
	public void setWaving(String waving) {
		this.waving = waving;
	}
	public String getADamage() {
		return ADamage;
	}
	/**
	 * Same bare-name assignment as setXDamage: ADamage is the field and aDamage is the parameter.
	 */
	public void setADamage(String aDamage) {
		ADamage = aDamage;
	}
	public String getBCrit() {
		return BCrit;
	}
	public void setBCrit(String bCrit) {
		BCrit = bCrit;
	}
	public String getCSpeed() {
		return CSpeed;
	}
	public void setCSpeed(String cSpeed) {
		CSpeed = cSpeed;
	}
	/**
	 * Reads the capitalised Mana field, which is separate from magicCap and manacost.
	 */
	public String getMana() {
		return Mana;
	}
	public void setMana(String mana) {
		Mana = mana;
	}

}
