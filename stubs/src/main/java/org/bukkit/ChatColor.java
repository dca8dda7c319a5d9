// Stand-in for the Bukkit API: only what the plug-in calls.
package org.bukkit;

/**
 * Only five of Bukkit's colours exist here.
 */
public enum ChatColor {
	AQUA('b'), GOLD('6'), DARK_AQUA('3'), DARK_RED('4'), WHITE('f');

	private final char code;

	ChatColor(char code){
		this.code = code;
	}

	public String toString(){
		return "\u00a7" + code;
	}
}
