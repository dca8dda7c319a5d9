// Stand-in for a Minecraft server's player inventory: 36 slots.
package stubserver;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StubInventory implements PlayerInventory {
	private final ItemStack[] slots = new ItemStack[36];

	public boolean contains(Material material, int amount){
		for(ItemStack stack : slots){
			if(stack != null && stack.getType() == material) amount -= stack.getAmount();
		}
		return amount <= 0;
	}

	public HashMap<Integer, ItemStack> addItem(ItemStack... items){
		HashMap<Integer, ItemStack> left = new HashMap<Integer, ItemStack>();
		for(int i = 0; i < items.length; i++){
			Material type = items[i].getType();
			int amount = items[i].getAmount();
			for(ItemStack stack : slots){
				if(stack != null && stack.getType() == type) amount = fill(stack, amount);
			}
			for(int slot = 0; slot < slots.length && amount > 0; slot++){
				if(slots[slot] == null){
					slots[slot] = new ItemStack(type, 0);
					amount = fill(slots[slot], amount);
				}
			}
			if(amount > 0) left.put(i, new ItemStack(type, amount));
		}
		return left;
	}

	private int fill(ItemStack stack, int amount){
		int moved = Math.min(amount, stack.getType().getMaxStackSize() - stack.getAmount());
		stack.setAmount(stack.getAmount() + moved);
		return amount - moved;
	}

	public ItemStack[] getContents(){
		return slots.clone();
	}

	public void clear(int index){
		slots[index] = null;
	}
}
