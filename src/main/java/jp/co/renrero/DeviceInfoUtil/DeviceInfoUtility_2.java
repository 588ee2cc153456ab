/*
 * Wraps device storage, audio and key-value persistence helpers behind one eagerly created shared
 * instance obtained through GetInstance. Keychain calls are forwarded to a single XmlManager, so
 * FileInit (or SetFileName and SetFilePath) must run before them to choose the XML file they read
 * and write. The file and directory helpers store their target in mCurFile, which each of those
 * calls replaces and which ReadData reuses when given a null path. Storage helpers read
 * /proc/mounts and /system/etc/vold.fstab directly, and IsSilentMode asks AudioManager for the
 * ringer mode.
 */
package jp.co.renrero.DeviceInfoUtil;

import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.List;
import java.util.Scanner;

import jp.co.renrero.XmlUtility.XmlManager;

public class DeviceInfoUtility_2
{
	private static String MSG_TAG = "DeviceInfoUtil";
	/**
	 * Built during class initialization, so the constructor and its XmlManager run once and every
	 * caller shares the same keychain file settings.
	 */
	private static DeviceInfoUtility_2 mInstance = new DeviceInfoUtility_2();
	/**
	 * Last File touched by CreateDir, DeleteDir, WriteData, ReadData or GetExDirPath; each of
	 * those calls replaces it.
	 */
	private File mCurFile;
	public XmlManager mFileManager;

	private DeviceInfoUtility_2()
	{
		Log.d(this.MSG_TAG, ">Create DeviceInfoUtility Object.");
		this.mCurFile = null;
		this.mFileManager = new XmlManager();
	}

	public static DeviceInfoUtility_2 GetInstance()
	{
		return mInstance;
	}

	/**
	 * Sets both the base name and the directory of the keychain file. XmlManager adds the .xml
	 * extension itself, so the name is given without it.
	 */
	public void FileInit(String file_name, String dir_path)
	{
		this.mFileManager.SetFileName(file_name);
		this.mFileManager.SetFilePath(dir_path);
	}

	public void SetFileName(String name)
	{
		this.mFileManager.SetFileName(name);
	}

	public void SetFilePath(String path)
	{
		this.mFileManager.SetFilePath(path);
	}

	public void SetKeyChainItem(String key, String item)
	{
		this.mFileManager.SetKeyChainItem(key, item);
	}

	public String GetKeyChainItem(String key)
	{
		return this.mFileManager.GetKeyChainItem(key);
	}

	public void DeleteKeyChainItem(String key)
	{
		this.mFileManager.DeleteKeyChainItem(key);
	}

	/**
	 * Builds one string of key:value pairs, each followed by a comma, pairing the nth key with the
	 * nth element, and appends it to keyPath. For example, a dictionary enumerating a→1 then b→2
	 * writes "a:1,b:2,", and an empty dictionary appends an empty string.
	 */
	public void SaveKeyChainItems(String keyPath, Dictionary<String, String> keyValueDictionary)
	{
		String keyValueText = "";
		Enumeration<String> keys = keyValueDictionary.keys();
		Enumeration<String> vals = keyValueDictionary.elements();
		while (keys.hasMoreElements())
		  keyValueText = keyValueText + keys.nextElement() + ":" + vals.nextElement() + ",";
	    WriteData(keyPath, keyValueText);
	}

	public boolean CreateDir(String path)
	{
		boolean ret = false;
		this.mCurFile = new File(path);
		try {
			// Returns true when the directory already exists or mkdir created it. mkdir does not
			// create missing parents, so a path whose parent is absent yields false.
			ret = this.mCurFile.exists();
		    if (!this.mCurFile.exists())
		      ret = this.mCurFile.mkdir();
		} catch (SecurityException e) {
		    e.printStackTrace();
		}

		return ret;
	}

	public boolean DeleteDir(String path)
	{
		boolean ret = false;
		this.mCurFile = new File(path);
		try {
			// File.delete removes only files and empty directories, so a non-empty directory
			// leaves ret false; a missing path is logged and also returns false.
			if (this.mCurFile.exists())
			  ret = this.mCurFile.delete();
			else
		      Log.d(this.MSG_TAG, "File is not found.");
		} catch (Exception e) {
		    e.printStackTrace();
		}

		return ret;
	}

