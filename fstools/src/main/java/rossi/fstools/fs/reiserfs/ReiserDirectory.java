package rossi.fstools.fs.reiserfs;

import java.util.HashMap;
import java.util.Map;

import rossi.fstools.fs.Directory;

/**
 * Maps each entry name to a stat data key built from that entry's ids, with offset 0; add can be
 * called once for each directory item.
 */
public class ReiserDirectory implements Directory {

	private Map dirMap;

	public ReiserDirectory() {
		dirMap = new HashMap();
	}

	public void add(DirectoryItem dirItem) {
		DirEntry entries[] = dirItem.getEntries();

		for (int i = 0; i < entries.length; i++) {
			KeyV2 key = new KeyV2();
			key.setParentDirId(entries[i].getParentDirId());
			key.setObjectId(entries[i].getObjectId());
			key.setOffset(0x0l);
			key.setType(Key.TYPE_STAT_DATA);
			// A repeated name replaces the earlier key, and getInodePtrMap returns this same map,
			// not a copy.
			dirMap.put(entries[i].getName(), key);
		}
	}

	/* (non-Javadoc)
	 * @see rossi.fstools.fs.Directory#getInodePtrMap()
	 */
	public Map getInodePtrMap() {
		return dirMap;
	}
}
