// Stand-in for the Bukkit API: only what the plug-in calls.
package org.bukkit;

public enum Material {
	/**
	 * Only two of Bukkit's many materials exist, so matchMaterial gives null for every other item.
	 */
	DIAMOND(264, 64), GOLD_INGOT(266, 64);

	private final int id;
	private final int maxStackSize;

	Material(int id, int maxStackSize){
		this.id = id;
		this.maxStackSize = maxStackSize;
	}

	public int getMaxStackSize(){
		return maxStackSize;
	}

	/** A name in any case or a numeric item ID; null for anything else. */
	public static Material matchMaterial(String name){
		for(Material material : values()){
			if(material.name().equalsIgnoreCase(name) || String.valueOf(material.id).equals(name)) return material;
		}
		return null;
	}
}
