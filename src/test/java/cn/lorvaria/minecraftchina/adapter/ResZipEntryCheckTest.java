/*
 * Checks that ResManageAdatper.extractWithin unpacks a zip only into the given folder, and that it
 * throws ZipException without writing anything when any entry's path leads outside that folder.
 */
package cn.lorvaria.minecraftchina.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The world zips are unpacked only when every entry stays inside the worlds folder. */
@RunWith(RobolectricTestRunner.class)
public class ResZipEntryCheckTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes a real zip in the temporary folder with one entry per name, each holding the single
	 * byte 1, so every extracted file has length 1.
	 */
	private File zip(String... names) throws Exception {
		File f = tmp.newFile();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f));
		for (String name : names) {
			out.putNextEntry(new ZipEntry(name));
			out.write(1);
			out.closeEntry();
		}
		out.close();
		return f;
	}

	@Test
	public void entryLeavingTheFolderStopsTheWholeExtraction() throws Exception {
		File worlds = new File(tmp.getRoot(), "games/worlds");
		try {
			// The escaping entry comes second, and the first entry must not be written either, so
			// every entry has to be checked before any file is written.
			ResManageAdatper.extractWithin(new ZipFile(zip("w/level.dat", "../../evil.txt").getPath()), worlds.getPath());
			fail("extracted an entry outside the folder");
		} catch (ZipException expected) {
		}
		// Two levels up from games/worlds is the temporary root, which is where the escaping entry
		// would land.
		assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
		assertFalse(new File(worlds, "w/level.dat").exists());

		ResManageAdatper.extractWithin(new ZipFile(zip("w/level.dat", "w/db/x").getPath()), worlds.getPath());
		assertTrue(new File(worlds, "w/db/x").isFile());
		assertEquals(1, new File(worlds, "w/level.dat").length());
	}
}
