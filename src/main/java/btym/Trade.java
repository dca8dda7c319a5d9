/*
 * Runs a two-step item swap between players in the same world through chat commands. /trade names
 * a partner, an item and an amount, and records the proposal. The partner answers with /offer,
 * which hands the turn back to the proposer, who settles with /tyes or drops it with /tno. The
 * five maps carry the state across these calls: requests points from whoever must answer next to
 * the player waiting, and the two item and amount pairs hold the proposer's side and the offerer's
 * side. Settling removes both sides with removeInventoryItems, then gives each player the other's
 * items.
 */
package btym;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class Trade extends JavaPlugin {
	
	Logger log = Logger.getLogger("qTrade");
	
	/**
	 * Returns true only when Integer.parseInt accepts the text, so a value outside the int range
	 * such as 3000000000 counts as not a number and reaches an Invalid input reply.
	 */
	public boolean isInteger(String string){
		try{Integer.parseInt( string );
		return true;} catch( Exception e){
			return false;
		}
	}

	public void onEnable(){
		log.info("qTrade loaded - plugin by Fennick");
	}
	// Keyed by the player who has to answer next, valued by the player waiting on them
	final Map<Player, Player> requests = new HashMap<Player, Player>();
	/**
	 * The proposer's side, keyed by the player who ran /trade; it is read back when that same
	 * player runs /tyes.
	 */
	final Map<Player, Integer> tradeamount = new HashMap<Player, Integer>();
	final Map<Player, Material> tradeitem = new HashMap<Player, Material>();
	/**
	 * The answering side, keyed by the player who ran /offer; /tyes finds it through requests.get
	 * of the proposer.
	 */
	final Map<Player, Integer> tradeamount2 = new HashMap<Player, Integer>();
	final Map<Player, Material> tradeitem2 = new HashMap<Player, Material>();
	
	public void onDisable(){}
	
	/**
	 * Every path returns true, so Bukkit never prints the command's usage text; failures reach the
	 * sender as chat messages instead.
	 */
	public boolean onCommand(CommandSender sender, Command command, String commandLabel, String[] args){
		Player player = (Player) sender;
		if(command.getName().equalsIgnoreCase("trade")){
			if(player.hasPermission("qtrade.trade")){
				// Needs exactly three arguments, namely partner name, material name and amount; an
				// amount of zero passes this range check.
				if(args.length == 3 && isInteger(args[2]) && Integer.parseInt(args[2]) >= 0){
					// An unknown material passes here and is then refused by the item1 null check
					// below with the not-enough reply. For a material that stacks to 64, an amount
					// of 64 passes because 64 < 65, while 70 goes to the one-stack reply.
					if(Material.matchMaterial(args[1]) == null || Integer.parseInt(args[2]) < (Material.matchMaterial(args[1]).getMaxStackSize() + 1)){
						Material item1 = Material.matchMaterial(args[1]);
						Player target = Bukkit.getPlayerExact(args[0]);
						int amount = Integer.parseInt(args[2]);
						// Compared by reference: the partner must be online under that exact name,
						// must be someone else, and must share the sender's world.
						if(target != null && target != player && target.getWorld() == player.getWorld()){
							if(item1 != null && player.getInventory().contains(item1, amount)){
								player.sendMessage(ChatColor.AQUA + "Trade request sent!");
								target.sendMessage(ChatColor.AQUA + sender.getName() + ChatColor.GOLD + " wishes to trade " + ChatColor.AQUA + args[2] + ChatColor.GOLD + " of item \"" + ChatColor.AQUA + item1.toString() + ChatColor.GOLD + "\"." + ChatColor.DARK_AQUA + " /offer [item ID] [amount]" + ChatColor.DARK_RED + " or type /tno to cancel the trade.");
								// Only recorded here, with no inventory change; items move only on
								// /tyes, which checks the inventories again.
								tradeamount.put(player, amount);
								tradeitem.put(player, item1);
								// The partner becomes the key, so only they can /offer or /tno
								// next.
								requests.put(target, player);
								return true;
							}else{
								sender.sendMessage(ChatColor.DARK_RED + "You do not have enough of that item.");
								return true;
							}
						}else{
							sender.sendMessage(ChatColor.DARK_RED + "You cannot trade with that player at the moment.");
							return true;
						}
					}else if(Integer.parseInt(args[2]) > (Material.matchMaterial(args[1]).getMaxStackSize() + 1)){
						sender.sendMessage(ChatColor.DARK_RED + "You may only trade one stack at a time.");
						return true;
					}
				}else{
					sender.sendMessage(ChatColor.DARK_RED + "Invalid input.");
					return true;
				}
			}else{
				sender.sendMessage(ChatColor.DARK_RED + "You do not have permission to use this command.");
				return true;
			}
		}else if(command.getName().equalsIgnoreCase("offer")){
			if(player.hasPermission("qtrade.trade")){
				// Only a player whom some proposer targeted can offer; the same checks as /trade
				// follow, with the arguments shifted by one.
				if(requests.containsKey(player)){
					if(args.length == 2 && isInteger(args[1]) && Integer.parseInt(args[1]) >= 0){
						if(Material.matchMaterial(args[0]) == null || Integer.parseInt(args[1]) < (Material.matchMaterial(args[0]).getMaxStackSize() + 1)){
							Material offer = Material.matchMaterial(args[0]);
							if(offer != null && player.getInventory().contains(offer, Integer.parseInt(args[1]))){
								requests.get(player).sendMessage(ChatColor.AQUA + sender.getName() + ChatColor.GOLD + " has offered " + ChatColor.AQUA + args[1] + ChatColor.GOLD + " of item \"" + ChatColor.AQUA + offer.toString() + ChatColor.GOLD + "\"." + ChatColor.DARK_AQUA + " Accept? /tyes or /tno");
								tradeamount2.put(player, Integer.parseInt(args[1]));
								tradeitem2.put(player, offer);
								// Hands the turn back: the proposer becomes the key pointing at
								// this player, and this player's own entry is dropped, so a second
								// /offer from them finds nothing pending.
								requests.put(requests.get(player), player);
								requests.remove(player);
								sender.sendMessage(ChatColor.AQUA + "Offer sent!");
								return true;
							}else{
								sender.sendMessage(ChatColor.DARK_RED + "You don't have enough of this item.");
								return true;
							}
						}else if(Integer.parseInt(args[1]) > (Material.matchMaterial(args[0]).getMaxStackSize() + 1)){
							sender.sendMessage(ChatColor.DARK_RED + "You may only trade one stack at a time.");
							return true;
						}
					}else{
						sender.sendMessage(ChatColor.DARK_RED + "Invalid input.");
						return true;
					}
				}else{
					sender.sendMessage(ChatColor.DARK_RED + "You have no pending trade requests.");
					return true;
				}		
			}else{
				sender.sendMessage(ChatColor.DARK_RED + "You do not have permission to use this command.");
				return true;
			}
		}else if(command.getName().equalsIgnoreCase("tyes")){
			if(player.hasPermission("qtrade.trade")){
				// Needs an offer, not just a request. After /trade alone the partner is keyed to
				// the proposer, but the proposer has no tradeamount2 entry, so the partner typing
				// /tyes gets the no-pending-offers reply.
				if(requests.containsKey(player) && tradeamount2.containsKey(requests.get(player))){
					Player target = requests.get(player);
					if(target.getWorld() == player.getWorld()){
						// Both sides are checked again because inventories can change between
						// commands; if either falls short, nothing moves and the whole trade is
						// dropped.
						if(player.getInventory().contains(tradeitem.get(player), tradeamount.get(player)) && target.getInventory().contains(tradeitem2.get(target), tradeamount2.get(target))){
							// Both removals run before either addition, so the slots each player
							// frees are open to the incoming items.
							removeInventoryItems(player.getInventory(), tradeitem.get(player), tradeamount.get(player));
							removeInventoryItems(target.getInventory(), tradeitem2.get(target), tradeamount2.get(target));
							// addItem returns what did not fit, and each leftover stack is dropped
							// at the receiver's feet.
							for(ItemStack left : player.getInventory().addItem(new ItemStack(tradeitem2.get(target), tradeamount2.get(target))).values()){
								player.getWorld().dropItem(player.getLocation(), left);
							}
							for(ItemStack left : target.getInventory().addItem(new ItemStack(tradeitem.get(player), tradeamount.get(player))).values()){
								target.getWorld().dropItem(target.getLocation(), left);
							}
							// Clears the state on both sides so either player can start a new
							// trade.
							requests.remove(player);
							tradeitem.remove(player);
							tradeamount.remove(player);
							tradeitem2.remove(target);
							tradeamount2.remove(target);
							sender.sendMessage(ChatColor.AQUA + "Trade successfully completed!");
							target.sendMessage(ChatColor.AQUA + "Trade successfully completed!");
							return true;
						}else{
							sender.sendMessage(ChatColor.DARK_RED + "Items missing, trade cancelled.");
							target.sendMessage(ChatColor.DARK_RED + "Items missing, trade cancelled.");
							requests.remove(player);
							tradeitem.remove(player);
							tradeamount.remove(player);
							tradeitem2.remove(target);
							tradeamount2.remove(target);
							return true;
						}
					}else{
						sender.sendMessage(ChatColor.DARK_RED + "You must be in the same world. Trade cancelled.");
						target.sendMessage(ChatColor.DARK_RED + "You must be in the same world. Trade cancelled.");
						requests.remove(player);
						tradeitem.remove(player);
						tradeamount.remove(player);
						tradeitem2.remove(target);
						tradeamount2.remove(target);
						return true;
					}
					
				}else{
					sender.sendMessage(ChatColor.DARK_RED + "You have no pending offers.");
					return true;
				}
			}else{
				sender.sendMessage(ChatColor.DARK_RED + "You do not have permission to use this command.");
				return true;
			}
		}else if(command.getName().equalsIgnoreCase("tno")){
			if(player.hasPermission("qtrade.trade")){
				// Whoever is currently keyed in requests can cancel: the partner before offering,
				// or the proposer after an offer. The waiting player is then told.
				if(requests.containsKey(player)){
					Player target = requests.get(player);
					requests.remove(player);
					tradeitem.remove(player);
					tradeamount.remove(player);
					tradeitem2.remove(target);
					tradeamount2.remove(target);
					target.sendMessage(ChatColor.DARK_RED + "The trade has been cancelled.");
					sender.sendMessage(ChatColor.AQUA + "Trade successfully cancelled!");
					return true;
				}else{
					sender.sendMessage(ChatColor.DARK_RED + "You have no pending offers.");
					return true;
				}
			}else{
				sender.sendMessage(ChatColor.DARK_RED + "You do not have permission to use this command.");
				return true;
			}
		}else if(command.getName().equalsIgnoreCase("qtrade")){
				sender.sendMessage(ChatColor.AQUA + "qTrade " + ChatColor.WHITE + " is created and developed by " + ChatColor.AQUA + "Fennick (QRST/rowanfield)");
			return true;
		}
		// Reached when a trade or offer amount matched neither of the stack-size branches above.
		if(command.getName().equalsIgnoreCase("trade") || command.getName().equalsIgnoreCase("offer") || command.getName().equalsIgnoreCase("tyes") || command.getName().equalsIgnoreCase("tno")){
			sender.sendMessage(ChatColor.DARK_RED + "An error occurred. Please make sure that the items you're trading are all in one stack.");
		}
		return true;
	}
	
	/**
	 * Convenience form that takes the type and the amount from a single stack.
	 */
	public static void removeInventoryItems(Inventory inv, ItemStack item)
	{
	    removeInventoryItems(inv, item.getType(), item.getAmount());
	}
	 
	/**
	 * Takes amount items of the given type from the slots in order, emptying whole stacks and
	 * shrinking the last one touched. With 10 to remove and stacks of 4 then 8, the first gives 4
	 * - 10 = -6, so it is cleared and 6 are still owed. The second gives 8 - 6 = 2 and stops at 2.
	 * If fewer than amount exist, every matching stack is cleared.
	 */
	public static void removeInventoryItems(Inventory inv, Material type, int amount)
	{
	    ItemStack[] contents = inv.getContents();
	    for (int slot = 0; slot < contents.length; slot++)
	    {
	        ItemStack is = contents[slot];
	        if (is != null && is.getType() == type)
	        {
	            int newamount = is.getAmount() - amount;
	            if (newamount > 0)
	            {
	                is.setAmount(newamount);
	                break;
	            }
	            else
	            {
	                // This slot alone: remove(ItemStack) empties every equal stack.
	                inv.clear(slot);
	                // The negated remainder is what is still owed from later stacks; exactly zero
	                // means this slot finished the job.
	                amount = -newamount;
	                if (amount == 0) break;
	            }
	        }
	    }
	}
}
