/*
 * Parses the 1024-byte ext2 superblock at a given offset into fields, then checks the parsed
 * values. loadFromBuffer checks the buffer length first, reads the base fields, and reads the
 * dynamic-revision block only when revLevel is 1 or more. Validation then tests the magic,
 * revision, block-size log, inode size and two incompatible feature bits. getBlockSize,
 * getFragSize and getInodeSize derive their values from stored fields. getInodeSize depends on
 * revLevel, and the inode-size check calls getBlockSize, so those values must be stored and
 * checked first. The setters store values with no checks, so validation happens only inside
 * loadFromBuffer.
 */
package rossi.fstools.fs.ext2fs;

import rossi.fstools.fs.FsException;
import rossi.fstools.fs.FsUtils;
import rossi.fstools.fs.SuperBlock;

/**
 * In-memory copy of the ext2 superblock. loadFromBuffer parses the 1024-byte record and then
 * rejects layouts this code does not handle.
 */
public class Ext2SuperBlock implements SuperBlock {
    
    /**
     * Each 32-bit count is held in a long, so a value above the int range keeps its full size.
     * These fields are filled from the first 84 bytes of the record.
     */
    protected long inodeCount;
    protected long blockCount;
    protected long reservedBlockCount;
    protected long freeBlocks;
    protected long freeInodes;
    protected long firstDataBlock;
    /**
     * This is the shift count that getBlockSize applies to 1024. loadFromBuffer accepts only 0, 1
     * or 2.
     */
    protected long logBlockSize;
    /**
     * getFragSize shifts by this value, but loadFromBuffer never range-checks it.
     */
    protected long logFragSize;
    protected long blocksPerGroup;
    protected long fragsPerGroup;
    protected long inodesPerGroup;
    protected long mountTime;
    protected long writeTime;
    protected int mountCount;
    protected int maxMountCount;
    /**
     * loadFromBuffer compares this with EXT2_SUPER_MAGIC, and any other value fails the load.
     */
    protected int magic;
    protected int state;
    protected int errors;
    protected int minorRevLevel;
    protected long lastCheck;
    protected long checkInterval;
    protected long creatorOS;
    /**
     * This decides whether the dynamic fields are read and what getInodeSize returns. Only 0 and 1
     * pass validation.
     */
    protected long revLevel;
    protected int defaultResUID;
    protected int defaultResGID;

    // Properties for rev level > 0
    protected long firstInode;
    /**
     * This only has meaning when revLevel is 1 or more. For revision 0, getInodeSize ignores it.
     */
    protected int inodeSize;
    protected int groupNumber;
    /**
     * These are bit sets tested with the EXT2_FEATURE_* masks. On load, only the incompatible
     * compression and meta-block bits cause a rejection.
     */
    protected long featureCompat;
    protected long featureInCompat;
    protected long featureROCompat;
    /**
     * The setters store the given array reference as is. loadFromBuffer allocates new arrays
     * instead.
     */
    protected byte[] uniqueID;
    protected byte[] label;
    protected byte[] lastMountPoint;

    protected long algorithmUsageBitmap;
    protected byte preallocBlocks;
    protected byte preallocDirBlocks;
    protected byte[] journalUniqueID;
    protected long journalInode;
    protected long journalDev;
    protected long lastOrphan;

    /**
     * loadFromBuffer never fills hashSeed or the fields after it. Unless a setter is called, they
     * stay null or zero.
     */
    protected int[] hashSeed;
    protected byte defaultHashVersion;
    protected byte reservedCharPad;
    protected int reservedWordPad;
    protected long defaultMountOptions;
    protected long firstMetaBlockGroup;

    /**
     * revLevel is compared against these values to choose the fixed or the dynamic inode size and
     * field set.
     */
    public static final int EXT2_GOOD_OLD_REV = 0;
    public static final int EXT2_DYNAMIC_REV = 1;

    /**
     * This is the lower bound in the inode-size check. For revision 0, getInodeSize returns the
     * equal Ext2Inode constant instead.
     */
    public static final int EXT2_GOOD_OLD_INODE_SIZE = 128;            // Good Old (Revision 0)
    /**
     * Revisions above this value are rejected in loadFromBuffer.
     */
    public static final int EXT2_MAX_SUPPORTED_REV = EXT2_DYNAMIC_REV; // We support revision 1.


