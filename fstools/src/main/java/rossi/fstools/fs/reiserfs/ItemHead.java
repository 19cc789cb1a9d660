package rossi.fstools.fs.reiserfs;

import rossi.fstools.fs.DiskStructure;
import rossi.fstools.fs.FsException;
import rossi.fstools.fs.FsUtils;

/**
 * Parses the 24-byte header that describes one item in a leaf block: its key in bytes 0 to 15,
 * then an entry count, the item length, the item's location within the block and the item version.
 */
public class ItemHead implements DiskStructure {
	protected Key key;
	protected int freeEntCt;
	protected int itemLen;
	protected int itemLocation;
	protected int itemVersion;

	public int getDataSize() {
		return 24;
	}

	public Key getKey() {
		return key;
	}

	public void setKey(Key aKey) {
		key = aKey;
	}

	public int getFreeEntCt() {
		return freeEntCt;
	}

	public void setFreeEntCt(int aFreeEntCt) {
		freeEntCt = aFreeEntCt;
	}

	public int getItemLen() {
		return itemLen;
	}

	public void setItemLen(int aItemLen) {
		itemLen = aItemLen;
	}

	public int getItemLocation() {
		return itemLocation;
	}

	public void setItemLocation(int aItemLocation) {
		itemLocation = aItemLocation;
	}

	public int getItemVersion() {
		return itemVersion;
	}

	public void setItemVersion(int aItemVersion) {
		itemVersion = aItemVersion;
	}

	/**
	 * The version at byte 22 is read first because it picks the key format. Version 0 is parsed
	 * only as KeyV1. Any other version tries KeyV2 and, if that rejects the type, rereads the same
	 * 16 bytes as KeyV1; an exception from KeyV1 then propagates.
	 */
	public void loadFromBuffer(byte[] buffer, int blkoffset) throws FsException {
		Key k;
		setItemVersion(FsUtils.getU16(buffer, blkoffset + 22));

		if (getItemVersion() == 0) {
			k = new KeyV1();
			k.loadFromBuffer(buffer, blkoffset + 0);
		} else {
			try {
				k = new KeyV2();
				k.loadFromBuffer(buffer, blkoffset + 0);
			} catch (FsException ex) {
				k = new KeyV1();
				k.loadFromBuffer(buffer, blkoffset + 0);
			}
		}
		setKey(k);

		setFreeEntCt(FsUtils.getU16(buffer, blkoffset + 16));
		setItemLen(FsUtils.getU16(buffer, blkoffset + 18));
		setItemLocation(FsUtils.getU16(buffer, blkoffset + 20)); // location = offset in block

	}
}
