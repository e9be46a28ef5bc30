package mta;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for www.mta.info, which can't be reached from here: a small HTTP
 * server on 127.0.0.1 that serves the files of a folder by the request's path.
 * The app's URLs stay as written; useAsProxy() sends them here. A request for
 * a.zip where a/ is a folder gets that folder's files zipped (the GTFS feed).
 */
public class MtaServer {
	private final HttpServer _server;
	private File _root;

	public static MtaServer start(File root) throws IOException {
		return new MtaServer(root);
	}

	private MtaServer(File root) throws IOException {
		_root = root;
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		_server.createContext("/", this::handle);
		_server.start();
	}

	/** Serves another folder from now on. */
	public void setRoot(File root) {
		_root = root;
	}

	/** Points the JVM's HTTP proxy at this server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(_server.getAddress().getPort()));
	}

	public void stop() {
		_server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = new File(_root, path);
		File folder = new File(_root, path.replaceAll("\\.zip$", ""));
		byte[] body = null;
		if (file.isFile()) {
			body = Files.readAllBytes(file.toPath());
		} else if (path.endsWith(".zip") && folder.isDirectory()) {
			body = zip(folder);
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	private static byte[] zip(File folder) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			File[] files = folder.listFiles(File::isFile);
			Arrays.sort(files);
			for (File f : files) {
				zip.putNextEntry(new ZipEntry(f.getName()));
				zip.write(Files.readAllBytes(f.toPath()));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}
}
