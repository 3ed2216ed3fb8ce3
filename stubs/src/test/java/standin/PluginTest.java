package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/**
 * Base of the parts' tests: a Host in a new server folder loads the module's plug-in from
 * target/classes through its plugin.yml, as it loads a jar, and the tests type console lines.
 */
public abstract class PluginTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected Host host;

	/** Starts the server, or starts it again in the same folder. */
	@Before
	public void start() throws Exception {
		host = new Host(folder.getRoot());
		host.load(new File("target/classes").toURI().toURL());
	}

	@After
	public void stop() {
		host.run("stop");
	}

	protected void run(String... lines) {
		for (String line : lines) {
			host.run(line);
		}
	}

	/** What the player was sent since the last call, colours kept, a line each. */
	protected String said(String name) {
		List<String> messages = host.getPlayer(name).messages;
		String text = String.join("\n", messages);
		messages.clear();
		return text;
	}

	/** The same without colours. */
	protected String read(String name) {
		return said(name).replaceAll("\u00A7.", "");
	}

	protected boolean cancelled() {
		return host.fired.isCancelled();
	}

	protected File file(String path) {
		return new File(folder.getRoot(), path);
	}

	/** A plug-in's config.yml as saved on disk. */
	protected FileConfiguration saved(String plugin) {
		try (InputStream in = new FileInputStream(file("plugins/" + plugin + "/config.yml"))) {
			return new FileConfiguration(in, null);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Edits a file of the server folder by hand, as its owner would. */
	protected void edit(String path, String text, String replacement) throws IOException {
		String edited = new String(Files.readAllBytes(file(path).toPath()), StandardCharsets.UTF_8).replace(text, replacement);
		Files.write(file(path).toPath(), edited.getBytes(StandardCharsets.UTF_8));
	}

	/** A feed on this machine, reached through the JVM's proxy setting, whose newest item is that title and link. */
	protected static HttpServer feed(String title, String link) throws IOException {
		HttpServer feed = Feed.serve(0, ("<rss><channel><item><title>" + title + "</title><link>" + link + "</link></item></channel></rss>")
				.getBytes(StandardCharsets.UTF_8));
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(feed.getAddress().getPort()));
		return feed;
	}
}
