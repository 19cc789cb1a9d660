/*
 * Parses a leaf block's item headers and turns a chosen header into the matching item object,
 * which reads its bytes from the same buffer and offset the block came from.
 */
package rossi.fstools.fs.reiserfs;

import rossi.fstools.fs.FsException;

public class LeafNode extends FBlock {
	protected ItemHead[] itemHeaders;

	public LeafNode(ReiserSuperBlock sb, int blocknum) {
		super(sb, blocknum);
	}

	public ItemHead[] getItemHeaders() {
		return itemHeaders;
	}

	public void setItemHeaders(ItemHead[] aItemHeaders) {
		itemHeaders = aItemHeaders;
	}

	/**
	 * Scans the headers in stored order and returns the item of the first header whose key equals
	 * key or is greater than it under compareTo's inverted sign; returns null when no header
	 * matches.
	 */
	public Item getItem(byte[] buffer, int offset, Key key) throws FsException {
		for (int i = 0; i < itemHeaders.length; i++) {
			if (itemHeaders[i].getKey().compareTo(key) <= 0) {
				return getItem(buffer, offset, itemHeaders[i]);
			}
		}
		return null;
	}

	/**
	 * Stat data items go through a factory and the other three types through constructors; any
	 * other type throws.
	 */
	public Item getItem(byte[] buffer, int offset, ItemHead ih) throws FsException {
		switch (ih.getKey().getType()) {
		case Key.TYPE_STAT_DATA:
			return StatDataItem.create(buffer, offset, this, ih);
		case Key.TYPE_DIRECT:
			return new DirectItem(buffer, offset, this, ih);
		case Key.TYPE_DIRENTRY:
			return new DirectoryItem(buffer, offset, this, ih);
		case Key.TYPE_INDIRECT:
			return new IndirectItem(buffer, offset, this, ih);
		default:
			throw new FsException("Unsupported item type: " + ih.getKey().getType());
		}
	}

	/**
	 * Headers follow the 24-byte block header at 24 bytes each, so numItems 2 fills bytes 24 to
	 * 71. A count that would overrun the block or the buffer throws before the array is sized.
	 */
	public void loadFromBuffer(byte[] buffer, int blkoffset) throws FsException {
		super.loadFromBuffer(buffer, blkoffset);

		int ihsize = new ItemHead().getDataSize();

		int offset = blkoffset + getBlockHeaderSize();
		int endoffset = offset + (getNumItems() * ihsize);

		if (endoffset > blkoffset + getDataSize() || endoffset > buffer.length) {
			throw new FsException("Invalid item count for leaf node: " + getNumItems());
		}

		itemHeaders = new ItemHead[getNumItems()];

		for (int i = 0; i < getNumItems(); i++) {
			ItemHead ih = new ItemHead();
			ih.loadFromBuffer(buffer, offset + (i * ihsize));
			itemHeaders[i] = ih;
		}
	}
}
