// Stand-in for the Minecraft server's Bukkit API (stubs/): an item stack with its server-side handle.
package org.bukkit.craftbukkit.inventory;

import org.bukkit.inventory.ItemStack;

public class CraftItemStack extends ItemStack {
    private final net.minecraft.server.ItemStack handle = new net.minecraft.server.ItemStack();

    public CraftItemStack(int typeId) {
	super(typeId);
    }

    public net.minecraft.server.ItemStack getHandle() {
	return handle;
    }
}
