/*
 * Builds a temporary code base for the tests. Every .java under src/test/applets is compiled into
 * a temporary directory, a text file and a 2×3 PNG are added, and the whole is served by the JDK
 * HttpServer on a free localhost port. start returns a base URL ending in "/" and leaves dir set
 * for tests that read class files directly. startProxy runs a second server that echoes each
 * request URI.
 */
package netscape.applet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.tools.ToolProvider;

/**
 * A code base served over http on localhost: the applets of src/test/applets,
 * compiled here so that the system class loader cannot find them, a text, an
 * image, redirects (/moved/, /loop, /ftp) and a resource behind Basic
 * authentication (/secret/, user "user", password "pw").
 */
class AppletServer {
    /**
     * Token the /secret/ handler expects after "Basic " in the Authorization header.
     */
    static final String CREDENTIALS = "dXNlcjpwdw==";
    static File dir;

    static URL start() throws Exception {
	dir = Files.createTempDirectory("codebase").toFile();
	List<String> args = new ArrayList<>(List.of("-d", dir.getPath()));
	// walk descends into subdirectories, so pkg/Foo.java becomes pkg/Foo.class.
	Files.walk(new File("src/test/applets").toPath()).filter(p -> p.toString().endsWith(".java"))
	    .forEach(p -> args.add(p.toString()));
	// Null arguments mean the standard streams; a nonzero result means compilation failed.
	if (ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])) != 0)
	    throw new IllegalStateException("applets do not compile");
	Files.writeString(new File(dir, "data.txt").toPath(), "data");
	ImageIO.write(new BufferedImage(2, 3, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "dot.png"));

	// Port 0 lets the system pick a free port, read back when building the URL.
	HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
	server.createContext("/", ex -> {
	    // The request path is appended to dir; anything that is not a regular file gets 404.
	    File f = new File(dir, ex.getRequestURI().getPath());
	    if (f.isFile())
		reply(ex, 200, Files.readAllBytes(f.toPath()));
	    else
		reply(ex, 404, "missing".getBytes());
	});
	// HttpServer picks the longest matching context. Dropping the six characters of "/moved" turns
	// /moved/data.txt into a redirect to /data.txt.
	server.createContext("/moved/", ex -> redirect(ex, ex.getRequestURI().getPath().substring(6)));
	// Always redirects to itself, so a client following it reaches any redirect limit.
	server.createContext("/loop", ex -> redirect(ex, "/loop"));
	// Redirects to a different protocol.
	server.createContext("/ftp", ex -> redirect(ex, "ftp://localhost/data.txt"));
	server.createContext("/secret/", ex -> {
	    if (("Basic " + CREDENTIALS).equals(ex.getRequestHeaders().getFirst("Authorization")))
		reply(ex, 200, "secret".getBytes());
	    else {
		ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"test\"");
		reply(ex, 401, "denied".getBytes());
	    }
	});
	server.start();
	return new URL("http://localhost:" + server.getAddress().getPort() + "/");
    }

    /** A proxy that answers every request with the URL it was asked for. */
    static int startProxy() throws IOException {
	HttpServer proxy = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
	proxy.createContext("/", ex -> reply(ex, 200, ("via proxy " + ex.getRequestURI()).getBytes()));
	proxy.start();
	return proxy.getAddress().getPort();
    }

    static void redirect(HttpExchange ex, String location) throws IOException {
	ex.getResponseHeaders().set("Location", location);
	reply(ex, 302, new byte[0]);
    }

    static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
	// For HttpServer, -1 means no body, while 0 would mean chunked, so empty replies use -1.
	ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
	try (OutputStream out = ex.getResponseBody()) {
	    out.write(body);
	}
    }

    static String read(InputStream in) throws IOException {
	// Try-with-resources on an existing variable closes the stream after reading; bytes are
	// decoded with the platform charset.
	try (in) {
	    return new String(in.readAllBytes());
	}
    }
}
