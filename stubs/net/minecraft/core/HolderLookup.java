// Stand-in written for this project for Minecraft's HolderLookup.
package net.minecraft.core;

public interface HolderLookup {

    interface Provider {
    }
}
