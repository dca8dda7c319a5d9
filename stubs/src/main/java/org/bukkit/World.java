// Stand-in for the Bukkit API: only what the plug-in calls.
package org.bukkit;

import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public interface World {
	Item dropItem(Location location, ItemStack item);
}
