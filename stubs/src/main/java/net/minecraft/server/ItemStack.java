// Stand-in for the Minecraft server (stubs/): the item data that the plugin reads and writes.
package net.minecraft.server;

public class ItemStack {
    public NBTTagCompound tag;

    public boolean hasTag() {
	return tag != null;
    }
}
