/*
 * Fills four fields from one 16-byte partition table entry through the setters, and gives 16 as
 * the size of an entry.
 */
package rossi.fstools.partition;

import rossi.fstools.fs.DiskStructure;
import rossi.fstools.fs.FsException;
import rossi.fstools.fs.FsUtils;

/**
 * One 16-byte MBR partition entry. The CHS bytes (1-3 and 5-7) are not decoded.
 */
public class Partition implements DiskStructure {

    protected int bootFlag;
    protected int type;
    protected long firstSector;
    protected long sectorCount;

    public int getBootFlag() {
        return bootFlag;
    }

    public void setBootFlag(int bootFlag) {
        this.bootFlag = bootFlag;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getFirstSector() {
        return firstSector;
    }

    public void setFirstSector(long firstSector) {
        this.firstSector = firstSector;
    }

    public long getSectorCount() {
        return sectorCount;
    }

    public void setSectorCount(long sectorCount) {
        this.sectorCount = sectorCount;
    }

    @Override
    public int getDataSize() {
        return 16;
    }

    @Override
    public void loadFromBuffer(byte[] buffer, int offset) throws FsException {
        // The mask gives 0 to 255, so a boot flag of 0x80 reads as 128, not -128.
        setBootFlag(buffer[offset] & 0xFF);
        setType(buffer[offset+4] & 0xFF);
        // Both sector values are unsigned 32-bit values held in longs, so numbers up to 4294967295
        // stay positive. They count sectors, not bytes.
        setFirstSector(FsUtils.getU32(buffer, offset+8));
        setSectorCount(FsUtils.getU32(buffer, offset+12));
    }
}
