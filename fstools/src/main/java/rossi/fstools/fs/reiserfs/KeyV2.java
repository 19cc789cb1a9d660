package rossi.fstools.fs.reiserfs;

import rossi.fstools.fs.FsException;
import rossi.fstools.fs.FsUtils;

public class KeyV2 extends Key {

	private final static FsException invalidex = new FsException("Invalid type for format 3.6 key");

	public void loadFromBuffer(byte[] buffer, int blkoffset) throws FsException {
		long lowoffset;
		long highoffset;
		int type;

		setParentDirId(FsUtils.getU32(buffer, blkoffset + 0));
		setObjectId(FsUtils.getU32(buffer, blkoffset + 4));

		lowoffset = FsUtils.getU32(buffer, blkoffset + 8);
		highoffset = FsUtils.getU32(buffer, blkoffset + 12);

		// The type is the top 4 bits of the high word, and the offset is the other 60 bits. High
		// 0x10000002 with low 5 gives type 1, offset 0x200000005.
		type = (int) ((highoffset & 0xf0000000) >> 28);

		// Type 0 is refused: a 3.5 directory key (uniqueness 500) would pass as one. A 3.6 stat-data
		// key, all zero past the ids, decodes the same through KeyV1, where callers fall back.
		if (type != TYPE_INDIRECT && type != TYPE_DIRECT && type != TYPE_DIRENTRY) {
			throw invalidex;
		} else {
			long off = (highoffset & 0x0fffffff) << 32;
			off |= lowoffset;
			setOffset(off);
			setType(type);
		}

	}
}