	public void WriteData(String file_path, String wdata)
	{
		this.mCurFile = new File(file_path);
		// The true flag opens the file in append mode, so repeated writes accumulate. Text is
		// encoded as UTF-8, and try-with-resources closes the writer on every path.
		try (BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.mCurFile, true), "UTF-8"))) {
		    bufferedWriter.write(wdata);
		} catch (FileNotFoundException e) {
		    e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	}

	public String ReadData(String file_path)
	{
		String retVal = null;
		try
		{
		  // A null path reuses whatever File the previous mCurFile-setting call left behind.
		  if (file_path != null)
		      this.mCurFile = new File(file_path);
		  BufferedReader bufferedReader = new BufferedReader(new FileReader(this.mCurFile));
		  StringBuilder stringBuilder = new StringBuilder();
		  String line;
		  // readLine strips line terminators, so multi-line content is joined with no separator. A
		  // missing file or an IOException leaves retVal null.
		  while ((line = bufferedReader.readLine()) != null) {
		      stringBuilder.append(line);
		  }
		  bufferedReader.close();
		  retVal = stringBuilder.toString();
		  return retVal;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return retVal;
	}

	public String GetExStorageState()
	{
		return Environment.getExternalStorageState();
	}

	public boolean isMounted(String mountPoint)
	{
		Scanner scanner = null;
		boolean mounted = false;
		try
		{
		    scanner = new Scanner(new FileInputStream(new File("/proc/mounts")));
		    while (scanner.hasNextLine())
		    	if (scanner.nextLine().contains(mountPoint)) {
		    	    mounted = true;
		    	    break;
		    	}
		} catch (FileNotFoundException e) {
			// A missing /proc/mounts surfaces as an unchecked exception rather than a false
			// result.
			throw new RuntimeException(e);
		} finally {
		    if (scanner != null)
		    	scanner.close();
		}

		return mounted;
	}

	public String[] GetExStoragePaths()
	{
		Log.d(this.MSG_TAG, ">GetExStoragePaths() start.");
		Scanner scanner = null;
		List<String> list = new ArrayList<String>();
		Log.d(this.MSG_TAG, ">Check_0");
	    try {
		    File sdCardChkFile = new File("/system/etc/vold.fstab");
		    if (sdCardChkFile.exists()) {
		        FileInputStream inputStream = new FileInputStream(sdCardChkFile);
		        scanner = new Scanner(inputStream);
		        while (scanner.hasNextLine()) {
		            String line = scanner.nextLine();
		            // Only mount lines are used, and the path is the third space-separated token;
		            // for example, "dev_mount sdcard /mnt/sdcard auto" gives /mnt/sdcard. Repeated
		            // paths are skipped, and first-seen order is kept.
		            if (line.startsWith("dev_mount") || line.startsWith("fuse_mount")) {
		                String path = line.split(" ")[2];
		                if (!list.contains(path)) {
		                	list.add(path);
		                }
		            }
		        }
		    } else {
		    	Log.w(this.MSG_TAG, ">File not found. This device don't support external Storage.");
		    }
	    } catch (FileNotFoundException e) {
	    	throw new RuntimeException(e);
	    } finally {
	        if (scanner != null) {
	            scanner.close();
	        }
	    }

	    String[] listInfoArray = null;
	    int listSize = list.size();
	    if (listSize > 0) {
	    	listInfoArray = new String[listSize];
	    	for(int listIdx=0; listIdx < listSize; ++listIdx){
	    		listInfoArray[listIdx] = list.get(listIdx);
	    	}
	    }

	    // Callers never receive null: with no entries, the result is a one-element array holding
	    // an empty string.
	    if (listInfoArray == null) {

	    	Log.d(this.MSG_TAG, ">NULL Check.");
	    	listInfoArray = new String[1];
	    	listInfoArray[0] = "";
	    }

	    return listInfoArray;
	}

	public String GetExDirPath()
	{
		Log.d(this.MSG_TAG, ">CATION!!! : Always Return /mnt/sdcard");
		// The path is whatever Environment.getExternalStorageDirectory reports on the running
		// platform.
		this.mCurFile = Environment.getExternalStorageDirectory();
		return this.mCurFile.getPath();
	}

	public boolean IsSilentMode(Context activity)
	{
		boolean retVal = false;
		AudioManager audioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
	    // Vibrate counts as silent. Any ringer mode not listed here leaves the default of false.
	    switch (audioManager.getRingerMode())
	    {
	      case AudioManager.RINGER_MODE_SILENT:
	    		retVal = true;
	    		break;
	      case AudioManager.RINGER_MODE_VIBRATE:
	    		retVal = true;
	    		break;
	      case AudioManager.RINGER_MODE_NORMAL:
	    		retVal = false;
	    		break;
	    }
		return retVal;
	}
}
