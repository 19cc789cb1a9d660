package rossi.fstools.fs;

/**
 * Base class for exceptions in this package
 */
public class FsException extends Exception {
    public FsException (String msg) {
        super (msg);
    }
}
