/*
 * Reads an ext2 image through a BlockReader. open must run first: it reads the superblock from
 * 1024-byte block 1, then switches the reader to the filesystem's block size, which every later
 * lookup assumes. getInode maps an inode number to its group descriptor and inode-table slot.
 * getObject dispatches on the mode's type bits to build the matching object, reading file block
 * maps through Ext2File.
 */
package rossi.fstools.fs.ext2fs;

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
import rossi.fstools.io.BlockReader;

/**
 * Represents a mounted Ext2 filesystem.
 */
public class Ext2FileSystem implements FileSystem {
    private BlockReader blockReader;
    private Ext2SuperBlock sb;

    /**
     * Reserved inode numbers; getRootDir always returns number 2.
     */
    public static final long EXT2_BAD_INO  = 1;
    public static final long EXT2_ROOT_INO = 2;

    /**
     * Open an Ext2 filesystem and return the initialized
     * superblock
     */
    public SuperBlock open(BlockReader br) throws FsException, IOException {
        blockReader = br;

        // Ext2 superblocks are always at block 1, where block 1 is of size 1024 
        br.setBlockSize(Ext2SuperBlock.EXT2_MIN_BLOCK_SIZE);
        sb = new Ext2SuperBlock();
        sb.loadFromBuffer(br.getBlock(1), 0);
        
        // From here on every getBlock call, including group descriptor and inode table reads,
        // counts blocks of this size.
        br.setBlockSize((int)sb.getBlockSize());

        return sb;
    }

    public void close() throws IOException {
        blockReader.close();
    }

    public InodePtr getRootDir() {
        return new Ext2InodePtr (EXT2_ROOT_INO);
    }

    /**
     * Returns the inode with the given number from the filesystem.
     */
    public Inode getInode (InodePtr ptr) throws FsException, IOException {
        Ext2Inode inode;
        // Inode numbers start at 1, so this is a zero-based index; number 0 gives -1 and returns
        // null.
        long inodeNumber = ((Ext2InodePtr)ptr).getNumber() - 1;

        if (inodeNumber < 0)
            return null;

        long inodesPerGroup = sb.getInodesPerGroup();
        // E.g. with 2048 inodes per group, inode 2050 is index 2049: group 1, offset 1.
        long groupNum = inodeNumber / inodesPerGroup;
        long groupOffset = inodeNumber % inodesPerGroup;

        GroupDesc groupDesc = getGroupDescriptor((int)groupNum);
        long inodeTableStart = groupDesc.getInodeTable();

        // E.g. 4096-byte blocks and 256-byte inodes give 16 per block, so offset 40 is in table
        // block start+2, at byte 8*256 = 2048.
        long inodesPerBlock = sb.getBlockSize() / sb.getInodeSize();
        long inodeTableBlock = (groupOffset / inodesPerBlock) + inodeTableStart;
        long inodeTableBlockOffset = groupOffset % inodesPerBlock;

        byte[] buffer = blockReader.getBlock((int)inodeTableBlock);
        inode = new Ext2Inode();
        inode.loadFromBuffer(buffer, (int)(inodeTableBlockOffset * sb.getInodeSize()));

        return inode;
    }

    /**
     * Returns the GroupDesc with the given group number.
     */
    private GroupDesc getGroupDescriptor (int groupno) throws FsException, IOException {
        // If the block size is 1024, then groups descriptors start at block 2;
        // otherwise they begin at block 1
        int firstGroupBlock = (sb.getBlockSize() == Ext2SuperBlock.EXT2_MIN_BLOCK_SIZE) ? 2 : 1;

        // Built first only to learn the record size, then filled from the block that holds the
        // wanted group.
        GroupDesc gd = new GroupDesc();
        int groupSize = gd.getDataSize();
        // E.g. if descriptors take 32 bytes in 1024-byte blocks, 32 fit per block, so group 40 is
        // slot 8 of block 1+2.
        int groupsPerBlock = (int)sb.getBlockSize() / groupSize;
        int groupBlock     = groupno / groupsPerBlock;
        int groupOffset    = groupno % groupsPerBlock;

        byte[] buffer = blockReader.getBlock(groupBlock + firstGroupBlock);
        gd.loadFromBuffer(buffer, (groupOffset * groupSize));
        return gd;
    }
    
