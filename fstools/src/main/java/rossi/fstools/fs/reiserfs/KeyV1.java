/*
 * Decodes a format 3.5 key: a parent id, an object id and an offset, each 32 bits unsigned, then a
 * 32-bit uniqueness value mapped onto one of the four Key types.
 */
package rossi.fstools.fs.reiserfs;

import rossi.fstools.fs.FsException;
import rossi.fstools.fs.FsUtils;

public class KeyV1 extends Key {

	public static long V1_SD_UNIQUENESS = 0;
	public static long V1_INDIRECT_UNIQUENESS = 0xfffffffeL;
	public static long V1_DIRECT_UNIQUENESS = 0xffffffffL;
	public static long V1_DIRENTRY_UNIQUENESS = 500;

	/**
	 * The offset here holds only 32 bits. A uniqueness value other than the four constants throws
	 * FsException, which Key.createKeyFromBuffer and ItemHead let propagate.
	 */
	public void loadFromBuffer(byte[] buffer, int blkoffset) throws FsException {
		long uniq;

		setParentDirId(FsUtils.getU32(buffer, blkoffset + 0));
		setObjectId(FsUtils.getU32(buffer, blkoffset + 4));
		setOffset(FsUtils.getU32(buffer, blkoffset + 8));
		uniq = FsUtils.getU32(buffer, blkoffset + 12);
		if (uniq == V1_SD_UNIQUENESS) {
			setType(TYPE_STAT_DATA);
		} else if (uniq == V1_INDIRECT_UNIQUENESS) {
			setType(TYPE_INDIRECT);
		} else if (uniq == V1_DIRECT_UNIQUENESS) {
			setType(TYPE_DIRECT);
		} else if (uniq == V1_DIRENTRY_UNIQUENESS) {
			setType(TYPE_DIRENTRY);

		} else {
			throw new FsException("Unknown uniqueness on format 3.5 key: 0x" + Long.toHexString(uniq));
		}

	}
}
