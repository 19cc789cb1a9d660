package rossi.fstools.fs.reiserfs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import rossi.fstools.fs.SymLink;

/**
 * A symlink; its target is the data of its file.
 */
public class ReiserSymLink implements SymLink {
	protected String link;

	public ReiserSymLink(ReiserFile file) throws IOException {
		link = new String(file.getData().readAllBytes(), StandardCharsets.ISO_8859_1);
	}

	public String getLink() {
		return link;
	}
}
