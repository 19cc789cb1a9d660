package rossi.fstools.fs.reiserfs;

import rossi.fstools.fs.FsException;
import rossi.fstools.fs.FsUtils;

/**
 * The 44-byte stat data of format 3.6: the fields of the 3.5 one, widened (32-bit link count,
 * uid and gid, 64-bit size). The word at 40 holds the device number of a device and the
 * generation of others.
 */
public class StatDataV2 extends StatDataV1 {

	public StatDataV2(byte[] buffer, int bufferOffset, LeafNode block, ItemHead header) throws FsException {
		super(buffer, bufferOffset, block, header);
	}

	public static int getDataSize() {
		return 44;
	}

	protected void loadFromBuffer(byte[] buffer, int offset) throws FsException {
		setMode(FsUtils.getU16(buffer, offset + 0));
		setNumLinks(FsUtils.getU32(buffer, offset + 4));
		setSize(FsUtils.getU64(buffer, offset + 8));
		setUserId(FsUtils.getU32(buffer, offset + 16));
		setGroupId(FsUtils.getU32(buffer, offset + 20));
		setAccessTime(FsUtils.getU32(buffer, offset + 24));
		setModifyTime(FsUtils.getU32(buffer, offset + 28));
		setChangedTime(FsUtils.getU32(buffer, offset + 32));
		setBlocks(FsUtils.getU32(buffer, offset + 36));
		// rdev for devices, generation for the others
		setRDev((int) FsUtils.getU32(buffer, offset + 40));
	}
}
