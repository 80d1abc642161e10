// Stand-in for the old OS X MRJ folder lookup (com.apple.mrj.MRJFileUtils): finds this host's
// Desktop and Trash folders.
package com.apple.mrj;

import java.io.File;
import java.io.FileNotFoundException;

public class MRJFileUtils {
	public static final MRJOSType kDesktopFolderType = new MRJOSType("desk");
	public static final MRJOSType kTrashFolderType = new MRJOSType("trsh");

	public static File findFolder(MRJOSType type) throws FileNotFoundException {
		File home = new File(System.getProperty("user.home"));
		File folder;
		if ("desk".equals(type.toString())) {
			folder = new File(home, "Desktop");
		} else if ("trsh".equals(type.toString())) {
			folder = new File(home, ".local/share/Trash/files");
		} else {
			throw new FileNotFoundException("No folder of type " + type);
		}
		// OS X always has these folders.
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new FileNotFoundException("Cannot create " + folder);
		}
		return folder;
	}
}
