// Stand-in for the Minecraft server (stubs/): any tag of an item's data.
package net.minecraft.server;

public abstract class NBTBase {
}
