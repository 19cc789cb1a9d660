package rossi.fstools.fs.ext2fs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rossi.fstools.fs.File;
import rossi.fstools.fs.FsUtils;
import rossi.fstools.io.BlockPointer;
import rossi.fstools.io.BlockPointerInputStream;
import rossi.fstools.io.BlockReader;

/**
 * Represent a file in an ext2 fs
 */
public class Ext2File implements File {
    protected List blkPointerList;
    protected List slackList;
    protected long size;
    protected long sizeRemaining;
    protected BlockReader reader;
    protected Ext2SuperBlock sb;

    /**
     * Creates an empty file of the given size on the ext2 filesystem;
     * its blocks are added afterwards
     */
    public Ext2File (Ext2SuperBlock sb, long fileSize, BlockReader reader) {
        blkPointerList = new ArrayList();
        slackList      = new ArrayList();
        size = fileSize;
        this.reader = reader;
        this.sb = sb;
        
        // This variable keeps track of how much more data we have to add to this
        // file before its EOF
        sizeRemaining = size;
    }
    
    /**
     * Add the given number as a direct/null indirect block.  We don't
     * store each block individually in a list - contiguous blocks are
     * stored as ranges.
     * 
     * It is assumed that direct blocks are always added from lowest offset
     * to the highest offset in that order
     */
    public void addDirectBlock(long blocknum) {
        BlockPointer bp;
        BlockPointer lastBp = null;
        int lastend = 0;
        int lastendoffset = 0;
        int blksize = (int)sb.getBlockSize();
        
        // We add the largest block size that we can to the given range
        int curSize = (sizeRemaining < blksize) ? (int)sizeRemaining : blksize;
        
        if (blkPointerList.size() != 0) {
            lastBp = (BlockPointer)blkPointerList.get(blkPointerList.size()-1);
            lastend = lastBp.getBlockNum() +
                ((lastBp.getOffset() + lastBp.getLength()) / blksize);
            lastendoffset = (lastBp.getOffset() + lastBp.getLength()) % blksize;
        }
        
        // Check if we can just extend the last BlockPointer instead of
        // creating a new one
        if ((lastBp != null) &&
            (lastend == blocknum) &&
            (lastendoffset == 0)) {
            lastBp.setLength(lastBp.getLength() + curSize);
        }
        else {
            bp = new BlockPointer();
            bp.setBlockNum((int)blocknum);
            bp.setOffset(0);
            bp.setLength(curSize);
            bp.setBlockSize(blksize);
            blkPointerList.add(bp);
        }
        
        // Set up the slack block pointer for the block
        if (curSize != blksize) {
            bp = new BlockPointer();
            bp.setBlockNum((int)blocknum);
            bp.setOffset(curSize);
            bp.setLength(blksize - curSize);
            bp.setBlockSize(blksize);
            slackList.add(bp);
        }
        
        // Tell the Ext2File that curSize data was added (shrink sizeRemaining)
        sizeRemaining -= curSize;
    }
    
    /**
     * Recursively digs down through a list of blocks, assuming that each
     * new block has one more level of indirection than the current
     * 
     * NOTE: It is assumed that blocks are always added from low to high
     */
    public void addIndirectBlock(long blocknum, int level) throws IOException {
        int blksize = (int)sb.getBlockSize();
        
        if (level == 0) {
            addDirectBlock(blocknum);
            return;
        }
        
        // Block 0 is a hole: every block under it is a hole too
        byte[] buffer = (blocknum == 0) ? new byte[blksize] : reader.getBlock((int)blocknum);
        
        for (int i = 0; i < (blksize / 4); i++) {
            if (sizeRemaining == 0)
                return;
            addIndirectBlock(FsUtils.getU32 (buffer, i*4), level-1);
        }
    }
    
    public long getSizeRemaining() {
        return sizeRemaining;
    }

    public BlockPointerInputStream getData() {
        return new BlockPointerInputStream(reader, blkPointerList);
    }
    
    public BlockPointerInputStream getSlack() {
        return new BlockPointerInputStream(reader, slackList);
    }
}
