/*
 * Loads map images from a file path and icons from the class path, blocking until the image data
 * is ready. For a map outside standalone mode, a relative name is resolved against the folder of
 * the applet's document base. A failed map load shows a warning dialog and exits the program,
 * while a failed resource load prints the problem and returns null.
 */
package designer;

import general.Simulator;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Utility Class that Loads images from applet documentbase or standalone
 *
 */
public class ImageLoader {

    public static Image loadImage(String URL, boolean fullPathFlag) {
        String directory, fullURL;

        directory = "";
        if (!Simulator.instance.standalone) {
            // The folder of the document base, decoded, as a file path ending in a separator.
            try {
                // resolve(".") drops the page name from the document base, so a page inside a maps
                // folder yields that folder's path followed by the separator.
                directory = new java.io.File(Simulator.applet.getDocumentBase().toURI().resolve(".")).getPath() + java.io.File.separator;
            } catch (Exception e) {
                // Not a file URL: the path stays relative.
            }
        }
        if (fullPathFlag) {
            fullURL = URL;
        } else {
            fullURL = directory + URL;
        }
        JLabel jl = new JLabel();
        try {
            Image image = Toolkit.getDefaultToolkit().createImage(fullURL);
            // Toolkit images load asynchronously; the tracker needs some component and blocks
            // until loading ends, and a width below zero afterwards means no data arrived.
            MediaTracker mediaTracker = new MediaTracker(jl);
            mediaTracker.addImage(image, 0);
            mediaTracker.waitForAll();
            if (image.getWidth(null) < 0) {
                throw (new Exception("Image has no data"));
            }
            return (image);
        } catch (Exception e) {
            System.out.println("ImageLoader.loadImage:" + "Problem with loading image");
            JOptionPane.showMessageDialog(Simulator.instance, "Could not load file "
                    + fullURL + "\nNote: The map picture and the network file must be in the same folder",
                    "Error", JOptionPane.WARNING_MESSAGE);
            System.exit(0);
        }
        return (null);
    }


    public static Image loadImageFromResource(String path) {
        // Loads icon from resource, use like this: ImageLoader.loadImageFromResource("IconPlay.gif")
        Image img = null;
        ImageIcon imgIcon;
        try {
            // getResource resolves the path relative to the package of the Simulator instance's
            // class unless it starts with a slash.
            URL imgURL = Simulator.instance.getClass().getResource(path);
            imgIcon = new ImageIcon(imgURL);
            img = imgIcon.getImage();
            return img;
        } catch (Exception e1) {
            System.out.println("ImageLoader.loadImageFromResource:" + "Problem with loading image " + path + " from resource");
            System.out.println(e1.getMessage());
            return null;
        }
    }
}