    // Compatible features
    public static final int EXT2_FEATURE_COMPAT_DIR_PREALLOC = 1;
    /**
     * Feature constants are bit masks tested against the matching feature word, so each value is a
     * distinct power of two.
     */
    public static final int EXT2_FEATURE_COMPAT_IMAGIC_INODES = 2;
    public static final int EXT2_FEATURE_COMPAT_HAS_JOURNAL = 4;
    public static final int EXT2_FEATURE_COMPAT_EXT_ATTR = 8;
    public static final int EXT2_FEATURE_COMPAT_RESIZE_INODE = 16;
    public static final int EXT2_FEATURE_COMPAT_DIR_INDEX = 32;

    // Read-only compatible features
    public static final int EXT2_FEATURE_RO_COMPAT_SPARSE_SUPER = 1;
    public static final int EXT2_FEATURE_RO_COMPAT_LARGE_FILE = 2;
    public static final int EXT2_FEATURE_RO_COMPAT_BTREE_DIR = 4;

    // Incompatible features
    public static final int EXT2_FEATURE_INCOMPAT_COMPRESSION = 1;
    public static final int EXT2_FEATURE_INCOMPAT_FILETYPE = 2;
    public static final int EXT2_FEATURE_INCOMPAT_RECOVER = 4;
    public static final int EXT2_FEATURE_INCOMPAT_JOURNAL_DEV = 8;
    public static final int EXT2_FEATURE_INCOMPAT_META_BG = 16;

    public static final int EXT2_SUPER_MAGIC = 0xEF53;
    /**
     * This is the base value for both size shifts. Dividing the maximum by it gives 4, which sets
     * the largest accepted log at 2.
     */
    public static final int EXT2_MIN_BLOCK_SIZE =    1024;
    public static final int EXT2_MAX_BLOCK_SIZE =    4096;

    /**
     * loadFromBuffer requires at least this many bytes past offset.
     */
    public int getDataSize() {
        return 1024;
    }

    public long getInodeCount() {
        return inodeCount;
    }

    public void setInodeCount(long aInodeCount) {
        inodeCount = aInodeCount;
    }

    public long getBlockCount() {
        return blockCount;
    }

    public void setBlockCount(long aBlockCount) {
        blockCount = aBlockCount;
    }

    public long getReservedBlockCount() {
        return reservedBlockCount;
    }

    public void setReservedBlockCount(long aReservedBlockCount) {
        reservedBlockCount = aReservedBlockCount;
    }

    public long getFreeBlocks() {
        return freeBlocks;
    }

    public void setFreeBlocks(long aFreeBlocks) {
        freeBlocks = aFreeBlocks;
    }

    public long getFreeInodes() {
        return freeInodes;
    }

    public void setFreeInodes(long aFreeInodes) {
        freeInodes = aFreeInodes;
    }

    public long getFirstDataBlock() {
        return firstDataBlock;
    }

    public void setFirstDataBlock(long aFirstDataBlock) {
        firstDataBlock = aFirstDataBlock;
    }

    public long getLogBlockSize() {
        return logBlockSize;
    }

    public void setLogBlockSize(long aLogBlockSize) {
        logBlockSize = aLogBlockSize;
    }

    public long getBlockSize() {
        // The block size is 1024 shifted by the log value. For example, log 2 gives 4096.
        // loadFromBuffer limits the log to 0 through 2, but a value set directly through
        // setLogBlockSize is not checked.
        return EXT2_MIN_BLOCK_SIZE<<(int)getLogBlockSize();
    }

    public long getLogFragSize() {
        return logFragSize;
    }

    public void setLogFragSize(long aLogFragSize) {
        logFragSize = aLogFragSize;
    }
    /**
     * This uses the same shift as getBlockSize, but on logFragSize. For example, a log of 1 gives
     * 2048.
     */
    public long getFragSize() {
        return EXT2_MIN_BLOCK_SIZE<<(int)getLogFragSize();
    }

    public long getBlocksPerGroup() {
        return blocksPerGroup;
    }

    public void setBlocksPerGroup(long aBlocksPerGroup) {
        blocksPerGroup = aBlocksPerGroup;
    }

    public long getFragsPerGroup() {
        return fragsPerGroup;
    }

    public void setFragsPerGroup(long aFragsPerGroup) {
        fragsPerGroup = aFragsPerGroup;
    }

    public long getInodesPerGroup() {
        return inodesPerGroup;
    }

    public void setInodesPerGroup(long aInodesPerGroup) {
        inodesPerGroup = aInodesPerGroup;
    }

    public long getMountTime() {
        return mountTime;
    }

    public void setMountTime(long aMountTime) {
        mountTime = aMountTime;
    }

    public long getWriteTime() {
        return writeTime;
    }

    public void setWriteTime(long aWriteTime) {
        writeTime = aWriteTime;
    }

    public int getMountCount() {
        return mountCount;
    }

