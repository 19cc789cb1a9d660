/*
 * Parses an internal tree node into its separating keys, its child pointers (one more than the
 * keys) and the unused bytes after them. It also lets a search pick the child to descend into for
 * a given key.
 */
package rossi.fstools.fs.reiserfs;

import rossi.fstools.fs.FsException;

public class InternalNode extends FBlock {
	protected Key[] keys;
	protected DiskChild[] ptrs;
	protected byte[] freeSpaceData;

	public InternalNode(ReiserSuperBlock sb, int blocknum) {
		super(sb, blocknum);
	}

	public Key[] getKeys() {
		return keys;
	}

	public void setKeys(Key[] aKeys) {
		keys = aKeys;
	}

	public DiskChild[] getPtrs() {
		return ptrs;
	}

	public void setPtrs(DiskChild[] aPtrs) {
		ptrs = aPtrs;
	}

	public byte[] getFreeSpaceData() {
		return freeSpaceData;
	}

	public void setFreeSpaceData(byte[] aFreeSpace) {
		freeSpaceData = aFreeSpace;
	}

	/**
	 * compareTo is positive when k is the smaller key, so this returns the child to the left of
	 * the first stored key greater than k, or the last child when none is greater. With keys
	 * ordered as 10 and 20 and k 15 the result is ptrs[1]; with no keys it is ptrs[0].
	 */
	public DiskChild getPointerForKey(Key k) {
		for (int i = 0; i < keys.length; i++) {
			if (k.compareTo(keys[i]) > 0) {
				return ptrs[i];
			}
		}
		return ptrs[keys.length];
	}

	/**
	 * After the 24-byte header come numItems 16-byte keys, then numItems+1 8-byte children, then
	 * free space. With numItems 3 in a 4096-byte block, the children start at 72 and end at 104,
	 * and 3992 free bytes are copied.
	 */
	public void loadFromBuffer(byte[] buffer, int offset) throws FsException {
		super.loadFromBuffer(buffer, offset);

		int keysize = new KeyV1().getDataSize();
		int ptrsize = new DiskChild().getDataSize();

		int ptroffset = offset + getBlockHeaderSize() + (keysize * getNumItems());
		int keyoffset = offset + getBlockHeaderSize();
		int endoffset = ptroffset + ((getNumItems() + 1) * ptrsize);

		if (endoffset > offset + getDataSize() || offset + getDataSize() > buffer.length) {
			throw new FsException("Invalid item count for internal node: " + getNumItems());
		}

		keys = new Key[getNumItems()];
		ptrs = new DiskChild[getNumItems() + 1];

		for (int i = 0; i < getNumItems(); i++) {
			keys[i] = Key.createKeyFromBuffer(buffer, keyoffset + (i * keysize));
		}

		for (int i = 0; i <= getNumItems(); i++) {
			DiskChild child = new DiskChild();
			child.loadFromBuffer(buffer, ptroffset + (i * ptrsize));
			ptrs[i] = child;
		}

		int freesize = offset + getDataSize() - endoffset;
		freeSpaceData = new byte[freesize];
		System.arraycopy(buffer, endoffset, freeSpaceData, 0, freesize);

	}
}
