/*
 * Serializable holder for one image path string, set by the constructor and replaceable through
 * the setter.
 */
package cn.lorvaria.minecraftchina.data;

import java.io.Serializable;

public class BbsImageUrl implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public BbsImageUrl(String pathurl) {
		super();
		this.pathurl = pathurl;
	}
	
	public String getPathurl() {
		return pathurl;
	}
	public void setPathurl(String pathurl) {
		this.pathurl = pathurl;
	}
	private String pathurl;

}