    public void setMountCount(int aMountCount) {
        mountCount = aMountCount;
    }

    public int getMaxMountCount() {
        return maxMountCount;
    }

    public void setMaxMountCount(int aMaxMountCount) {
        maxMountCount = aMaxMountCount;
    }

    public int getMagic() {
        return magic;
    }

    public void setMagic(int aMagic) {
        magic = aMagic;
    }

    public int getState() {
        return state;
    }

    public void setState(int aState) {
        state = aState;
    }

    public int getErrors() {
        return errors;
    }

    public void setErrors(int aErrors) {
        errors = aErrors;
    }

    public int getMinorRevLevel() {
        return minorRevLevel;
    }

    public void setMinorRevLevel(int aMinorRevLevel) {
        minorRevLevel = aMinorRevLevel;
    }

    public long getLastCheck() {
        return lastCheck;
    }

    public void setLastCheck(long aLastCheck) {
        lastCheck = aLastCheck;
    }

    public long getCheckInterval() {
        return checkInterval;
    }

    public void setCheckInterval(long aCheckInterval) {
        checkInterval = aCheckInterval;
    }

    public long getCreatorOS() {
        return creatorOS;
    }

    public void setCreatorOS(long aCreatorOS) {
        creatorOS = aCreatorOS;
    }

    public long getRevLevel() {
        return revLevel;
    }

    public void setRevLevel(long aRevLevel) {
        revLevel = aRevLevel;
    }

    public int getDefaultResUID() {
        return defaultResUID;
    }

    public void setDefaultResUID(int aDefaultResUID) {
        defaultResUID = aDefaultResUID;
    }

    public int getDefaultResGID() {
        return defaultResGID;
    }

    public void setDefaultResGID(int aDefaultResGID) {
        defaultResGID = aDefaultResGID;
    }

    public long getFirstInode() {
        return firstInode;
    }

    public void setFirstInode(long aFirstInode) {
        firstInode = aFirstInode;
    }

    /**
     * Revision 0 has a fixed 128-byte inode. The stored inodeSize is ignored there because it is
     * only read for dynamic revisions.
     */
    public int getInodeSize() {
        if ( revLevel==EXT2_GOOD_OLD_REV )
            return Ext2Inode.EXT2_GOOD_OLD_INODE_SIZE;
        else
            return inodeSize;
    }

    public void setInodeSize(int aInodeSize) {
        inodeSize = aInodeSize;
    }

    public int getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(int aGroupNumber) {
        groupNumber = aGroupNumber;
    }

    public long getFeatureCompat() {
        return featureCompat;
    }

    public void setFeatureCompat(long aFeatureCompat) {
        featureCompat = aFeatureCompat;
    }

    public long getFeatureInCompat() {
        return featureInCompat;
    }

    public void setFeatureInCompat(long aFeatureInCompat) {
        featureInCompat = aFeatureInCompat;
    }

    public long getFeatureROCompat() {
        return featureROCompat;
    }

    public void setFeatureROCompat(long aFeatureROCompat) {
        featureROCompat = aFeatureROCompat;
    }

    public byte[] getUniqueID() {
        return uniqueID;
    }

    public void setUniqueID(byte[] aUniqueID) {
        uniqueID = aUniqueID;
    }

    public byte[] getLabel() {
        return label;
    }

    public void setLabel(byte[] aLabel) {
        label = aLabel;
    }

    public byte[] getLastMountPoint() {
        return lastMountPoint;
    }

    public void setLastMountPoint(byte[] aLastMountPoint) {
        lastMountPoint = aLastMountPoint;
    }

    public long getAlgorithmUsageBitmap() {
        return algorithmUsageBitmap;
    }

    public void setAlgorithmUsageBitmap(long aAlgorithmUsageBitmap) {
        algorithmUsageBitmap = aAlgorithmUsageBitmap;
    }

    public byte getPreallocBlocks() {
        return preallocBlocks;
    }

    public void setPreallocBlocks(byte aPreallocBlocks) {
        preallocBlocks = aPreallocBlocks;
    }

    public byte getPreallocDirBlocks() {
        return preallocDirBlocks;
    }

    public void setPreallocDirBlocks(byte aPreallocDirBlocks) {
        preallocDirBlocks = aPreallocDirBlocks;
    }

    public byte[] getJournalUniqueID() {
        return journalUniqueID;
    }

    public void setJournalUniqueID(byte[] aJournalUniqueID) {
        journalUniqueID = aJournalUniqueID;
    }

    public long getJournalInode() {
        return journalInode;
    }

    public void setJournalInode(long aJournalInode) {
        journalInode = aJournalInode;
    }

