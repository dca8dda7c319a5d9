// Stand-in for the Bukkit API: only what the plug-in calls.
package org.bukkit.plugin.java;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/**
 * Any class loader may create this; Bukkit's JavaPlugin needs its plugin class loader.
 */
public class JavaPlugin {
	public void onEnable(){}

	public void onDisable(){}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args){
		return false;
	}
}
