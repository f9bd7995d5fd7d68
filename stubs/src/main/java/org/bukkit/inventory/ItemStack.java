// Stand-in for the Minecraft server's Bukkit API (stubs/): only what the plugin calls.
package org.bukkit.inventory;

import org.bukkit.Material;

public class ItemStack {
    private final int typeId;

    public ItemStack(int typeId) {
	this.typeId = typeId;
    }

    public int getTypeId() {
	return typeId;
    }

    public Material getType() {
	return Material.getMaterial(typeId);
    }

    public int getAmount() {
	// Always 1 in this stub, unlike Bukkit, which gives the stack's real amount.
	return 1;
    }
}
