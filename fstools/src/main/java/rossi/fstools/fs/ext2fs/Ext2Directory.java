/*
 * Parses an ext2 directory's data stream into a name-to-inode-pointer map, all within the
 * constructor. load walks the variable-length entries through a 4096-byte window that fillBuffer
 * tops up from the stream, sliding consumed bytes off the front after each entry.
 */
package rossi.fstools.fs.ext2fs;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import rossi.fstools.fs.Directory;
import rossi.fstools.fs.File;
import rossi.fstools.fs.FsException;
import rossi.fstools.fs.InodePtr;

public class Ext2Directory implements Directory {
    private Map dirMap;
    /**
     * Set once the stream returns -1; after that fillBuffer adds nothing, so load only drains what
     * is left in the window.
     */
    private boolean atEOF = false;
    
    public Ext2Directory (File file) throws IOException, FsException {
        dirMap = new HashMap();
        load(file);
    }
    
    private void load (File file) throws IOException, FsException {
        InputStream in = file.getData();
        DirEntry dirEntry = new DirEntry();
        int offset = 0;
        int availData = 0;
        byte[] buffer = new byte[4096];
        int bytesRead;
        
        while(true) {
            // Before EOF the window is always full, so offset equals the count of kept bytes and
            // the read appends right after them.
            bytesRead = fillBuffer(in, buffer, offset);
            availData += bytesRead;
            
            // Fewer than 8 bytes left ends the walk; 8 is also the smallest record length accepted
            // below.
            if (availData < 8 ) {
                return;
            }
            
            dirEntry.loadFromBuffer(buffer, 0);
            int recordLen = dirEntry.getRecordLen();
            // A length of 0 would shift nothing and repeat the same entry forever, and one past
            // availData would read bytes that are not valid.
            if (recordLen < 8 || recordLen > availData) {
                throw new FsException("Invalid directory entry record length " + recordLen);
            }
            InodePtr inodePtr = new Ext2InodePtr(dirEntry.getInode());
            // An entry whose inode is zero is unused: a deleted file keeps its name there
            if (dirEntry.getInode() != 0 && dirEntry.getNameLen() > 0) {
                String name = dirEntry.getName();
                dirMap.put(name, inodePtr);
            }
            
            // Slides the rest to the front: e.g. a 12-byte record in a full 4096-byte window
            // leaves 4084 bytes at 0..4083, and the next fill starts at 4084.
            offset = buffer.length - dirEntry.getRecordLen();
            System.arraycopy(buffer, dirEntry.getRecordLen(), buffer, 0, offset);
            availData -= dirEntry.getRecordLen();
        }
        
    }
    
    /**
     * Reads from startoffset until the buffer is full or the stream ends, and returns only the
     * bytes added by this call.
     */
    private int fillBuffer(InputStream in, byte[] buffer, int startoffset) throws IOException {
        int totalBytesRead = startoffset;
        int bytesRead;
        int bytesToRead = buffer.length;
        
        if (atEOF)
            return 0;
        
        while(totalBytesRead < bytesToRead) {
            bytesRead = in.read(buffer, totalBytesRead, bytesToRead - totalBytesRead);
            
            if (bytesRead == -1) {
                atEOF = true;
                return (totalBytesRead - startoffset);
            }
            
            totalBytesRead += bytesRead;
        }
        
        return (totalBytesRead - startoffset);
    }
        
    public Map getInodePtrMap() {
        return dirMap;
    }
}
