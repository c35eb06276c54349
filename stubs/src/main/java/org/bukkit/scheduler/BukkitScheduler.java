/*
 * Stand-in for the Bukkit API (not the real one): only the members the plugin calls.
 */
package org.bukkit.scheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.Plugin;

/**
 * Runs tasks on a thread of its own after their delay, a tick being 50 ms.
 */
public class BukkitScheduler
{
	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	private final AtomicInteger ids = new AtomicInteger();

	public int scheduleAsyncDelayedTask(Plugin plugin, Runnable task, long delay)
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
	 * Stand-in only: lets the pending tasks run, then takes no more.
	 */
	public void shutdown() throws InterruptedException
	{
		executor.shutdown();
		executor.awaitTermination(1, TimeUnit.MINUTES);
	}
}
