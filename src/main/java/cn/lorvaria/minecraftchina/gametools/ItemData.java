package cn.lorvaria.minecraftchina.gametools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.TreeMap;

/**
 * The item table read from Items.txt, one "id=name" per line (id in decimal). The last table read
 * is kept in instance for the item picker.
 */
public class ItemData {
	public static ItemData instance;
	public Map<Short, Item> items = new TreeMap<Short, Item>();

	public ItemData(File file) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(file), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				int split = line.indexOf('=');
				// Only lines with a non-empty id before the first '=' are read; blank lines, lines
				// without '=' and lines starting with '=' are skipped.
				if (split > 0) {
					// A non-numeric id, or one outside -32768..32767, throws NumberFormatException
					// and ends the whole read.
					short id = Short.parseShort(line.substring(0, split).trim());
					// A repeated id replaces the earlier entry.
					items.put(id, new Item(id, line.substring(split + 1).trim()));
				}
			}
		} finally {
			reader.close();
		}
		// Set only after the whole file was read, so a failed read keeps the previous table.
		instance = this;
	}
}