    /**
     * Creates and returns a file from the given inode.
     */
    public File createExt2File (Ext2Inode inode) throws FsException, IOException {
        long fileSize = inode.getSize();
        // The file size caps how much each added block contributes; Ext2File counts the remainder
        // down as blocks are added in file order.
        Ext2File file = new Ext2File(sb, fileSize, blockReader);
        
        // Direct blocks; block 0 before the end of the file is a hole
        for (int i=0; i < Ext2Inode.EXT2_NDIR_BLOCKS; i++) {
            long blockno = inode.getDirectBlock(i);
            if (blockno == 0 && file.getSizeRemaining() == 0)
                break;
            // Order matters: direct, then single, double and triple indirect, since each add takes
            // its share of the remaining size from the front.
            file.addDirectBlock(blockno);
        }
        
        // Indirect blocks
        long blockno = inode.getIndirectBlock();
        // A zero pointer still descends while size remains, so the rest of the file is filled with
        // zero-block holes; at level 1 each pointer in the block is a data block.
        if (blockno != 0 || file.getSizeRemaining() > 0) {
            file.addIndirectBlock(blockno, 1);
        }
        
        blockno = inode.getDoubleIndirectBlock();
        // At level 2 each pointer names a single-indirect block, which the recursion then reads
        // for data pointers.
        if (blockno != 0 || file.getSizeRemaining() > 0) {
            file.addIndirectBlock(blockno, 2);
        }
        
        blockno = inode.getTripleIndirectBlock();
        if (blockno != 0 || file.getSizeRemaining() > 0) {
            file.addIndirectBlock(blockno, 3);
        }
        
        return file;
    }
    
    public Directory createExt2Directory (Ext2Inode inode) throws FsException, IOException {
        return new Ext2Directory(createExt2File(inode));
    }
    
    public Device createExt2Device (Ext2Inode inode) {
        return new Ext2Device(inode);
    }
    
    public SymLink createExt2SymLink (Ext2Inode inode) throws FsException, IOException {
        // With no blocks allocated the target cannot be in a data block, so Ext2FastSymLink builds
        // it from the inode alone; otherwise the target is read through a file built from its
        // blocks.
        if (inode.getBlocks() == 0) {
            return new Ext2FastSymLink(inode);
        }
        else {
            return new Ext2SlowSymLink(createExt2File(inode));
        }
    }
    
    /**
     * Given the inode, the type of file is determined and the appropriate Ext2 data structure
     * object is returned (it will be type-cast appropriately by the calling function).
     */
    public FsObject getObject(Inode inode) throws FsException, IOException {
        // Only the top four mode bits count; e.g. 0xa1ff masks to 0xa000, a symlink.
        int fileType = inode.getMode() & Inode.FILETYPE_MASK;
        
        switch(fileType) {
            case Inode.FIFO_MODE:
                // FIFO and socket objects carry no data, so they are built without the inode.
                return new Ext2Fifo();
            case Inode.CHARDEV_MODE:
                // Character and block devices both go to Ext2Device, which checks the mode again
                // to set its own flags.
                return createExt2Device((Ext2Inode)inode);
            case Inode.DIRECTORY_MODE:
                return createExt2Directory((Ext2Inode)inode);
            case Inode.BLOCKDEV_MODE:
                return createExt2Device((Ext2Inode)inode);
            case Inode.FILE_MODE:
                return createExt2File((Ext2Inode)inode);
            case Inode.SYMLINK_MODE:
                return createExt2SymLink((Ext2Inode)inode);
            case Inode.SOCKET_MODE:
                return new Ext2Socket();
            default:
                // Any other type value, e.g. 0 from a zeroed inode, is rejected.
                throw new FsException("Unsupported file type " + fileType);
        }
    }
}
