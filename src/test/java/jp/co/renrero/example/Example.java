/*
 * Runs the key store and the text-file calls in the order an app would, printing each result. It
 * stores two keys, overwrites one and deletes the other, then dumps the XML. It then appends two
 * strings to one file and reads them back.
 */
package jp.co.renrero.example;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.renrero.DeviceInfoUtil.DeviceInfoUtility_2;

/**
 * The library as an app calls it, with Robolectric as the Android host. Run it with
 * mvn -q test -Dtest=Example -Drobolectric.logging=stdout
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void run()
	{
		DeviceInfoUtility_2 util = DeviceInfoUtility_2.GetInstance();
		util.FileInit("keys", folder.getRoot().getPath());
		util.SetKeyChainItem("user", "renrero");
		util.SetKeyChainItem("level", "1");
		System.out.println("stored: user=" + util.GetKeyChainItem("user") + " level=" + util.GetKeyChainItem("level"));
		util.SetKeyChainItem("level", "2");
		System.out.println("overwritten: level=" + util.GetKeyChainItem("level"));
		util.DeleteKeyChainItem("user");
		System.out.println("deleted: user=" + util.GetKeyChainItem("user"));
		// mFileManager is the utility's public XmlManager, and ShowXML logs the nodes left in the
		// store.
		util.mFileManager.ShowXML();

		String path = new File(folder.getRoot(), "note.txt").getPath();
		util.WriteData(path, "hello\n");
		util.WriteData(path, "world");
		// ReadData drops the line break, so this prints "helloworld".
		System.out.println("read: " + util.ReadData(path));
	}
}
