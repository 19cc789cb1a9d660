/*
 * Action labelled Exit that hides and disposes the FsViewFrame stored under the "frame" key, then
 * ends the JVM with status 0; that key must be set before it fires.
 */
package rossi.fstoolsui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import rossi.fstoolsui.fstree.FsViewFrame;

public class ExitAction extends AbstractAction {

    public ExitAction() {
        super("Exit");
    }

    public void actionPerformed(ActionEvent evt) {
        FsViewFrame fsViewFrame = (FsViewFrame)getValue("frame");
        fsViewFrame.setVisible(false);
        fsViewFrame.dispose();
        System.exit(0);
    }

}