    public long getJournalDev() {
        return journalDev;
    }

    public void setJournalDev(long aJournalDev) {
        journalDev = aJournalDev;
    }

    public long getLastOrphan() {
        return lastOrphan;
    }

    public void setLastOrphan(long aLastOrphan) {
        lastOrphan = aLastOrphan;
    }

    public int[] getHashSeed() {
        return hashSeed;
    }

    public void setHashSeed(int[] aHashSeed) {
        hashSeed = aHashSeed;
    }

    public byte getDefaultHashVersion() {
        return defaultHashVersion;
    }

    public void setDefaultHashVersion(byte aDefaultHashVersion) {
        defaultHashVersion = aDefaultHashVersion;
    }

    public byte getReservedCharPad() {
        return reservedCharPad;
    }

    public void setReservedCharPad(byte aReservedCharPad) {
        reservedCharPad = aReservedCharPad;
    }

    public int getReservedWordPad() {
        return reservedWordPad;
    }

    public void setReservedWordPad(int aReservedWordPad) {
        reservedWordPad = aReservedWordPad;
    }

    public long getDefaultMountOptions() {
        return defaultMountOptions;
    }

    public void setDefaultMountOptions(long aDefaultMountOptions) {
        defaultMountOptions = aDefaultMountOptions;
    }

    public long getFirstMetaBlockGroup() {
        return firstMetaBlockGroup;
    }

    public void setFirstMetaBlockGroup(long aFirstMetaBlockGroup) {
        firstMetaBlockGroup = aFirstMetaBlockGroup;
    }

