/*
 * Holds one block group descriptor read from a 32-byte on-disk record, so callers can find that
 * group's block bitmap, inode bitmap and inode table and read its free and directory counts.
 * loadFromBuffer fills every field through the setters, starting at an offset the caller chooses;
 * the other methods are plain accessors.
 */
package rossi.fstools.fs.ext2fs;

import rossi.fstools.fs.DiskStructure;
import rossi.fstools.fs.FsException;
import rossi.fstools.fs.FsUtils;

public class GroupDesc implements DiskStructure {
	protected long blockBitmap;
	protected long inodeBitmap;
	protected long inodeTable;
	protected int freeBlocks;
	protected int freeInodes;
	protected int usedDirs;

	public int getDataSize() {
		return 32;
	}

	public long getBlockBitmap() {
		return blockBitmap;
	}

	public void setBlockBitmap(long aBlockBitmap) {
		blockBitmap = aBlockBitmap;
	}

	public long getInodeBitmap() {
		return inodeBitmap;
	}

	public void setInodeBitmap(long aInodeBitmap) {
		inodeBitmap = aInodeBitmap;
	}

	public long getInodeTable() {
		return inodeTable;
	}

	public void setInodeTable(long aInodeTable) {
		inodeTable = aInodeTable;
	}

	public int getFreeBlocks() {
		return freeBlocks;
	}

	public void setFreeBlocks(int aFreeBlocks) {
		freeBlocks = aFreeBlocks;
	}

	public int getFreeInodes() {
		return freeInodes;
	}

	public void setFreeInodes(int aFreeInodes) {
		freeInodes = aFreeInodes;
	}

	public int getUsedDirs() {
		return usedDirs;
	}

	public void setUsedDirs(int aUsedDirs) {
		usedDirs = aUsedDirs;
	}

	/**
	 * The three block numbers are 32-bit fields kept in longs, which fit the full unsigned range,
	 * and the counts are 16-bit; bytes 18 to 31 of the record are not read.
	 */
	public void loadFromBuffer(byte[] buffer, int offset) throws FsException {

		setBlockBitmap(FsUtils.getU32(buffer, offset + 0));
		setInodeBitmap(FsUtils.getU32(buffer, offset + 4));
		setInodeTable(FsUtils.getU32(buffer, offset + 8));
		setFreeBlocks(FsUtils.getU16(buffer, offset + 12));
		setFreeInodes(FsUtils.getU16(buffer, offset + 14));
		setUsedDirs(FsUtils.getU16(buffer, offset + 16));

	}
}
