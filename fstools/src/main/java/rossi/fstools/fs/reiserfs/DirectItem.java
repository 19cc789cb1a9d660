package rossi.fstools.fs.reiserfs;

import rossi.fstools.fs.FsException;
import rossi.fstools.io.BlockPointer;

/**
 * An item that holds file data itself (a tail), inside its leaf's block.
 */
public class DirectItem extends Item {

	public DirectItem(byte[] buffer, int bufferOffset, LeafNode block, ItemHead header) throws FsException {
		super(buffer, bufferOffset, block, header);
	}

	protected void loadFromBuffer(byte[] buffer, int offset) throws FsException {
		// the data is read through getBlockPointer
	}

	/**
	 * The whole item, padding included, as one extent of the leaf's block.
	 */
	public BlockPointer getBlockPointer() {
		BlockPointer bp = new BlockPointer();
		bp.setBlockNum(getBlock().getBlockNum());
		bp.setOffset(getHeader().getItemLocation());
		bp.setLength(getHeader().getItemLen());
		bp.setBlockSize(getBlock().getSuperBlock().getBlockSize());
		return bp;
	}
}
