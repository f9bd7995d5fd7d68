// Stand-in for the Minecraft server (stubs/): a list of tags.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

public class NBTTagList extends NBTBase {
    private final List<NBTBase> list = new ArrayList<NBTBase>();

    public int size() {
	return list.size();
    }

    public NBTBase get(int index) {
	return list.get(index);
    }

    public void add(NBTBase tag) {
	list.add(tag);
    }
}
