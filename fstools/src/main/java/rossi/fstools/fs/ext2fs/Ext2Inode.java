/*
 * Holds one ext2 inode record decoded from a 128-byte on-disk slot and exposes each field through
 * getters and setters. loadFromBuffer is the entry point: it reads every field from a fixed offset
 * in a caller-supplied buffer into int or long members. Block pointers are kept twice, as decoded
 * numbers and as the raw 60-byte pointer area. Combined accessors rebuild user and group ids from
 * split 16-bit halves. For inodes whose mode matches FILE_MODE, they also build a 64-bit size from
 * sizeLow plus dirACL, so the mode must be set before the size is read or written.
 */
package rossi.fstools.fs.ext2fs;

import rossi.fstools.fs.DiskStructure;
import rossi.fstools.fs.FsException;
import rossi.fstools.fs.FsUtils;
import rossi.fstools.fs.Inode;

public class Ext2Inode implements DiskStructure, Inode {
    protected int mode;
    protected int uidLow;
    /**
     * Low 32 bits of the size; getSize and setSize combine it with dirACL for file-mode inodes.
     */
    protected long sizeLow;
    protected long accessTime;
    protected long modifyTime;
    protected long changedTime;
    protected long deletedTime;
    protected int gidLow;
    protected int numLinks;
    protected long blocks;
    protected long flags;

    // Block Addresses
    protected long[] directBlocks;
    protected long indirectBlock;
    protected long doubleIndirectBlock;
    protected long tripleIndirectBlock;
    /**
     * Raw copy of all fifteen four-byte block pointers (60 bytes), filled only by loadFromBuffer
     * or setBlockData.
     */
    protected byte[] blockData;

    protected long fileVersion;
    protected long fileACL;
    /**
     * For file-mode inodes this doubles as the high 32 bits of the size.
     */
    protected long dirACL;
    protected long fragAddr;
    protected int fragNum;
    protected int fragSize;
    protected int uidHigh;
    protected int gidHigh;

    /**
     * Twelve direct pointers come before the single, double and triple indirect pointers, fifteen
     * in all.
     */
    public static int EXT2_NDIR_BLOCKS = 12;
    public static int EXT2_N_BLOCKS = 15;
    public static int EXT2_GOOD_OLD_INODE_SIZE = 128;

    /**
     * Fixed record length; loadFromBuffer reads no byte past offset+123 within it.
     */
    public int getDataSize() {
        return EXT2_GOOD_OLD_INODE_SIZE;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int aMode) {
        mode = aMode;
    }

    public int getUidLow() {
        return uidLow;
    }

    public void setUidLow(int aUidLow) {
        uidLow = aUidLow;
    }

    public long getSizeLow() {
        return sizeLow;
    }

    public void setSizeLow(long aSizeLow) {
        sizeLow = aSizeLow;
    }

    public long getAccessTime() {
        return accessTime;
    }

    public void setAccessTime(long aAccessTime) {
        accessTime = aAccessTime;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long aModifyTime) {
        modifyTime = aModifyTime;
    }

    public long getChangedTime() {
        return changedTime;
    }

    public void setChangedTime(long aChangedTime) {
        changedTime = aChangedTime;
    }

    public long getDeletedTime() {
        return deletedTime;
    }

    public void setDeletedTime(long aDeletedTime) {
        deletedTime = aDeletedTime;
    }

    public int getGidLow() {
        return gidLow;
    }

    public void setGidLow(int aGidLow) {
        gidLow = aGidLow;
    }

    public long getNumLinks() {
        return numLinks;
    }

    /**
     * Narrows the long to int; counts read by loadFromBuffer are 16-bit, so they fit.
     */
    public void setNumLinks(long aNumLinks) {
        numLinks = (int)aNumLinks;
    }

    public long getBlocks() {
        return blocks;
    }

    public void setBlocks(long aBlocks) {
        blocks = aBlocks;
    }

    public long getFlags() {
        return flags;
    }

    public void setFlags(long aFlags) {
        flags = aFlags;
    }

    public long[] getDirectBlocks() {
        return directBlocks;
    }

    public void setDirectBlocks(long[] aDirectBlocks) {
        directBlocks = aDirectBlocks;
    }

    /**
     * directBlocks is null until loadFromBuffer or setDirectBlocks runs; after loading, valid
     * indices are 0 to 11.
     */
    public long getDirectBlock(int blocknum) {
        return getDirectBlocks()[blocknum];
    }

    public long getIndirectBlock() {
        return indirectBlock;
    }

    public void setIndirectBlock(long aIndirectBlock) {
        indirectBlock = aIndirectBlock;
    }

    public long getDoubleIndirectBlock() {
        return doubleIndirectBlock;
    }

    public void setDoubleIndirectBlock(long aDoubleIndirectBlock) {
        doubleIndirectBlock = aDoubleIndirectBlock;
    }

    public long getTripleIndirectBlock() {
        return tripleIndirectBlock;
    }

    public void setTripleIndirectBlock(long aTripleIndirectBlock) {
        tripleIndirectBlock = aTripleIndirectBlock;
    }

    public byte[] getBlockData() {
        return blockData;
    }

    public void setBlockData(byte[] aBlockData) {
        blockData = aBlockData;
    }

    public long getFileVersion() {
        return fileVersion;
    }

    public void setFileVersion(long aFileVersion) {
        fileVersion = aFileVersion;
    }

