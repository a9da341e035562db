package cn.lorvaria.minecraftchina.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Adds servers to the external servers list of Minecraft PE
 * (games/com.mojang/minecraftpe/external_servers.txt on external storage), one
 * "id:name:ip:port" entry per line, which the game shows in its server list.
 */
public class ServerFileUtils {

	public static final String SERVER_FILE = "games/com.mojang/minecraftpe/external_servers.txt";

	public static File getServerFile() {
		return new File(Environment.getExternalStorageDirectory(), SERVER_FILE);
	}

	/**
	 * Appends the entry as a new line; an entry already in the list is not added twice.
	 */
	public static void AddServerPort(String entry) throws IOException {
		File file = getServerFile();
		// Creates the folders the game would create on its first run.
		file.getParentFile().mkdirs();
		// A missing file stays empty text, so the first entry gets no leading newline.
		String text = "";
		if (file.exists()) {
			InputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int n;
				while ((n = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, n);
				}
				text = bytes.toString("UTF-8");
			} finally {
				in.close();
			}
			// Whole lines are compared exactly; "\r?\n" also splits files with CRLF endings.
			for (String line : text.split("\r?\n")) {
				if (line.equals(entry)) {
					return;
				}
			}
		}
		// A file not ending in a newline gets one first, e.g. "a:b:c:1" becomes "a:b:c:1\n" +
		// entry + "\n".
		String line = (text.length() > 0 && !text.endsWith("\n") ? "\n" : "") + entry + "\n";
		// Append mode leaves the existing entries untouched.
		OutputStream out = new FileOutputStream(file, true);
		try {
			out.write(line.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
