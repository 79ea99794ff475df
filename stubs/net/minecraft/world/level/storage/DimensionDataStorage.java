// Stand-in written for this project for Minecraft's DimensionDataStorage.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Keeps each SavedData in the file data/NAME.dat of the world folder.
 */
public class DimensionDataStorage {

    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path folder;

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, key -> {
            Path file = folder.resolve(key + ".dat");
            if (!Files.exists(file))
                return factory.constructor().get();
            // Reads a Java-serialized tag and passes null registries, unlike Minecraft, which
            // reads compressed NBT files.
            try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(file))) {
                return factory.deserializer().apply((CompoundTag) in.readObject(), null);
            } catch (IOException | ClassNotFoundException e) {
                throw new IllegalStateException("Could not read " + file, e);
            }
        });
    }

    /**
     * Writes every dirty data to its file.
     */
    public void save() {
        try {
            for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
                if (!entry.getValue().isDirty())
                    continue;
                Files.createDirectories(folder);
                try (ObjectOutputStream out = new ObjectOutputStream(
                        Files.newOutputStream(folder.resolve(entry.getKey() + ".dat")))) {
                    // Writes the bare tag with Java serialization; Minecraft writes compressed NBT
                    // wrapped with a data version.
                    out.writeObject(entry.getValue().save(new CompoundTag(), null));
                }
                entry.getValue().setDirty(false);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
