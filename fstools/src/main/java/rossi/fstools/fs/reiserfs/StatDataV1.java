/*
 * Holds the fields of a format 3.5 stat data item, which loadFromBuffer fills through the setters
 * from the item's bytes. StatDataV2 replaces only loadFromBuffer with its own layout and reuses
 * these fields and accessors.
 */
package rossi.fstools.fs.reiserfs;

import rossi.fstools.fs.FsException;
import rossi.fstools.fs.FsUtils;

/**
 * The 32-byte stat data of format 3.5: 16-bit mode, link count, uid and gid, 32-bit size and
 * times. The word at 24 holds the device number of a device and the block count of others.
 */
public class StatDataV1 extends StatDataItem {
	/**
	 * No field has an initializer, because loadFromBuffer runs during the superclass constructor
	 * and an initializer would overwrite what it set.
	 */
	protected int mode;
	protected long numLinks;
	protected long userId;
	protected long groupId;
	protected long size;
	protected long accessTime;
	protected long modifyTime;
	protected long changedTime;
	protected long blocks;
	protected int rdev;

	public StatDataV1(byte[] buffer, int bufferOffset, LeafNode block, ItemHead header) throws FsException {
		super(buffer, bufferOffset, block, header);
	}

	/**
	 * Because this is static, StatDataV2's 44 hides it rather than overriding it, so callers get
	 * the size of the class they name.
	 */
	public static int getDataSize() {
		return 32;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int aMode) {
		mode = aMode;
	}

	public long getNumLinks() {
		return numLinks;
	}

	public void setNumLinks(long aNumLinks) {
		numLinks = aNumLinks;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long aUserId) {
		userId = aUserId;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long aGroupId) {
		groupId = aGroupId;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long aSize) {
		size = aSize;
	}

	public long getAccessTime() {
		return accessTime;
	}

	public void setAccessTime(long aAccessTime) {
		accessTime = aAccessTime;
	}

	public long getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(long aModifyTime) {
		modifyTime = aModifyTime;
	}

	public long getChangedTime() {
		return changedTime;
	}

	public void setChangedTime(long aChangedTime) {
		changedTime = aChangedTime;
	}

	public long getBlocks() {
		return blocks;
	}

	public void setBlocks(long aBlocks) {
		blocks = aBlocks;
	}

	public int getRDev() {
		return rdev;
	}

	public void setRDev(int aRDev) {
		rdev = aRDev;
	}

	protected void loadFromBuffer(byte[] buffer, int offset) throws FsException {
		setMode(FsUtils.getU16(buffer, offset + 0));
		// Link count, uid and gid are 16-bit here, so 65535 is the largest value. The long fields
		// leave room for the wider values of V2.
		setNumLinks(FsUtils.getU16(buffer, offset + 2));
		setUserId(FsUtils.getU16(buffer, offset + 4));
		setGroupId(FsUtils.getU16(buffer, offset + 6));
		setSize(FsUtils.getU32(buffer, offset + 8));
		setAccessTime(FsUtils.getU32(buffer, offset + 12));
		setModifyTime(FsUtils.getU32(buffer, offset + 16));
		setChangedTime(FsUtils.getU32(buffer, offset + 20));
		// rdev for devices, blocks for the others: the same word
		setRDev((int) FsUtils.getU32(buffer, offset + 24));
		// Whether rdev or blocks holds the real value depends on the file's type in mode. The int
		// cast makes 0xFFFFFFFF read as -1 for rdev, while blocks keeps it as 4294967295.
		setBlocks(FsUtils.getU32(buffer, offset + 24));
	}
}
