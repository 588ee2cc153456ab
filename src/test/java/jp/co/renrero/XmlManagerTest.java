/*
 * Tests XmlManager with Robolectric. One test calls ShowXML, which creates a missing directory and
 * file and logs each node under the tag "scanNodes". The other stores a key without setting a path
 * and expects nothing to be read back.
 */
package jp.co.renrero;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import jp.co.renrero.XmlUtility.XmlManager;

@RunWith(RobolectricTestRunner.class)
public class XmlManagerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void showXmlCreatesTheFileAndLogsEveryNodeAndAttribute()
	{
		XmlManager manager = new XmlManager();
		manager.SetFileName("show");
		File dir = new File(tmp.getRoot(), "sub");
		manager.SetFilePath(dir.getPath());
		// The "sub" directory does not exist yet, so ShowXML must create it as well as show.xml.
		manager.ShowXML();
		assertTrue(new File(dir, "show.xml").isFile());
		assertTrue(scanNodesLog().contains("[0] Name=keychains Value=null"));
		manager.SetKeyChainItem("k", "v");
		// Clearing the log keeps the first dump's lines from matching the checks on the second
		// one.
		ShadowLog.clear();
		manager.ShowXML();
		List<String> lines = scanNodesLog();
		assertTrue(lines.toString(), lines.contains("[0] attri[0] Name=key Value=k"));
		assertTrue(lines.toString(), lines.contains("[0] Name=#text Value=v"));
	}

	/**
	 * Collects only the messages logged under "scanNodes", one per node or attribute, in the form
	 * "[index] Name=... Value=...".
	 */
	private List<String> scanNodesLog()
	{
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("scanNodes"))
			lines.add(item.msg);
		return lines;
	}

	@Test
	public void storeWithoutDirectoryWritesNothingAndReadsNull()
	{
		XmlManager manager = new XmlManager();
		manager.SetFileName("nodir");
		manager.SetKeyChainItem("k", "v");
		// SetFilePath was never called, so the item is not stored and the read returns null.
		assertNull(manager.GetKeyChainItem("k"));
	}
}
