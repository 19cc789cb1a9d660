/*
 * Test helpers. path unpacks a gzipped classpath resource to a temporary file once per name and
 * returns that file's path from then on. reader opens a FileBlockReader on it. lookup, object and
 * contents resolve a slash-separated path to an inode, its object or its file's text.
 */
package rossi.fstools;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import rossi.fstools.fs.Directory;
import rossi.fstools.fs.File;
import rossi.fstools.fs.FileSystem;
import rossi.fstools.fs.Inode;
import rossi.fstools.fs.InodePtr;
import rossi.fstools.io.FileBlockReader;

/**
 * Opens the gzipped images under src/test/resources, unpacked once to temporary files.
 */
public class Fixtures {
    /**
     * Maps fixture name to temp file path for the JVM's lifetime. It is read and written only
     * inside the synchronized path method.
     */
    private static Map unpacked = new HashMap();

    public static synchronized String path(String name) throws IOException {
        if (!unpacked.containsKey(name)) {
            Path tmp = Files.createTempFile("fixture", name);
            // The temp file is deleted when the JVM exits, so all tests in one run share one
            // unpacked copy.
            tmp.toFile().deleteOnExit();
            // A missing resource gives a null stream, and the stream constructor then throws
            // before anything is cached.
            try (InputStream in = new GZIPInputStream(Fixtures.class.getResourceAsStream("/" + name + ".gz"))) {
                Files.copy(in, tmp, StandardCopyOption.REPLACE_EXISTING);
            }
            unpacked.put(name, tmp.toString());
        }
        return (String) unpacked.get(name);
    }

    public static FileBlockReader reader(String name) throws IOException {
        return new FileBlockReader(path(name));
    }

    /** Follows a slash-separated path from the root directory, as a caller does. */
    public static Inode lookup(FileSystem fs, String path) throws Exception {
        Inode inode = fs.getInode(fs.getRootDir());
        // For example, "sub/dir/nested.txt" takes three steps from the root. A name missing from a
        // directory passes null to getInode, and a non-directory part of the path fails the cast.
        for (String name : path.split("/")) {
            Map entries = ((Directory) fs.getObject(inode)).getInodePtrMap();
            inode = fs.getInode((InodePtr) entries.get(name));
        }
        return inode;
    }

    public static Object object(FileSystem fs, String path) throws Exception {
        return fs.getObject(lookup(fs, path));
    }

    public static String contents(FileSystem fs, String path) throws Exception {
        return new String(((File) object(fs, path)).getData().readAllBytes(), "ISO-8859-1");
    }
}
