package rossi.fstools.fs.reiserfs;

import java.io.IOException;

import rossi.fstools.fs.Device;
import rossi.fstools.fs.Directory;
import rossi.fstools.fs.File;
import rossi.fstools.fs.FileSystem;
import rossi.fstools.fs.FsException;
import rossi.fstools.fs.FsObject;
import rossi.fstools.fs.Inode;
import rossi.fstools.fs.InodePtr;
import rossi.fstools.fs.SuperBlock;
import rossi.fstools.fs.SymLink;
import rossi.fstools.io.BlockCache;
import rossi.fstools.io.BlockReader;

public class ReiserFileSystem implements FileSystem {

	private BlockReader blockReader;

	private ReiserSuperBlock sb;

	private BlockCache cache;

	/**
	 * Open the file system
	 */
	public SuperBlock open(BlockReader br) throws FsException, IOException {
		blockReader = br;

		// Initialize a cache
		cache = new BlockCache(20);

		br.setBlockSize(4096);
		sb = new ReiserSuperBlock();
		sb.loadFromBuffer(br.getBlock(16), 0);

		br.setBlockSize(sb.getBlockSize());

		return sb;
	}

	public void close() throws IOException {
		blockReader.close();
	}

	public InodePtr getRootDir() {
		KeyV2 key = new KeyV2();
		key.setParentDirId(0x01);
		key.setObjectId(0x02);
		key.setOffset(0L);
		key.setType(Key.TYPE_STAT_DATA);
		return key;
	}

	/**
	 * Retrieve a block from the blockreader at the specified blockno
	 * 
	 * @param blkno
	 *          block number
	 * @return the tree node stored in that block
	 */
	protected FBlock getNode(int blkno) throws IOException, FsException {
		FBlock nodeBlock = (FBlock) cache.getBlockFromCache(blkno);
		if (nodeBlock == null) {
			byte[] buffer = blockReader.getBlock(blkno);
			nodeBlock = FBlock.createFromBuffer(sb, blkno, buffer, 0);

			cache.addBlockToCache(blkno, nodeBlock);
		}
		if (nodeBlock.getBlockNum() != blkno) {
			throw new FsException("Cache error");
		}
		return nodeBlock;
	}


	public Inode getInode(InodePtr ptr) throws IOException, FsException {
		return (StatDataItem) findNextItem((Key) ptr);
	}

	/**
	 * Find the leaf with the specified key
	 * 
	 * @param key
	 *          the specified key
	 * @return a LeafNode that contains the specified key
	 */
	public LeafNode findLeaf(Key key) throws FsException, IOException {
		FBlock currentBlock = getNode((int) sb.getRootBlock());
		while (currentBlock instanceof InternalNode) {
			InternalNode intnode = (InternalNode) currentBlock;
			DiskChild child = intnode.getPointerForKey(key);
			int blkno = (int) child.getBlockNumber();
			// Get a new node instance
			FBlock nextBlock = getNode(blkno);
			nextBlock.setParent(currentBlock);
			currentBlock = nextBlock;
		}

		// The current block is a leaf node
		return (LeafNode) currentBlock;
	}

	/**
	 * Finds the left-most leaf node in the specified subtree
	 * 
	 * @param parent
	 *          The parent block to set
	 * @param startblock
	 *          the start block
	 * @return the leaf node.
	 */
	public LeafNode findLeftMostLeaf(FBlock parent, int startblock)
			throws FsException, IOException {
		FBlock currentBlock = getNode(startblock);
		currentBlock.setParent(parent);
		while (currentBlock instanceof InternalNode) {
			InternalNode intnode = (InternalNode) currentBlock;
			DiskChild child = intnode.getPtrs()[0];
			int blkno = (int) child.getBlockNumber();
			FBlock nextBlock = getNode(blkno);
			nextBlock.setParent(currentBlock);
			currentBlock = nextBlock;
		}

		return (LeafNode) currentBlock;
	}

	/**
	 * Finds the subsequent leaf node. It uses the parent pointers to climb up the
	 * tree then back down to the next leaf node
	 * 
	 * @param current
	 *          the current leaf
	 * @return the next leaf node
	 */
	public LeafNode nextLeaf(LeafNode current) throws FsException, IOException {
		int blockno = current.getBlockNum();

		InternalNode intnode = (InternalNode) current.getParent();
		while (true) {
			if (intnode == null) {
				throw new FsException("Error finding next leaf");
			}

			DiskChild[] ptrs = intnode.getPtrs();
			int rightblock = (int) ptrs[ptrs.length - 1].getBlockNumber();
			if (blockno != rightblock) {
				break;
			}
			blockno = intnode.getBlockNum();
			intnode = (InternalNode) intnode.getParent();
		}

		// Got the ancestor that has a subtree to the right
		DiskChild[] ptrs = intnode.getPtrs();
		for (int i = 0; i < ptrs.length; i++) {
			int bn = (int) ptrs[i].getBlockNumber();
			if (bn == blockno) {
				if (i + 1 >= ptrs.length) {
					break;
				}
				// Found Block; get subsequent pointer and find left.
				return findLeftMostLeaf(intnode, (int) ptrs[i + 1].getBlockNumber());
			}
		}
		throw new FsException("Error finding next leaf");
	}

