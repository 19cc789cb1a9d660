/*
 * Base type for a tree block whose size comes from the superblock. createFromBuffer reads the
 * level field first, builds a LeafNode for level 1 or an InternalNode for any other level, and
 * then lets that subclass's loadFromBuffer parse the block. Each subclass calls this
 * loadFromBuffer first for the common header fields, then reads its own entries after the 24-byte
 * header.
 */
package rossi.fstools.fs.reiserfs;

import rossi.fstools.fs.DiskStructure;
import rossi.fstools.fs.FsException;
import rossi.fstools.fs.FsUtils;

public class FBlock implements DiskStructure {
	protected int level;
	protected int numItems;
	protected int freeSpace;
	protected int reserved;
	protected Key rightKey;
	protected ReiserSuperBlock sb;
	protected int blocknum;
	protected FBlock parent;

	public FBlock(ReiserSuperBlock sb, int blocknum) {
		this.sb = sb;
		this.blocknum = blocknum;
	}

	public int getBlockHeaderSize() {
		return 24;
	}

	public int getDataSize() {
		return sb.getBlockSize();
	}

	public ReiserSuperBlock getSuperBlock() {
		return sb;
	}

	public int getBlockNum() {
		return blocknum;
	}

	/**
	 * @return Returns the parent.
	 */
	public FBlock getParent() {
		return parent;
	}

	/**
	 * @param aParent
	 *                  The parent to set.
	 */
	public void setParent(FBlock aParent) {
		parent = aParent;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int aLevel) {
		level = aLevel;
	}

	public int getNumItems() {
		return numItems;
	}

	public void setNumItems(int aNumItems) {
		numItems = aNumItems;
	}

	public int getFreeSpace() {
		return freeSpace;
	}

	public void setFreeSpace(int aFreeSpace) {
		freeSpace = aFreeSpace;
	}

	public int getReserved() {
		return reserved;
	}

	public void setReserved(int aReserved) {
		reserved = aReserved;
	}

	public Key getRightKey() {
		return rightKey;
	}

	public void setRightKey(Key aRightKey) {
		rightKey = aRightKey;
	}

	/**
	 * The level is read before any object exists because it decides the subclass; level 0 or a
	 * corrupt value also yields an InternalNode, whose own size check may then reject the block.
	 */
	public static FBlock createFromBuffer(ReiserSuperBlock sb, int blocknum, byte[] buffer, int blkoffset) throws FsException {
		FBlock blk;
		int level = FsUtils.getU16(buffer, blkoffset + 0);
		if (level == 1) {
			blk = new LeafNode(sb, blocknum);
		} else {
			blk = new InternalNode(sb, blocknum);
		}
		blk.loadFromBuffer(buffer, blkoffset);

		return blk;
	}

	/**
	 * Only the first 8 of the 24 header bytes are read here; the right key keeps whatever value
	 * setRightKey gave it.
	 */
	public void loadFromBuffer(byte[] buffer, int offset) throws FsException {
		setLevel(FsUtils.getU16(buffer, offset + 0));
		setNumItems(FsUtils.getU16(buffer, offset + 2));
		setFreeSpace(FsUtils.getU16(buffer, offset + 4));
		setReserved(FsUtils.getU16(buffer, offset + 6));
	}
}