    /**
     * Steps run in a fixed order: the length check, then the base fields, then the dynamic fields
     * when revLevel allows, then the checks. Each check needs fields that earlier steps have
     * already stored.
     */
    public void loadFromBuffer(byte[] buffer, int offset) throws FsException {
        // The whole record is checked up front, so no field read below can run past the buffer.
        if ( buffer.length < (offset+getDataSize()) ) {
            // This error is thrown directly and is not wrapped like the validation errors. For
            // example, offset 100 with a 1000-byte buffer fails because 1124 is greater than 1000.
            throw new FsException("Insufficinet buffer to load super-block");
        }
        setInodeCount(FsUtils.getU32(buffer,offset+0));
        setBlockCount(FsUtils.getU32(buffer,offset+4));
        setReservedBlockCount(FsUtils.getU32(buffer,offset+8));
        setFreeBlocks(FsUtils.getU32(buffer,offset+12));
        setFreeInodes(FsUtils.getU32(buffer,offset+16));
        setFirstDataBlock(FsUtils.getU32(buffer,offset+20));
        // The raw log is stored here and is only range-checked in the validation block.
        setLogBlockSize(FsUtils.getU32(buffer,offset+24));
        // This is read signed, unlike the other 32-bit fields, so it can hold a negative value.
        setLogFragSize(FsUtils.getS32(buffer,offset+28));
        setBlocksPerGroup(FsUtils.getU32(buffer,offset+32));
        setFragsPerGroup(FsUtils.getU32(buffer,offset+36));
        setInodesPerGroup(FsUtils.getU32(buffer,offset+40));

        // Both timestamps keep their raw 32-bit values, with no conversion to a date type.
        setMountTime(FsUtils.getU32(buffer,offset+44));
        setWriteTime(FsUtils.getU32(buffer,offset+48));

        setMountCount(FsUtils.getU16(buffer,offset+52));
        // This is read signed, so it can be negative, unlike mountCount above.
        setMaxMountCount(FsUtils.getS16(buffer,offset+54));
        // The magic is stored before it is tested, so a failed load still leaves it readable
        // through getMagic.
        setMagic(FsUtils.getU16(buffer,offset+56));
        setState(FsUtils.getU16(buffer,offset+58));
        setErrors(FsUtils.getU16(buffer,offset+60));
        setMinorRevLevel(FsUtils.getU16(buffer,offset+62));

        setLastCheck(FsUtils.getU32(buffer,offset+64));
        setCheckInterval(FsUtils.getU32(buffer,offset+68));
        setCreatorOS(FsUtils.getU32(buffer,offset+72));
        // The branch below and getInodeSize both read this value, so it has to be stored first.
        setRevLevel(FsUtils.getU32(buffer,offset+76));
        setDefaultResUID(FsUtils.getU16(buffer,offset+80));
        setDefaultResGID(FsUtils.getU16(buffer,offset+82));

        // revLevel must already be loaded before this test. For revision 0 these fields are not
        // touched and keep whatever values the object already had.
        if ( revLevel >= EXT2_DYNAMIC_REV ) {
            // The dynamic fields sit at offsets 84 to 235, and the length check already covers
            // them.
            setFirstInode(FsUtils.getU32(buffer,offset+84));
            // This 16-bit value is checked later through getInodeSize, not here.
            setInodeSize(FsUtils.getU16(buffer,offset+88));
            setGroupNumber(FsUtils.getU16(buffer,offset+90));
            setFeatureCompat(FsUtils.getU32(buffer,offset+92));
            setFeatureInCompat(FsUtils.getU32(buffer,offset+96));
            setFeatureROCompat(FsUtils.getU32(buffer,offset+100));

            // The arrays are allocated again on each dynamic load, so arrays returned earlier by
            // the getters keep their old contents. The three copies are contiguous: 16 bytes at
            // 104, 16 at 120 and 64 at 136, which ends at 200.
            uniqueID = new byte[16];
            System.arraycopy(buffer,offset+104,uniqueID,0,16);
            // The label and mount point are kept as raw bytes, with no character decoding and no
            // trimming at a terminator.
            label = new byte[16];
            System.arraycopy(buffer,offset+120,label,0,16);
            lastMountPoint = new byte[64];
            System.arraycopy(buffer,offset+136,lastMountPoint,0,64);
            setAlgorithmUsageBitmap(FsUtils.getU32(buffer,offset+200));
            // Each single byte is stored as a Java byte, so stored values of 128 or more read back
            // as negative.
            setPreallocBlocks(buffer[offset+204]);
            setPreallocDirBlocks(buffer[offset+205]);
            journalUniqueID = new byte[16];
            System.arraycopy(buffer,offset+208,journalUniqueID,0,16);
            // The journal fields are stored as read and are not checked against the
            // compatible-feature bits.
            setJournalInode(FsUtils.getU32(buffer,offset+224));
            setJournalDev(FsUtils.getU32(buffer,offset+228));
            // Bytes from 236 onward are not read, so hashSeed and the fields after it keep their
            // current values.
            setLastOrphan(FsUtils.getU32(buffer,offset+232));
        }
        // Validation runs after every field has been stored. On failure the object still holds the
        // rejected values. Every exception, including the specific FsExceptions below, is rethrown
        // as a generic one, so the reason is only available through getCause.
        try {
            // This runs first, so a wrong magic fails the load before the revision or sizes are
            // looked at.
            if ( magic != EXT2_SUPER_MAGIC ) {
                throw new FsException("Invalid magic.");
            }
            // For example, revision 2 fails with "Unsupported Version 2", and that exception
            // becomes the cause of the wrapped one.
            if ( revLevel<EXT2_GOOD_OLD_REV || revLevel>EXT2_MAX_SUPPORTED_REV )
            throw new FsException("Unsupported Version "+revLevel);
            // 4096 / 1024 = 4, which has two trailing zeros, so the log may be 0, 1 or 2.
            long maxLogBlockSize = Integer.numberOfTrailingZeros(EXT2_MAX_BLOCK_SIZE / EXT2_MIN_BLOCK_SIZE);
            // For example, log 3, which would mean 8192-byte blocks, is rejected, and so is any
            // larger stored value.
            if ( logBlockSize < 0 || logBlockSize > maxLogBlockSize )
                throw new FsException("Unsupported block size (log "+logBlockSize+")");
            // This check runs after the block-size check so that getBlockSize shifts by at most 2.
            int isz = getInodeSize();
            // The inode size must be a power of two between 128 and the block size. For example,
            // 256 passes with 1024-byte blocks, but 200 fails because 200 & 199 = 192.
            if ( isz < EXT2_GOOD_OLD_INODE_SIZE || isz > getBlockSize() || ( isz & (isz-1) ) != 0 )
                throw new FsException("Unsupported inode size "+isz);
            // Revision 0 never reads the feature words, so they are only tested for dynamic
            // revisions.
            if ( revLevel >= EXT2_DYNAMIC_REV ) {
                // For example, a featureInCompat of 0x11 has both bits set. Compression is tested
                // first, so the cause names compression.
                if ( ( featureInCompat & EXT2_FEATURE_INCOMPAT_COMPRESSION ) != 0 )
                    throw new FsException("Compression not supported");
                if ( ( featureInCompat & EXT2_FEATURE_INCOMPAT_META_BG ) != 0 )
                    throw new FsException("Meta Block not supported");
            }
        } catch ( Exception ex ) {
            // The cause keeps the specific message, including the one thrown for an unsupported
            // version.
            FsException fex = new FsException("Error processing superblock.");
            fex.initCause(ex);
            throw fex;
        }
    }

}