	/**
	 * Find the item on disk with the specified key.
	 * 
	 * @param key
	 *          the key in the on-disk item header
	 * @return the item found in the leaf, or in the following leaf
	 */
	public Item findNextItem(Key key) throws FsException, IOException {
		LeafNode leaf = findLeaf(key);

		byte[] buffer = blockReader.getBlock(leaf.getBlockNum());

		Item itm = leaf.getItem(buffer, 0, key);

		if (itm == null) {
			// not found
			leaf = nextLeaf(leaf);
			buffer = blockReader.getBlock(leaf.getBlockNum());
			itm = leaf.getItem(buffer, 0, key);

		}

		return itm;

	}

	public SymLink createReiserSymLink(StatDataItem sdItem)
			throws FsException, IOException {
		return new ReiserSymLink((ReiserFile) createReiserFile(sdItem));
	}

	public File createReiserFile(StatDataItem sdItem) throws FsException,
			IOException {
		// A StatDataItem's header contains a V2 key
		Key searchKey = new KeyV2();
		Key inodeKey = sdItem.getHeader().getKey();
		searchKey.setParentDirId(inodeKey.getParentDirId());
		searchKey.setObjectId(inodeKey.getObjectId());
		searchKey.setOffset(0L);
		searchKey.setType(Key.TYPE_INDIRECT);

		long bytesLeft = sdItem.getSize();
		long fileSize = bytesLeft;

		ReiserFile file = new ReiserFile(fileSize, blockReader);

		while (bytesLeft > 0) {
			Item item = findNextItem(searchKey);
			long previousBytesLeft = bytesLeft;
			if (item == null
					|| item.getHeader().getKey().getObjectId() != searchKey.getObjectId()) {
				throw new FsException("Unexpected end of file");
			} else if (item instanceof IndirectItem) {
				int entries = ((IndirectItem) item).numEntries();
				file.add((IndirectItem) item);
				bytesLeft -= (long) sb.getBlockSize() * entries;
			}

			if (item instanceof DirectItem) {
				file.add((DirectItem) item);
				bytesLeft -= item.getHeader().getItemLen();
			}
			if (bytesLeft >= previousBytesLeft) {
				throw new FsException("Invalid file item length");
			}
			searchKey.setOffset(fileSize - bytesLeft);
		}
		return file;
	}

	public Directory createReiserDirectory(StatDataItem sdItem)
			throws FsException, IOException {
		// A StatDataItem's header contains a V2 key
		Key searchKey = new KeyV2();
		Key inodeKey = sdItem.getHeader().getKey();
		searchKey.setParentDirId(inodeKey.getParentDirId());
		searchKey.setObjectId(inodeKey.getObjectId());
		// Note that the offset is 1 for directories
		searchKey.setOffset(1);
		searchKey.setType(Key.TYPE_DIRENTRY);

		long bytesLeft = sdItem.getSize();

		ReiserDirectory directory = new ReiserDirectory();

		while (bytesLeft > 0) {
			DirectoryItem dirItem = (DirectoryItem) findNextItem(searchKey);
			if (dirItem == null) {
				throw new FsException("Unexpected end of directory");
			}
			int itemLen = dirItem.getHeader().getItemLen();
			if (itemLen <= 0) {
				throw new FsException("Invalid directory item length " + itemLen);
			}
			directory.add(dirItem);
			bytesLeft -= itemLen;

			// Adjust search key
			try {
				searchKey = (Key) dirItem.getHeader().getKey().clone();
			}
			catch (CloneNotSupportedException ex) {
				throw new FsException("key must be cloneable");
			}
			searchKey.setOffset(searchKey.getOffset() + 1);
		}
		return directory;
	}

	public Device createReiserDevice(StatDataItem sdItem)
			throws FsException, IOException {
		return new ReiserDevice(sdItem);
	}

	public FsObject getObject(Inode inode) throws FsException, IOException {
		StatDataItem sdItem = (StatDataItem) inode;
		int fileType = inode.getMode() & Inode.FILETYPE_MASK;
		switch (fileType) {
			case Inode.FIFO_MODE:
				return new ReiserFifo();
			case Inode.CHARDEV_MODE:
				return createReiserDevice(sdItem);
			case Inode.DIRECTORY_MODE:
				return createReiserDirectory(sdItem);
			case Inode.BLOCKDEV_MODE:
				return createReiserDevice(sdItem);
			case Inode.FILE_MODE:
				return createReiserFile(sdItem);
			case Inode.SYMLINK_MODE:
				return createReiserSymLink(sdItem);
			case Inode.SOCKET_MODE:
				return new ReiserSocket();
			default:
				throw new FsException("Unsupported file type " + fileType);
		}

	}
}
