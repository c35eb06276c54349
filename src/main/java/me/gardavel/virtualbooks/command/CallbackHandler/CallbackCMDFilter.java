package me.gardavel.virtualbooks.command.CallbackHandler;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.filter.AbstractFilter;

/**
 * Keeps the callback commands that book clicks type out of the server log; other lines pass.
 */
public class CallbackCMDFilter extends AbstractFilter
{
	@Override
	public Result filter(LogEvent event)
	{
		if (event.getMessage().getFormattedMessage().contains(ClickEventCallback.CALLBACK_COMMAND))
		{
			return Result.DENY;
		}
		return Result.NEUTRAL;
	}
}
