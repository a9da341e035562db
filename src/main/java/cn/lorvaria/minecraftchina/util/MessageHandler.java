package cn.lorvaria.minecraftchina.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the HandlerMission carried in Message.obj on the handler's looper.
 */
public class MessageHandler extends Handler {

	public MessageHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages whose obj is not a HandlerMission are ignored; "what" is not read.
		if (msg.obj instanceof HandlerMission) {
			((HandlerMission) msg.obj).exec();
		}
	}

	public interface HandlerMission {
		void exec();
	}
}
