// Stand-in written for this project for Minecraft's CompoundTag.
package net.minecraft.nbt;

import java.util.HashMap;

public class CompoundTag implements Tag {

    private final HashMap<String, Object> values = new HashMap<>();

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void put(String key, Tag value) {
        values.put(key, value);
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    /**
     * A missing key reads as false, 0, "" or an empty list.
     */
    public boolean getBoolean(String key) {
        return values.get(key) instanceof Boolean value && value;
    }

    public int getInt(String key) {
        return values.get(key) instanceof Integer value ? value : 0;
    }

    public String getString(String key) {
        return values.get(key) instanceof String value ? value : "";
    }

    /**
     * The type is ignored here; Minecraft returns an empty list when the stored list holds another
     * element type.
     */
    public ListTag getList(String key, int type) {
        return values.get(key) instanceof ListTag value ? value : new ListTag();
    }
}
