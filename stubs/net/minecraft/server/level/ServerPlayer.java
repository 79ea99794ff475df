// Stand-in written for this project for Minecraft's ServerPlayer.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class ServerPlayer {

    private final MinecraftServer server;
    private final String name;

    public ServerPlayer(MinecraftServer server, String name) {
        this.server = server;
        this.name = name;
    }

    /**
     * The offline-mode UUID of the name, so a player keeps it across restarts.
     */
    public UUID getUUID() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public void sendSystemMessage(Component message) {
        server.print("[to " + name + "] " + message.getString());
    }
}
