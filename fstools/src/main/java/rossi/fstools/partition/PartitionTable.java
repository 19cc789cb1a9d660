/*
 * Reads a four-entry disk partition table from a sector buffer. It rejects the buffer unless bytes
 * 510 and 511 hold 0x55 and 0xAA, then loads each entry from byte 446 onward.
 */
package rossi.fstools.partition;

import rossi.fstools.fs.DiskStructure;
import rossi.fstools.fs.FsException;

public class PartitionTable implements DiskStructure {

    protected Partition[] partitions;

    public PartitionTable() {
        // Four slots, filled by loadFromBuffer.
        partitions = new Partition[4];
    }

    public Partition[] getPartitions() {
        return partitions;
    }

    public void setPartitions(Partition[] partitions) {
        this.partitions = partitions;
    }

    @Override
    public int getDataSize() {
        return 256;
    }

    @Override
    public void loadFromBuffer(byte[] buffer, int offset) throws FsException {

        // check the value in the last 2 bytes
        if ((buffer[offset+510] & 0xFF) != 0x55) {
            throw new FsException("Invalid parition table");
        }
        if ((buffer[offset+511] & 0xFF) != 0xAA) {
            throw new FsException("Invalid parition table");
        }

        for(int i=0; i<4; i++){
            // Each load replaces all four entries, so an array given to setPartitions needs at
            // least four slots. Entry i starts at offset+446+i*size, so with 16-byte entries entry
            // 2 sits at 478.
            this.partitions[i] = new Partition();
            this.partitions[i].loadFromBuffer(buffer, offset+446+i*this.partitions[i].getDataSize());
        }
    }


}
