// Stand-in for the outside "nps:" URL handler: a URL of the form nps:<url> opens the URL it wraps.
package igi.nps;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {

	@Override
	protected URLConnection openConnection(URL url) throws IOException {
		return new URL(url.toString().substring(url.getProtocol().length() + 1)).openConnection();
	}
}
