/*
 * Holds one make-friends post as nine String fields with getters and setters and no logic. It can
 * be built empty and filled by the setters, or built in one step by the nine-argument constructor.
 */
package cn.lorvaria.minecraftchina.data;

import java.io.Serializable;

/**
 * One post of the make-friends board.
 */
public class LoveData implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String type;
	private String sex;
	private String number;
	private String nick;
	private String did;
	private String game;
	private String introduce;
	/**
	 * Every field, id and senddate included, is text, so comparing two values orders them by
	 * characters: "10" sorts before "9".
	 */
	private String senddate;

	/**
	 * Leaves every field null.
	 */
	public LoveData() {
	}

	/**
	 * The arguments are all Strings in field order from id to senddate, so a swapped pair still
	 * compiles.
	 */
	public LoveData(String id, String type, String sex, String number, String nick, String did, String game, String introduce, String senddate) {
		this.id = id;
		this.type = type;
		this.sex = sex;
		this.number = number;
		this.nick = nick;
		this.did = did;
		this.game = game;
		this.introduce = introduce;
		this.senddate = senddate;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getGame() {
		return game;
	}

	public void setGame(String game) {
		this.game = game;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getSenddate() {
		return senddate;
	}

	public void setSenddate(String senddate) {
		this.senddate = senddate;
	}
}
