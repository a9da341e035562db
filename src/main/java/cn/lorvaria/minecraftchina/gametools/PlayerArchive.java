package cn.lorvaria.minecraftchina.gametools;

import java.io.File;

/**
 * One .player save: the file and the name shown in the list.
 */
public class PlayerArchive {
	File file;
	String name;

	public PlayerArchive(File file, String name) {
		this.file = file;
		this.name = name;
	}

	/**
	 * Lists that render rows with toString show the save's name.
	 */
	@Override
	public String toString() {
		return name;
	}
}
