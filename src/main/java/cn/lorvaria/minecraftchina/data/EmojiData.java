package cn.lorvaria.minecraftchina.data;

import java.io.Serializable;

/**
 * One emoji: the code typed in a post and its image.
 */
public class EmojiData implements Serializable {

	/**
	 * A fixed serialVersionUID keeps instances readable after compatible field additions.
	 */
	private static final long serialVersionUID = 1L;
	private String code;
	private String imgurl;

	public EmojiData() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
}
