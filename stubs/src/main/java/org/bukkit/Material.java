// Stand-in for the Minecraft server's Bukkit API (stubs/): only what the plugin calls.
package org.bukkit;

public enum Material {
    AIR(0), BOOK_AND_QUILL(386), WRITTEN_BOOK(387);

    private final int id;

    Material(int id) {
	this.id = id;
    }

    public static Material getMaterial(int id) {
	for (Material material : values()) {
	    if (material.id == id) {
		return material;
	    }
	}
	return null;
    }
}
