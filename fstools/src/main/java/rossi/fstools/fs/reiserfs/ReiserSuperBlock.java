package rossi.fstools.fs.reiserfs;

import java.nio.charset.StandardCharsets;

import rossi.fstools.fs.FsException;
import rossi.fstools.fs.FsUtils;
import rossi.fstools.fs.SuperBlock;

/**
 * The reiserfs superblock, found at byte 65536. Only the fields that locate the tree are decoded:
 * the root block @8, the block size @44 and the 10-byte magic @52.
 */
public class ReiserSuperBlock implements SuperBlock {
	protected long rootBlock;
	protected int blockSize;
	protected String magic;

	public static final String[] MAGICS = { "ReIsErFs", "ReIsEr2Fs", "ReIsEr3Fs" };

	public int getDataSize() {
		return 74;
	}

	public long getRootBlock() {
		return rootBlock;
	}

	public void setRootBlock(long aRootBlock) {
		rootBlock = aRootBlock;
	}

	public int getBlockSize() {
		return blockSize;
	}

	public void setBlockSize(int aBlockSize) {
		blockSize = aBlockSize;
	}

	public String getMagic() {
		return magic;
	}

	public void setMagic(String aMagic) {
		magic = aMagic;
	}

	/**
	 * Refuses a block whose magic is none of the 3.5 or 3.6 ones, so that another file system is
	 * told apart.
	 */
	public void loadFromBuffer(byte[] buffer, int offset) throws FsException {
		setRootBlock(FsUtils.getU32(buffer, offset + 8));
		setBlockSize(FsUtils.getU16(buffer, offset + 44));
		// The magic is NUL padded to 10 bytes
		String m = new String(buffer, offset + 52, 10, StandardCharsets.ISO_8859_1);
		setMagic(m.indexOf(0) >= 0 ? m.substring(0, m.indexOf(0)) : m);

		for (int i = 0; i < MAGICS.length; i++) {
			if (MAGICS[i].equals(magic)) {
				return;
			}
		}
		throw new FsException("Invalid magic for reiserfs superblock");
	}
}
