package rossi.fstools.fs.reiserfs;

import rossi.fstools.fs.DiskStructure;
import rossi.fstools.fs.FsException;
import rossi.fstools.fs.InodePtr;

/**
 * Holds the fields and ordering shared by tree keys in both on-disk formats; the subclasses differ
 * in how loadFromBuffer decodes the offset and type from the last 8 of the 16 bytes.
 * createKeyFromBuffer picks the format when the caller has no item version to go by, and the node
 * searches use compareTo to order keys.
 */
abstract public class Key implements DiskStructure, InodePtr, Comparable, Cloneable {

	public final static int KEY_FORMAT_3_5 = 0;
	public final static int KEY_FORMAT_3_6 = 1;
	public final static int TYPE_STAT_DATA = 0;
	public final static int TYPE_INDIRECT = 1;
	public final static int TYPE_DIRECT = 2;
	public final static int TYPE_DIRENTRY = 3;
	public final static int TYPE_MAXTYPE = 3;

	protected long parentDirId;
	protected long objectId;
	protected long offset;
	protected int type;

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

	public long getOffset() {
		return offset;
	}

	public void setOffset(long aOffset) {
		offset = aOffset;
	}

	public int getType() {
		return type;
	}

	public void setType(int aType) {
		type = aType;
	}

	/**
	 * Tries KeyV2 first; if its type check throws, the same bytes are decoded as KeyV1, and any
	 * error from that propagates to the caller.
	 */
	public static Key createKeyFromBuffer(byte[] buffer, int blkoffset) throws FsException {
		Key k;
		try {
			k = new KeyV2();
			k.loadFromBuffer(buffer, blkoffset);
			return k;
		} catch (FsException ex) {
			k = new KeyV1();
			k.loadFromBuffer(buffer, blkoffset);
			return k;
		}

	}

	/**
	 * Compares parent directory id, then object id, then offset, then type, with inverted sign: a
	 * larger field in this key yields -1, so a sort using it gives descending order. An argument
	 * that is not a Key throws ClassCastException.
	 */
	public int compareTo(Object other) {
		Key otherKey = (Key) other;

		if (parentDirId > otherKey.parentDirId) {
			return -1;
		} else if (parentDirId < otherKey.parentDirId) {
			return 1;
		} else if (objectId > otherKey.objectId) {
			return -1;
		} else if (objectId < otherKey.objectId) {
			return 1;
		} else if (offset > otherKey.offset) {
			return -1;
		} else if (offset < otherKey.offset) {
			return 1;
		} else if (type > otherKey.type) {
			return -1;
		} else if (type < otherKey.type) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Every field is a primitive, so the shallow copy from Object.clone shares nothing with the
	 * original.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
