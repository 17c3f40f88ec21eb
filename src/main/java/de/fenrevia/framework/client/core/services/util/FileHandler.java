/*
 * Static helpers that resolve a path to a URL, load an image icon from it, and write or read a
 * whole file in a given directory.
 */
package de.fenrevia.framework.client.core.services.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import javax.swing.ImageIcon;

public class FileHandler {

    private FileHandler() {

    }

    public static ImageIcon loadImageIcon(String imageIconPathP) {
        URL fileURL = fileURL(imageIconPathP);
        return (fileURL != null) ? new ImageIcon(fileURL) : null;
    }

    public static URL fileURL(String pPathStringP) {
        if (pPathStringP.startsWith("file:///")) {
            try {
                return new URL(pPathStringP);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Resolved relative to this class's package unless the path starts with '/'. Returns null
        // when no resource exists, and loadImageIcon passes that null on.
        return FileHandler.class.getResource(pPathStringP);
    }

    public static void createFile(String pContent, String pDir,
            String pFilename) throws IOException {
        File file = new File(pDir, pFilename);

        FileOutputStream out = new FileOutputStream(file);
        try {
            // Bytes use the platform default charset, and an existing file is overwritten.
            out.write(pContent.getBytes());
        } finally {
            out.close();
        }
    }

    public static String readFile(String pDir, String pFilename)
            throws IOException {
        File file = new File(pDir, pFilename);

        FileInputStream in = new FileInputStream(file);
        int c = -1;
        String result = new String();

        try {
            while ((c = in.read()) != -1) {
                result = result + (char) c;
            }
        } finally {
            in.close();
        }

        return result;
    }
}
