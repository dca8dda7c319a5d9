// Stand-in for a Minecraft server's online player.
package stubserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class StubPlayer implements Player {
	private final String name;
	World world;
	public final Set<String> permissions;
	public final List<String> messages = new ArrayList<String>();
	private final StubInventory inventory = new StubInventory();

	StubPlayer(String name, Set<String> permissions){
		this.name = name;
		this.permissions = new HashSet<String>(permissions);
	}

	public void sendMessage(String message){
		messages.add(message);
		System.out.println("[" + name + "] " + message.replaceAll("\u00a7.", ""));
	}

	public String getName(){
		return name;
	}

	/**
	 * Only names in the set count; Bukkit also grants permissions by operator status.
	 */
	public boolean hasPermission(String permission){
		return permissions.contains(permission);
	}

	public World getWorld(){
		return world;
	}

	public Location getLocation(){
		return new Location();
	}

	public StubInventory getInventory(){
		return inventory;
	}
}
