package rossi.fstools.fs.reiserfs;

import rossi.fstools.fs.Device;

public class ReiserDevice implements Device {

	private boolean blockDev = false;
	private boolean charDev = false;
	private int major;
	private int minor;

	public ReiserDevice(StatDataItem inode) {

		// file type bits: 0x2000 = character device, 0x6000 = block device
		if ((inode.getMode() & 0xf000) == 0x2000)
			charDev = true;
		if ((inode.getMode() & 0xf000) == 0x6000)
			blockDev = true;

		// Only the low 16 bits of rdev are used: bits 8 to 15 are the major and 0 to 7 the minor.
		// For example, 0x0803 gives 8 and 3.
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
