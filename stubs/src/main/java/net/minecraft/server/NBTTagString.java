// Stand-in for the Minecraft server (stubs/): a text tag.
package net.minecraft.server;

public class NBTTagString extends NBTBase {
    private final String data;

    public NBTTagString(String name, String data) {
	this.data = data;
    }

    public String toString() {
	return data;
    }
}
