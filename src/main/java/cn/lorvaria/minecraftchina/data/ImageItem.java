/*
 * Serializable image record with an id and two paths; isSelected starts false.
 */
package cn.lorvaria.minecraftchina.data;

import java.io.Serializable;

public class ImageItem implements Serializable{  
	  public String imageId;  
	  public String thumbnailPath;  
	  public String imagePath;  
	  public boolean isSelected = false;  
	}
