/*
 * Decodes an indirect item into one block number per 4 bytes, filled while the item is being
 * constructed.
 */
package rossi.fstools.fs.reiserfs;

import rossi.fstools.fs.FsException;
import rossi.fstools.fs.FsUtils;

/**
 * An item that lists the 32-bit numbers of the blocks holding a file's data.
 */
public class IndirectItem extends Item {
	protected int[] entries;

	public IndirectItem(byte[] buffer, int bufferOffset, LeafNode block, ItemHead header) throws FsException {
		super(buffer, bufferOffset, block, header);
	}

	public int[] getEntries() {
		return entries;
	}

	public void setEntries(int[] aEntries) {
		entries = aEntries;
	}

	public int numEntries() {
		return entries.length;
	}

	protected void loadFromBuffer(byte[] buffer, int offset) throws FsException {
		// A length not divisible by 4 drops its trailing bytes, e.g. 10 bytes give 2 entries. The
		// cast keeps all 32 bits, so numbers of 2^31 and up read negative.
		entries = new int[getHeader().getItemLen() / 4];
		for (int i = 0; i < entries.length; i++) {
			entries[i] = (int) FsUtils.getU32(buffer, offset + (i * 4));
		}
	}
}
