/*
 * Stand-in for the Bukkit API (not the real one): only the members the plugin calls.
 */
package org.bukkit;

/**
 * Colour codes as the client reads them: the section sign followed by the code.
 */
public enum ChatColor
{
	GREEN('a'), RED('c'), GOLD('6');

	public static final char COLOR_CHAR = '\u00A7';

	private final char code;

	ChatColor(char code)
	{
		this.code = code;
	}

	@Override
	public String toString()
	{
		return new String(new char[] { COLOR_CHAR, code });
	}

	/**
	 * Each altColorChar that precedes a colour or format code becomes the section sign, and the
	 * code is lower-cased: "&cHi" gives "\u00A7cHi"; "&z" stays as it is.
	 */
	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate)
	{
		char[] chars = textToTranslate.toCharArray();
		for (int i = 0; i < chars.length - 1; i++)
		{
			if (chars[i] == altColorChar && "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx".indexOf(chars[i + 1]) > -1)
			{
				chars[i] = COLOR_CHAR;
				chars[i + 1] = Character.toLowerCase(chars[i + 1]);
			}
		}
		return new String(chars);
	}
}
