package rossi.fstools.fs.reiserfs;

import java.util.ArrayList;
import java.util.List;

import rossi.fstools.fs.File;
import rossi.fstools.io.BlockPointer;
import rossi.fstools.io.BlockPointerInputStream;
import rossi.fstools.io.BlockReader;

/**
 * Builds a file's content as an ordered list of block pointers, plus a second list for the bytes
 * past the file's end in its last block or item. Items must be added in file order, because each
 * add takes its length from sizeRemaining and every call reduces it. getData and getSlack then
 * stream the two lists through the reader.
 */
public class ReiserFile implements File {

	protected List blkPointerList = new ArrayList();
	protected List slackList = new ArrayList();
	protected long size;
	protected long sizeRemaining;
	protected BlockReader reader;

	public ReiserFile(long fileSize, BlockReader reader) {
		size = fileSize;
		this.reader = reader;
		sizeRemaining = size;
	}

	/**
	 * Merges a block into the previous pointer when the block starts exactly where that pointer
	 * ends on a block boundary. With block size 4096, file size 5000 and entries 100 and 101, one
	 * pointer covers 5000 bytes from block 100, and the slack is block 101 from offset 904, length
	 * 3192.
	 */
	public void add(IndirectItem ind) {
		BlockPointer lastBp = null;
		int lastend = 0;
		int lastendoffset = 0;
		int[] entries = ind.getEntries();
		int blksize = ind.getBlock().getSuperBlock().getBlockSize();

		for (int i = 0; i < entries.length; i++) {
			// Once sizeRemaining reaches 0, any further entries add no data bytes, and each whole
			// block goes to slack.
			int curSize = (int) (sizeRemaining < blksize ? sizeRemaining : blksize);

			if (blkPointerList.size() != 0) {
				lastBp = (BlockPointer) blkPointerList.get(blkPointerList.size() - 1);
				lastend = lastBp.getBlockNum() + ((lastBp.getOffset() + lastBp.getLength()) / blksize);
				lastendoffset = (lastBp.getOffset() + lastBp.getLength()) % blksize;
			}

			if (lastBp != null && lastend == entries[i] && lastendoffset == 0) {
				lastBp.setLength(lastBp.getLength() + curSize);

			} else {
				BlockPointer bp = new BlockPointer();
				bp.setBlockNum(entries[i]);
				bp.setOffset(0);
				bp.setLength(curSize);
				bp.setBlockSize(blksize);
				blkPointerList.add(bp);
			}
			if (curSize != blksize) {
				// Partial block read. Slack space.
				BlockPointer bp = new BlockPointer();
				bp.setBlockNum(entries[i]);
				bp.setOffset(curSize);
				bp.setLength(blksize - curSize);
				bp.setBlockSize(blksize);

				slackList.add(bp);
			}
			sizeRemaining -= curSize;
		}
	}

	/**
	 * Keeps only the first sizeRemaining bytes of the item as data and records the rest of the
	 * item as slack.
	 */
	public void add(DirectItem itm) {
		BlockPointer bpi = itm.getBlockPointer();

		int itemLen = bpi.getLength();
		int curSize = (int) (sizeRemaining < itemLen ? sizeRemaining : itemLen);

		BlockPointer bp = new BlockPointer();
		bp.setBlockNum(bpi.getBlockNum());
		bp.setOffset(bpi.getOffset());
		bp.setLength(curSize);
		bp.setBlockSize(bpi.getBlockSize());

		blkPointerList.add(bp);

		if (curSize != itemLen) {
			// Partial block read. Slack space.
			bp = new BlockPointer();
			bp.setBlockNum(bpi.getBlockNum());
			bp.setOffset(bpi.getOffset() + curSize);
			bp.setLength(itemLen - curSize);
			bp.setBlockSize(bpi.getBlockSize());

			slackList.add(bp);
		}
		sizeRemaining -= curSize;
	}

	public BlockPointerInputStream getData() {
		return new BlockPointerInputStream(reader, blkPointerList);
	}

	public BlockPointerInputStream getSlack() {
		return new BlockPointerInputStream(reader, slackList);
	}
}
