/*
 * Decodes one ext2 directory entry from a block buffer: a 32-bit inode number @0, a 16-bit record
 * length @4, a name length byte @6, a type byte @7 and the name from @8. getDataSize returns the
 * record length rather than 8 plus the name length.
 */
package rossi.fstools.fs.ext2fs;

import rossi.fstools.fs.DiskStructure;
import rossi.fstools.fs.FsException;
import rossi.fstools.fs.FsUtils;

public class DirEntry implements DiskStructure {
    protected long inode;
    protected int  recordLen;
    protected int  nameLen;
    protected int  type;
    protected String name;

    public static final int EXT2_FT_UNKNOWN  = 0;
    public static final int EXT2_FT_REG_FILE = 1;
    public static final int EXT2_FT_DIR      = 2;
    public static final int EXT2_FT_CHRDEV   = 3;
    public static final int EXT2_FT_BLKDEV   = 4;
    public static final int EXT2_FT_FIFO     = 5;
    public static final int EXT2_FT_SOCK     = 6;
    public static final int EXT2_FT_SYMLINK  = 7;

    public int getDataSize() {
	return getRecordLen();
    }

    public long getInode() {
	return inode;
    }

    public void setInode(long aInode) {
	inode  = aInode;
    }

    public int getRecordLen() {
	return recordLen;
    }

    public void setRecordLen(int aRecordLen) {
	recordLen  = aRecordLen;
    }

    public int getNameLen() {
	return nameLen;
    }

    public void setNameLen(int aNameLen) {
	nameLen  = aNameLen;
    }

    public String getName() {
	return name;
    }

    public void setName(String aName) {
	name = aName;
    }

    public int  getType() {
	return type;
    }

    public void setType(int aType) {
	type = aType;
    }

    public void loadFromBuffer(byte[] buffer,
			       int offset)
				throws FsException {
        setInode(FsUtils.getU32(buffer, offset+0));
        setRecordLen(FsUtils.getU16(buffer, offset+4));
        // Both bytes are unsigned, so the mask keeps values of 0x80 and up from turning negative,
        // and a name length can reach 255.
        setNameLen(buffer[offset+6] & 0xff);
        setType(buffer[offset+7] & 0xff);
	    
	try {
	    // ISO-8859-1 maps each byte to one char. A name that runs past the buffer throws, and that
	    // is rethrown as FsException.
	    name = new String(buffer, offset+8, getNameLen(), "ISO-8859-1");
	    int zeroidx = name.indexOf(0);
	    // Cuts the name at its first NUL, e.g. "ab\0c" becomes "ab". With zeroidx 0, a name that
	    // starts with NUL is kept whole.
	    if (zeroidx > 0) {
		name = name.substring(0, zeroidx);
	    }
	} catch (Exception ex) {
	    FsException fsex = new FsException ("Error parsing filename");
	    fsex.initCause(ex);
	    throw fsex;
	}
    }
}
