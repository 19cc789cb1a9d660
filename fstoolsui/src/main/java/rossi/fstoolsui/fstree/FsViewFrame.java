/*
 * The viewer's main window, plus the code that opens an image. The constructor puts an FsViewPanel
 * on the given file system and adds a File menu holding an exit action. open tries each file
 * system type in turn, each on its own reader, and main opens the one image named on the command
 * line.
 */
package rossi.fstoolsui.fstree;

import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

import rossi.fstools.fs.FileSystem;
import rossi.fstools.fs.FsException;
import rossi.fstools.fs.ext2fs.Ext2FileSystem;
import rossi.fstools.fs.reiserfs.ReiserFileSystem;
import rossi.fstools.io.FileBlockReader;
import rossi.fstoolsui.actions.ExitAction;

/**
 * The viewer's window: an FsViewPanel on one image, with a File menu.
 */
public class FsViewFrame extends JFrame {

    protected FsViewPanel fsViewPanel;

    public FsViewFrame(FileSystem fs, String title) throws FsException, IOException {
        super(title);

        // setFileSystem can throw, and then the constructor fails before any menu is built.
        fsViewPanel = new FsViewPanel();
        fsViewPanel.setFileSystem(fs);
        getContentPane().add(fsViewPanel);

        ExitAction exit = new ExitAction();
        exit.putValue("frame", this);
        JMenu fileMenu = new JMenu("File");
        fileMenu.add(exit);
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(fileMenu);
        setJMenuBar(menuBar);

        // Closing the window ends the whole process.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setSize(1000, 600);
    }

    public FsViewPanel getFsViewPanel() {
        return fsViewPanel;
    }

    /**
     * Opens the image as ext2 when it is one, otherwise as reiserfs.
     */
    protected static FileSystem open(String fileName) throws FsException, IOException {
        // ext2 is tried first, so reiserfs is tried only after ext2's open throws.
        FileSystem[] candidates = {new Ext2FileSystem(), new ReiserFileSystem()};

        for (int i = 0; i < candidates.length; i++) {
            // Each attempt gets a fresh reader because a failed attempt closes its own; the reader
            // of the attempt that succeeds is left open with the returned file system.
            FileBlockReader reader = new FileBlockReader(fileName);
            try {
                candidates[i].open(reader);
                return candidates[i];
            } catch (IOException | FsException ex) {
                // not this file system, or a file too short for its superblock
                reader.close();
            }
        }
        // Reached only when both attempts threw; mbr.bin, for example, ends here.
        throw new FsException("neither an ext2 nor a reiserfs image");
    }

    public static void main(String[] args) {
        // Any argument count other than one prints the usage line and exits with status 1.
        if (args.length != 1) {
            System.err.println("usage: FsViewFrame IMAGE (an ext2 or reiserfs image file)");
            System.exit(1);
        }
        try {
            new FsViewFrame(open(args[0]), args[0]).setVisible(true);
        } catch (Exception ex) {
            System.err.println(args[0] + ": " + ex.getMessage());
            System.exit(1);
        }
    }
}
