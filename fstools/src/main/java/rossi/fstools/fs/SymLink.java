package rossi.fstools.fs;

public interface SymLink extends FsObject {
    /**
     * Returns the target of this symlink.  This may need to be mangled
     * by the caller, since the link could be an absolute path or a 
     * relative path.
     */
    public String getLink();
}
