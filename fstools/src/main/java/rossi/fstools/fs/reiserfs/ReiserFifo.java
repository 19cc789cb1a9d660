/*
 * Marks a FIFO file; it holds no data or state.
 */
package rossi.fstools.fs.reiserfs;

import rossi.fstools.fs.Fifo;

public class ReiserFifo implements Fifo {

	public ReiserFifo() {
		super();
	}
}
