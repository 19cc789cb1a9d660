package rossi.fstools.fs.reiserfs;

import java.nio.charset.StandardCharsets;

import rossi.fstools.fs.FsException;

/**
 * An item of directory entries: the header's entry count of 16-byte entry heads, then the names,
 * the last entry's first. Entry i's name runs from its location to the location of entry i-1, or
 * to the item's end for entry 0; NUL padding is not part of a name.
 */
public class DirectoryItem extends Item {
	protected DirEntry[] entries;

	public DirectoryItem(byte[] buffer, int bufferOffset, LeafNode block, ItemHead header) throws FsException {
		super(buffer, bufferOffset, block, header);
	}

	public DirEntry[] getEntries() {
		return entries;
	}

	public void setEntries(DirEntry[] aEntries) {
		entries = aEntries;
	}

	protected void loadFromBuffer(byte[] buffer, int offset) throws FsException {
		int count = getHeader().getFreeEntCt();
		int end = getHeader().getItemLen();
		entries = new DirEntry[count];

		for (int i = 0; i < count; i++) {
			DirEntry entry = new DirEntry();
			entry.loadFromBuffer(buffer, offset + (i * entry.getDataSize()));
			int start = entry.getLocation();
			int len = 0;
			while (start + len < end && buffer[offset + start + len] != 0) {
				len++;
			}
			entry.setName(new String(buffer, offset + start, len, StandardCharsets.ISO_8859_1));
			entries[i] = entry;
			end = start;
		}
	}
}
