// Stand-in written for this project for NeoForge's ServerChatEvent.
package net.neoforged.neoforge.event;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Carries only the player; NeoForge's also has the raw text and message.
 */
public class ServerChatEvent extends Event implements ICancellableEvent {

    private final ServerPlayer player;

    public ServerChatEvent(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }
}
