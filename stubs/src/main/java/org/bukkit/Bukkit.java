// Stand-in for the Bukkit API: only what the plug-in calls.
package org.bukkit;

import org.bukkit.entity.Player;

public final class Bukkit {
	private static Server server;

	public static void setServer(Server server){
		Bukkit.server = server;
	}

	public static Player getPlayerExact(String name){
		return server.getPlayerExact(name);
	}
}
