/*
 * Stand-in for the tablet app's download of its drawing area's background image (an outside
 * program, not in this tree): the rendered PNG that ResourceProvider serves over HTTP at the URL
 * the server announced in a setBackgroundImage command.
 */
package stubs.satellite;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class ImageFetch {

	/**
	 * Saves the resource at url into file and says how many bytes came.
	 */
	public static void fetch(String url, String file) throws IOException {
		if (url == null) {
			System.out.println("no background image announced yet");
			return;
		}
		try (InputStream in = new URL(url).openStream()) {
			long n = Files.copy(in, Paths.get(file), StandardCopyOption.REPLACE_EXISTING);
			System.out.println("saved " + url + " to " + file + " (" + n + " bytes)");
		}
	}
}
