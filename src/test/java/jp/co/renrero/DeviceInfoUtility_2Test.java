/*
 * Tests check the key store, text files, directories, storage lookups and ringer mode of the
 * utility from GetInstance, with Robolectric in place of Android. The key tests first call
 * FileInit to point the store at a fresh temporary folder. Their values are then read back through
 * GetKeyChainItem and also checked in the XML file itself. The file tests write through WriteData
 * and read through ReadData, and ReadData(null) relies on the last path that WriteData used.
 */
package jp.co.renrero;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import jp.co.renrero.DeviceInfoUtil.DeviceInfoUtility_2;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoUtility_2Test
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Tests that touch the key store call FileInit before anything else, so each writes under its
	 * own temporary folder.
	 */
	private DeviceInfoUtility_2 util = DeviceInfoUtility_2.GetInstance();

	@Test
	public void keyChainItemsAreStoredOverwrittenAndDeleted() throws Exception
	{
		util.FileInit("keys", tmp.getRoot().getPath());
		util.SetKeyChainItem("a", "1");
		util.SetKeyChainItem("b", "2");
		// Setting "a" a second time must replace its value, not add a second item with the same
		// key.
		util.SetKeyChainItem("a", "3");
		assertEquals("3", util.GetKeyChainItem("a"));
		assertEquals("2", util.GetKeyChainItem("b"));
		util.DeleteKeyChainItem("b");
		assertNull(util.GetKeyChainItem("b"));
		assertNull(util.GetKeyChainItem("missing"));
		String xml = new String(Files.readAllBytes(new File(tmp.getRoot(), "keys.xml").toPath()), "UTF-8");
		// After "b" is deleted, the saved XML must hold exactly one item, and with no whitespace
		// between the tags, since the match is on this exact text.
		assertTrue(xml, xml.contains("<keychains><item key=\"a\">3</item></keychains>"));
	}

	@Test
	public void keyChainItemWithEmptyValueIsOverwrittenAndNoValueIsLogged()
	{
		util.FileInit("keys", tmp.getRoot().getPath());
		// An empty value must still make an item, so that the next call overwrites it rather than
		// adding another.
		util.SetKeyChainItem("e", "");
		util.SetKeyChainItem("e", "secret");
		assertEquals("secret", util.GetKeyChainItem("e"));
		util.GetKeyChainItem("missing");
		util.DeleteKeyChainItem("missing");
		// Every log line so far counts here, including those from the get and delete of a missing
		// key, and none may contain the stored value.
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			assertFalse(item.tag + ": " + item.msg, item.msg.contains("secret"));
	}

	@Test
	public void saveKeyChainItemsWritesKeyValuePairs()
	{
		String path = new File(tmp.getRoot(), "dict.txt").getPath();
		Hashtable<String, String> dict = new Hashtable<String, String>();
		dict.put("k", "v");
		util.SaveKeyChainItems(path, dict);
		// Each entry is written as key, colon, value and a trailing comma, so one entry gives
		// "k:v,".
		assertEquals("k:v,", util.ReadData(path));
		util.SaveKeyChainItems(path, new Hashtable<String, String>());
		// Saving an empty table leaves the earlier contents in place.
		assertEquals("k:v,", util.ReadData(path));
	}

	@Test
	public void writeDataAppendsUtf8AndReadDataDropsLineBreaks() throws Exception
	{
		File file = new File(tmp.getRoot(), "text.txt");
		util.WriteData(file.getPath(), "a\n");
		util.WriteData(file.getPath(), "é");
		// WriteData appends and encodes in UTF-8, so the two calls give the bytes of "a\né".
		assertEquals("a\né", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		// ReadData joins the lines without their breaks, so "a\né" comes back as "aé".
		assertEquals("aé", util.ReadData(file.getPath()));
	}

	@Test
	public void readDataOfNullReadsTheLastFileWrittenAndMissingFileGivesNull()
	{
		String path = new File(tmp.getRoot(), "last.txt").getPath();
		util.WriteData(path, "x");
		// A null path makes ReadData use the last file that WriteData wrote.
		assertEquals("x", util.ReadData(null));
		assertNull(util.ReadData(new File(tmp.getRoot(), "none.txt").getPath()));
	}

	@Test
	public void createAndDeleteDirAnswerWhetherTheyWorked()
	{
		File dir = new File(tmp.getRoot(), "dir");
		assertTrue(util.CreateDir(dir.getPath()));
		assertTrue(dir.isDirectory());
		assertTrue(util.DeleteDir(dir.getPath()));
		assertFalse(dir.exists());
		// Deleting a directory that no longer exists returns false.
		assertFalse(util.DeleteDir(dir.getPath()));
	}

	@Test
	public void externalStorageStateAndDirectoryComeFromEnvironment()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(Environment.MEDIA_MOUNTED, util.GetExStorageState());
		assertEquals(Environment.getExternalStorageDirectory().getPath(), util.GetExDirPath());
	}

	@Test
	public void isMountedLooksUpProcMounts()
	{
		// The host's mount table lists /proc, so this returns true on Linux.
		assertTrue(util.isMounted("/proc"));
		assertFalse(util.isMounted("/no/such/mount/point"));
	}

	@Test
	public void exStoragePathsIsOneEmptyPathWithoutVoldFstab()
	{
		// With no vold.fstab on the host, the result is expected to be a single empty string, not
		// an empty array.
		assertArrayEquals(new String[] { "" }, util.GetExStoragePaths());
	}

	@Test
	public void silentAndVibrateAreSilentModeAndNormalIsNot()
	{
		Context context = RuntimeEnvironment.getApplication();
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		assertTrue(util.IsSilentMode(context));
		audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		// Vibrate also counts as silent, so only RINGER_MODE_NORMAL gives false.
		assertTrue(util.IsSilentMode(context));
		audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		assertFalse(util.IsSilentMode(context));
	}
}
