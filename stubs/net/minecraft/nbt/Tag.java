// Stand-in written for this project for Minecraft's Tag.
// Tags are written to disk with Java serialization.
package net.minecraft.nbt;

import java.io.Serializable;

public interface Tag extends Serializable {
}
