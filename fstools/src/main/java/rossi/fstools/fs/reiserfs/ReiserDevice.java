package rossi.fstools.fs.reiserfs;

import rossi.fstools.fs.Device;
import rossi.fstools.fs.Inode;

/**
 * Derives a device node's kind and numbers from a stat data item at construction; both flags stay
 * false for any other file type.
 */
public class ReiserDevice implements Device {

	private boolean blockDev = false;
	private boolean charDev = false;
	private int major;
	private int minor;

	public ReiserDevice(StatDataItem inode) {

		if ((inode.getMode() & Inode.FILETYPE_MASK) == Inode.CHARDEV_MODE)
			charDev = true;
		if ((inode.getMode() & Inode.FILETYPE_MASK) == Inode.BLOCKDEV_MODE)
			blockDev = true;

		// Splits the low 16 bits of rdev, so an rdev of 0x0803 gives major 8 and minor 3.
		major = (inode.getRDev() & 0xff00) >> 8;
		minor = inode.getRDev() & 0xff;
	}

	public boolean isBlockDev() {
		return blockDev;
	}

	public boolean isCharDev() {
		return charDev;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}
}
