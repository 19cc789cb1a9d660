/*
 * A directory object whose entries come back as a map to inode pointers.
 */
package rossi.fstools.fs;

import java.util.Map;

public interface Directory extends FsObject {
    public Map getInodePtrMap();
}
