// Stand-in for a Minecraft server: loads one plug-in from its jar and lets players type its commands.
package stubserver;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StubServer implements Server {
	public final JavaPlugin plugin;
	final Map<String, Object> commands;
	final Set<String> defaultPermissions = new HashSet<String>();
	final Map<String, StubPlayer> players = new HashMap<String, StubPlayer>();
	final Map<String, World> worlds = new HashMap<String, World>();
	public final List<ItemStack> dropped = new ArrayList<ItemStack>();

	/** Reads plugin.yml from a jar or classes folder, creates its main class and enables it. */
	@SuppressWarnings("unchecked")
	public StubServer(Path pluginPath) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[]{pluginPath.toUri().toURL()}, getClass().getClassLoader());
		Map<String, Object> description;
		try(InputStream in = loader.findResource("plugin.yml").openStream()){
			description = new Yaml().load(in);
		}
		commands = (Map<String, Object>) description.get("commands");
		Map<String, Map<String, Object>> permissions = (Map<String, Map<String, Object>>) description.get("permissions");
		for(Map.Entry<String, Map<String, Object>> permission : permissions.entrySet()){
			// Only default: true reaches every player; Bukkit also honours the op and not op
			// defaults, which this ignores.
			if(Boolean.TRUE.equals(permission.getValue().get("default"))) defaultPermissions.add(permission.getKey());
		}
		Bukkit.setServer(this);
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		// Only onEnable is called; Bukkit calls onLoad before it.
		plugin.onEnable();
	}

	public StubPlayer getPlayerExact(String name){
		return players.get(name.toLowerCase());
	}

	public String inventory(String name){
		StringJoiner stacks = new StringJoiner(", ");
		for(ItemStack stack : getPlayerExact(name).getInventory().getContents()){
			if(stack != null) stacks.add(stack.getAmount() + " " + stack.getType());
		}
		return stacks.toString();
	}

	/** Runs one console line: join, give, inv, or a player typing a command. */
	public void run(String line){
		String[] words = line.trim().split(" +");
		if(words[0].equals("join")){
			World world = worlds.computeIfAbsent(words.length > 2 ? words[2] : "world", name -> (location, item) -> {
				System.out.println(item.getAmount() + " " + item.getType() + " dropped in " + name);
				dropped.add(item);
				return new Item(){};
			});
			players.computeIfAbsent(words[1].toLowerCase(), name -> new StubPlayer(words[1], defaultPermissions)).world = world;
		}else if(words[0].equals("give")){
			getPlayerExact(words[1]).getInventory().addItem(new ItemStack(Material.matchMaterial(words[2]), Integer.parseInt(words[3])));
		}else if(words[0].equals("inv")){
			System.out.println(words[1] + " holds: " + inventory(words[1]));
		}else{
			StubPlayer player = getPlayerExact(words[0]);
			String label = words[1].substring(1);
			if(commands.containsKey(label)){
				// Unlike Bukkit, the command's plugin.yml permission is not tested, aliases are
				// not matched, and a false return shows no usage text.
				plugin.onCommand(player, new Command(label), label, Arrays.copyOfRange(words, 2, words.length));
			}else{
				player.sendMessage("Unknown command. Type \"/help\" for help.");
			}
		}
	}

	/** Usage: StubServer <plug-in jar or classes folder>, then console lines on standard input. */
	public static void main(String[] args) throws Exception {
		StubServer server = new StubServer(Paths.get(args[0]));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for(String line; (line = in.readLine()) != null;){
			try{
				if(!line.isBlank()) server.run(line);
			}catch(RuntimeException e){
				System.out.println("Cannot run \"" + line + "\": " + e);
			}
		}
		server.plugin.onDisable();
	}
}
