package rossi.fstools.fs.ext2fs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import rossi.fstools.fs.File;
import rossi.fstools.fs.SymLink;

/**
 * A symlink whose target is too long for the inode and is kept as the data of a file.
 */
public class Ext2SlowSymLink implements SymLink {
    protected String link;

    public Ext2SlowSymLink (File file) throws IOException {
        link = new String(file.getData().readAllBytes(), StandardCharsets.ISO_8859_1);
    }

    public String getLink() {
        return link;
    }
}
