// Stand-in for the Minecraft server (stubs/): named tags, such as a book's title, author and pages.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

public class NBTTagCompound extends NBTBase {
    private final Map<String, NBTBase> map = new HashMap<String, NBTBase>();

    public String getString(String key) {
	return map.containsKey(key) ? map.get(key).toString() : "";
    }

    public NBTTagList getList(String key) {
	return map.containsKey(key) ? (NBTTagList) map.get(key) : new NBTTagList();
    }

    public void setString(String key, String value) {
	map.put(key, new NBTTagString(key, value));
    }

    public void set(String key, NBTBase tag) {
	map.put(key, tag);
    }
}
