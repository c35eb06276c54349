package me.gardavel.virtualbooks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.gardavel.virtualbooks.command.CallbackHandler.ClickEventCallback;

import org.bukkit.craftbukkit.v1_17_R1.CraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plugin on the stand-in server in a folder of its own, as the start does, and reads
 * what the server prints.
 */
abstract class ServerHarness
{
	static final String NO_PERMISSION = "\u00A7cYou do not have permission to do that!";

	@TempDir
	File folder;

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private CraftServer server;
	private int shown;
	/** What the last start printed. */
	String started;

	@BeforeEach
	void start() throws Exception
	{
		start(false);
	}

	@AfterEach
	void stopServer() throws InterruptedException
	{
		if (server != null)
		{
			stop();
		}
	}

	/**
	 * A new server in the same folder, the running one stopped first.
	 */
	void start(boolean placeholderApi) throws Exception
	{
		stopServer();
		server = new CraftServer(folder, new PrintStream(out, true, "UTF-8"), placeholderApi);
		started = output();
	}

	/**
	 * What the lines printed.
	 */
	String run(String... lines)
	{
		for (String line : lines)
		{
			server.run(line);
		}
		return output();
	}

	/**
	 * What was printed until the delayed tasks ran and the plugin was disabled.
	 */
	String stop() throws InterruptedException
	{
		server.stop();
		server = null;
		return output();
	}

	private synchronized String output()
	{
		String all = new String(out.toByteArray(), StandardCharsets.UTF_8);
		String added = all.substring(shown);
		shown = all.length();
		return added;
	}

	File file(String path)
	{
		return new File(folder, "plugins/VirtualBooks/" + path);
	}

	void write(String path, String text) throws IOException
	{
		Files.write(file(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	String read(String path) throws IOException
	{
		return new String(Files.readAllBytes(file(path).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * The first callback command that a printed page's click holds.
	 */
	static String callback(String output)
	{
		Matcher m = Pattern.compile(Pattern.quote(ClickEventCallback.CALLBACK_COMMAND) + "[0-9a-f-]+").matcher(output);
		return m.find() ? m.group() : null;
	}
}
