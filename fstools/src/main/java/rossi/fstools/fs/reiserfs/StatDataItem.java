/*
 * Holds one stat-data item from a leaf node and exposes its metadata through the Inode interface,
 * leaving each field accessor to a layout-specific subclass. The static create method picks that
 * subclass from the item length, and toString renders the fields for diagnostics. ReiserFileSystem
 * uses getMode to choose the object kind and getSize as the byte count its file and directory
 * readers consume.
 */
package rossi.fstools.fs.reiserfs;

import rossi.fstools.fs.FsException;
import rossi.fstools.fs.Inode;

/**
 * This is an item on disk containing metadata, non-directory, version
 * independent fields.
 */
public abstract class StatDataItem extends Item implements Inode {

	public StatDataItem(byte[] buffer, int bufferOffset, LeafNode block, ItemHead header) throws FsException {
		super(buffer, bufferOffset, block, header);
	}

	public abstract int getMode();

	public abstract void setMode(int mode);

	public abstract long getNumLinks();

	public abstract void setNumLinks(long numLinks);

	public abstract long getUserId();

	public abstract void setUserId(long userId);

	public abstract long getGroupId();

	public abstract void setGroupId(long groupId);

	public abstract long getSize();

	public abstract void setSize(long size);

	public abstract long getAccessTime();

	public abstract void setAccessTime(long accessTime);

	public abstract long getModifyTime();

	public abstract void setModifyTime(long modifyTime);

	public abstract long getChangedTime();

	public abstract void setChangedTime(long changedTime);

	public abstract long getBlocks();

	public abstract void setBlocks(long blocks);

	public abstract int getRDev();

	/**
	 * The layout is chosen only by the header's item length: a length equal to StatDataV1's data
	 * size gives a StatDataV1, else one equal to StatDataV2's gives a StatDataV2. Any other
	 * length, including zero, throws FsException.
	 */
	public static StatDataItem create(byte[] buffer, int bufferOffset, LeafNode block, ItemHead header) throws FsException {
		int itemSize = header.getItemLen();
		if (itemSize == StatDataV1.getDataSize()) {
			return new StatDataV1(buffer, bufferOffset, block, header);
		}
		else if (itemSize == StatDataV2.getDataSize()) {
			return new StatDataV2(buffer, bufferOffset, block, header);
		}
		else {
			throw new FsException("Invalid size for Stat item " + itemSize);
		}
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[Mode=0x" + Integer.toHexString(getMode()));
		sb.append(",numlinks=" + getNumLinks());
		sb.append(",userid=" + getUserId());
		sb.append(",groupid=" + getGroupId());
		sb.append(",size=" + getSize());
		sb.append(",atime=" + getAccessTime());
		sb.append(",mtime=" + getModifyTime());
		sb.append(",ctime=" + getChangedTime());
		sb.append(",blocks=" + getBlocks());
		sb.append("]");
		return sb.toString();
	}

}
