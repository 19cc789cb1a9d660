/*
 * Holds one 8-byte child pointer of an internal tree node: a 32-bit block number followed by two
 * 16-bit fields, filled by loadFromBuffer at a given offset.
 */
package rossi.fstools.fs.reiserfs;

import rossi.fstools.fs.DiskStructure;
import rossi.fstools.fs.FsException;
import rossi.fstools.fs.FsUtils;

public class DiskChild implements DiskStructure {
	protected long blockNumber;
	protected int childSize;
	protected int reserved;

	public int getDataSize() {
		return 8;
	}

	public long getBlockNumber() {
		return blockNumber;
	}

	public void setBlockNumber(long aBlockNumber) {
		blockNumber = aBlockNumber;
	}

	public int getChildSize() {
		return childSize;
	}

	public void setChildSize(int aChildSize) {
		childSize = aChildSize;
	}

	public int getReserved() {
		return reserved;
	}

	public void setReserved(int aReserved) {
		reserved = aReserved;
	}

	/**
	 * The record spans bytes 0 to 7; the 32-bit block number goes into a long so that the full
	 * unsigned range fits.
	 */
	public void loadFromBuffer(byte[] buffer, int blkoffset) throws FsException {
		setBlockNumber(FsUtils.getU32(buffer, blkoffset + 0));
		setChildSize(FsUtils.getU16(buffer, blkoffset + 4));
		setReserved(FsUtils.getU16(buffer, blkoffset + 6));

	}
}
