// Stand-in for the Minecraft server's Bukkit API (stubs/): a player's 36 slots, one of them the hand.
package org.bukkit.inventory;

public class PlayerInventory {
    private final ItemStack[] slots = new ItemStack[36];
    private int held;

    public int firstEmpty() {
	for (int slot = 0; slot < slots.length; slot++) {
	    if (slots[slot] == null) {
		return slot;
	    }
	}
	return -1;
    }

    public void addItem(ItemStack item) {
	// A full inventory throws here, as firstEmpty gives -1, unlike Bukkit, which returns what did
	// not fit.
	slots[firstEmpty()] = item;
    }

    public ItemStack getItem(int slot) {
	return slots[slot];
    }

    public ItemStack getItemInHand() {
	return slots[held] == null ? new ItemStack(0) : slots[held];
    }

    public void setItemInHand(ItemStack item) {
	slots[held] = item;
    }

    public void setHeldItemSlot(int slot) {
	held = slot;
    }
}
