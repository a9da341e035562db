package cn.lorvaria.minecraftchina.webinterface;

/**
 * Result callback of the data loaders: backcall with the parsed result, errorBackcall with a
 * message (may be null).
 */
public interface GetDataBackcall {
	void backcall(Object object);

	/**
	 * msg may be null, so handlers must not dereference it unchecked.
	 */
	void errorBackcall(String msg);
}
