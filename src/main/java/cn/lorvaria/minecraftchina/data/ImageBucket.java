/*
 * Named group of ImageItem entries; count starts at 0 and imageList at null.
 */
package cn.lorvaria.minecraftchina.data;

import java.util.List;

public class ImageBucket {  
	  public int count = 0;  
	  public String bucketName;  
	  public List<ImageItem> imageList;  
	}
