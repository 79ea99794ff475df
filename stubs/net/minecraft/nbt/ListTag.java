// Stand-in written for this project for Minecraft's ListTag.
package net.minecraft.nbt;

import java.util.ArrayList;

public class ListTag implements Tag {

    private final ArrayList<Tag> elements = new ArrayList<>();

    public boolean add(Tag element) {
        return elements.add(element);
    }

    public int size() {
        return elements.size();
    }

    /**
     * An index out of range throws here, whereas Minecraft's ListTag returns an empty compound for
     * it.
     */
    public CompoundTag getCompound(int index) {
        return elements.get(index) instanceof CompoundTag value ? value : new CompoundTag();
    }
}
