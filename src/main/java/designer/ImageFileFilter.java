package designer;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ImageFileFilter extends FileFilter {
	//Accept all directories and .jpg and .png files.

	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}

		String s = f.getName();

		if (s.length() >= 4) {
			String ext = s.substring(s.length()-4, s.length());
			// Only four-character extensions are checked, so ".jpeg" files are not listed.
			if (ext.equalsIgnoreCase(".jpg")) return true;
			else if (ext.equalsIgnoreCase(".png")) return true;
			else return false;
		}

		return false;
	}

	//The description of this filter
	@Override
	public String getDescription() {
		return "Image files   *.jpg *.png";
	}
}
