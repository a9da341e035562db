package cn.lorvaria.minecraftchina.util;

import android.os.Looper;

/**
 * The same handler as MessageHandler: the task in Message.obj is a MessageHandler.HandlerMission.
 */
public class MainThreadHandler extends MessageHandler {

	public MainThreadHandler(Looper looper) {
		// The thread is the one the given looper belongs to.
		super(looper);
	}
}
