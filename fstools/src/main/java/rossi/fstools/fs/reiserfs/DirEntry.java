package rossi.fstools.fs.reiserfs;

import rossi.fstools.fs.DiskStructure;
import rossi.fstools.fs.FsException;
import rossi.fstools.fs.FsUtils;

/**
 * The 16-byte head of one directory entry: the key of the object it names (@4, @8) and where its
 * name starts in the item (@12). The name itself is set by the DirectoryItem.
 */
public class DirEntry implements DiskStructure {
	protected long parentDirId;
	protected long objectId;
	protected int location;
	protected String name;

	public int getDataSize() {
		return 16;
	}

	public long getParentDirId() {
		return parentDirId;
	}

	public void setParentDirId(long aParentDirId) {
		parentDirId = aParentDirId;
	}

	public long getObjectId() {
		return objectId;
	}

	public void setObjectId(long aObjectId) {
		objectId = aObjectId;
	}

	public int getLocation() {
		return location;
	}

	public void setLocation(int aLocation) {
		location = aLocation;
	}

	public String getName() {
		return name;
	}

	public void setName(String aName) {
		name = aName;
	}

	public void loadFromBuffer(byte[] buffer, int offset) throws FsException {
		setParentDirId(FsUtils.getU32(buffer, offset + 4));
		setObjectId(FsUtils.getU32(buffer, offset + 8));
		setLocation(FsUtils.getU16(buffer, offset + 12));
	}
}
