/*
 * Stand-in for the Bukkit API (not the real one): only the members the plugin calls.
 */
package org.bukkit.scheduler;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.Plugin;

/**
 * Runs tasks after their delay, a tick being 50 ms, on the server's one thread, the thread that
 * also takes the server's lines.
 */
public class BukkitScheduler
{
	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	private final AtomicInteger ids = new AtomicInteger();

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay)
	{
		executor.schedule(() ->
		{
			try
			{
				task.run();
			}
			catch (RuntimeException e)
			{
				e.printStackTrace();
			}
		}, delay * 50, TimeUnit.MILLISECONDS);
		return ids.incrementAndGet();
	}

	/**
	 * Stand-in only: runs the task on the server's thread and waits for it, throwing what it threw.
	 */
	public void runNow(Runnable task)
	{
		try
		{
			executor.submit(task).get();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		}
		catch (ExecutionException e)
		{
			if (e.getCause() instanceof RuntimeException)
			{
				throw (RuntimeException) e.getCause();
			}
			throw (Error) e.getCause();
		}
	}

	/**
	 * Stand-in only: lets the pending tasks run, then takes no more.
	 */
	public void shutdown() throws InterruptedException
	{
		executor.shutdown();
		executor.awaitTermination(1, TimeUnit.MINUTES);
	}
}