    public long getFileACL() {
        return fileACL;
    }

    public void setFileACL(long aFileACL) {
        fileACL = aFileACL;
    }

    public long getDirACL() {
        return dirACL;
    }

    public void setDirACL(long aDirACL) {
        dirACL = aDirACL;
    }

    public long getFragAddr() {
        return fragAddr;
    }

    public void setFragAddr(long aFragAddr) {
        fragAddr = aFragAddr;
    }

    public int getFragNum() {
        return fragNum;
    }

    public void setFragNum(int aFragNum) {
        fragNum = aFragNum;
    }

    public int getFragSize() {
        return fragSize;
    }

    public void setFragSize(int aFragSize) {
        fragSize = aFragSize;
    }

    public int getUidHigh() {
        return uidHigh;
    }

    public void setUidHigh(int aUidHigh) {
        uidHigh = aUidHigh;
    }

    public int getGidHigh() {
        return gidHigh;
    }

    public void setGidHigh(int aGidHigh) {
        gidHigh = aGidHigh;
    }

    public long getUserId() {
        // Example: uidHigh 1 and uidLow 4464 give 65536 + 4464 = 70000.
        return (long)getUidHigh()<<16 | getUidLow();
    }

    public void setUserId(long uid) {
        // The cast applies before the mask; uid 70000 splits into high 1 and low 4464, and bits
        // above 32 are dropped.
        setUidHigh((int)(uid>>16)&0xFFFF);
        setUidLow((int)uid&0xFFFF);
    }

    public void setGroupId(long gid) {
        setGidHigh((int)(gid>>16)&0xFFFF);
        setGidLow((int)gid&0xFFFF);
    }

    public long getGroupId() {
        return (long)getGidHigh()<<16 | getGidLow();
    }

    /**
     * Gets the Size of the INode.
     * For regular files the upper 32 bits are kept in the dir ACL field.
     */
    public long getSize() {
        // Example: dirACL 1 and sizeLow 16 give 4294967296 + 16 = 4294967312; for other modes
        // dirACL is ignored.
        if ((getMode()&FILE_MODE)==FILE_MODE)
            return getDirACL()<<32 | getSizeLow();
        else
            return getSizeLow();
    }

    /**
     * Sets the size of the INode
     * @param s size
     */
    public void setSize(long s) {
        // Set the mode first: if it does not match FILE_MODE yet, the high 32 bits are discarded
        // and dirACL is left unchanged.
        if ((getMode()&FILE_MODE)==FILE_MODE)
            setDirACL(s>>32&0xFFFFFFFFL);
        // The low word is always written, masked to 32 bits.
        setSizeLow(s&0xFFFFFFFFL);
    }

    public void loadFromBuffer(byte[] buffer, int offset) throws FsException {
        // The buffer must hold at least offset+124 bytes, or the reads and the arraycopy throw an
        // index exception.
        setMode(FsUtils.getU16(buffer,offset+0));
        setUidLow(FsUtils.getU16(buffer,offset+2));
        setSizeLow(FsUtils.getU32(buffer,offset+4));
        setAccessTime(FsUtils.getU32(buffer,offset+8));
        // The change time sits at offset 12, before the modify time at 16, so these calls do not
        // follow the field declaration order.
        setChangedTime(FsUtils.getU32(buffer,offset+12));
        setModifyTime(FsUtils.getU32(buffer,offset+16));
        setDeletedTime(FsUtils.getU32(buffer,offset+20));
        setGidLow(FsUtils.getU16(buffer,offset+24));
        setNumLinks(FsUtils.getU16(buffer,offset+26));
        setBlocks(FsUtils.getU32(buffer,offset+28));
        setFlags(FsUtils.getU32(buffer,offset+32));

        // Bytes 36 to 39 are skipped; the twelve direct pointers occupy offsets 40 to 87.
        directBlocks = new long[EXT2_NDIR_BLOCKS];
        for (int i=0;i<EXT2_NDIR_BLOCKS;i++)
            directBlocks[i] = FsUtils.getU32(buffer,offset+40+4*i);

        blockData = new byte[EXT2_N_BLOCKS*4];
        // Copies the whole pointer area, from offset+40 through offset+99, including the three
        // indirect pointers decoded below.
        System.arraycopy(buffer,offset+40,blockData,0,EXT2_N_BLOCKS*4);
        // 40 + 12*4 = 88, right after the last direct pointer.
        setIndirectBlock(FsUtils.getU32(buffer,offset+88));
        setDoubleIndirectBlock(FsUtils.getU32(buffer,offset+92));
        setTripleIndirectBlock(FsUtils.getU32(buffer,offset+96));

        setFileVersion(FsUtils.getU32(buffer,offset+100));
        setFileACL(FsUtils.getU32(buffer,offset+104));
        // Stored raw here; getSize reinterprets it as the high size word when the mode matches
        // FILE_MODE.
        setDirACL(FsUtils.getU32(buffer,offset+108));
        setFragAddr(FsUtils.getU32(buffer,offset+112));
        // Fragment number and size are single bytes, widened from Java's signed byte.
        setFragNum(buffer[offset+116]);
        setFragSize(buffer[offset+117]);
        // Bytes 118 and 119 are skipped; the high id halves read here pair with uidLow and gidLow.
        setUidHigh(FsUtils.getU16(buffer,offset+120));
        setGidHigh(FsUtils.getU16(buffer,offset+122));
    }
}
