package rossi.fstools.io;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps up to size decoded blocks by block number, dropping the least recently used one when a
 * new block would exceed that number.
 */
public class BlockCache {

	protected Map blocks;

	public BlockCache(final int size) {
		// access order, so iteration starts at the least recently used entry
		blocks = new LinkedHashMap(size + 1, 0.75f, true) {
			protected boolean removeEldestEntry(Map.Entry eldest) {
				return size() > size;
			}
		};
	}

	/**
	 * @return the block added under blkno, or null when it is not (or no longer) held
	 */
	public Object getBlockFromCache(int blkno) {
		return blocks.get(Integer.valueOf(blkno));
	}

	public void addBlockToCache(int blkno, Object block) {
		blocks.put(Integer.valueOf(blkno), block);
	}
}
