package cn.lorvaria.minecraftchina.util;

/**
 * Tells the caller how a background load ended.
 */
public interface WecInterface {
	void success();

	/**
	 * No cause is passed, so any detail of the failure has to reach the caller another way.
	 */
	void failed();
}
