package rossi.fstools.fs.reiserfs;

import rossi.fstools.fs.FsException;

/**
 * An item of a leaf node. Its bytes start at the header's item location and run the header's item
 * length. Subclasses decode them in loadFromBuffer, which runs inside this constructor, before
 * their own field initializers; so they declare none.
 */
public abstract class Item {
	protected ItemHead header;
	protected LeafNode block;

	public Item(byte[] buffer, int bufferOffset, LeafNode block, ItemHead header) throws FsException {
		this.block = block;
		this.header = header;
		int start = bufferOffset + header.getItemLocation();
		if (start + header.getItemLen() > buffer.length) {
			throw new FsException("Item runs past its block: " + header.getItemLocation());
		}
		loadFromBuffer(buffer, start);
	}

	/**
	 * Decodes the item whose bytes start at offset
	 */
	protected abstract void loadFromBuffer(byte[] buffer, int offset) throws FsException;

	public ItemHead getHeader() {
		return header;
	}

	public LeafNode getBlock() {
		return block;
	}
}
