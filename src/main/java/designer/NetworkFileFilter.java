package designer;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class NetworkFileFilter extends FileFilter {
	//Accept all directories and .her files.

	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}

		String s = f.getName();

		// Names shorter than four characters are rejected. The match ignores case, so ".HER"
		// passes.
		if (s.length() >= 4) {
			String ext = s.substring(s.length()-4, s.length());
			if (ext.equalsIgnoreCase(".her")) return true;
			else return false;
		}

		return false;
	}

	//The description of this filter
	@Override
	public String getDescription() {
		return "Hermes network files   *.her";
	}
}
