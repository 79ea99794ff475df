/*
 * Limits which players may send chat messages, using three UUID sets (admitted speakers,
 * whitelist, bypass) and three settings held in static fields. When the server starts, the state
 * is copied in from the ChatLimitData attached to the overworld. Each command that changes state,
 * and each newly admitted speaker, copies everything back through saveState, which marks that data
 * dirty so the game writes it with the world. The chat handler checks, in this order: limiter on,
 * bypass, whitelist, already a speaker, then the speaker cap. All /chatlimit subcommands require
 * permission level 2.
 */
package com.taldavex.chatlimit;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.logging.LogUtils;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.slf4j.Logger;

@Mod(ChatLimit.MODID)
public class ChatLimit {

    public static final String MODID = "chatlimit";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Players who have been admitted as speakers; its size is what gets compared with
     * maxSpeakPlayers, and the set commands and reset commands empty it. Concurrent key sets let
     * these sets be read and changed from command and chat handlers without a
     * ConcurrentModificationException.
     */
    private static final Set<UUID> spokenPlayers = ConcurrentHashMap.newKeySet();
    private static final Set<UUID> allowedPlayers = ConcurrentHashMap.newKeySet();
    private static final Set<UUID> bypassPlayers = ConcurrentHashMap.newKeySet();

    /**
     * These defaults apply only until onServerStarting overwrites them from the saved data.
     */
    private static boolean chatLimitEnabled = false;
    private static int maxSpeakPlayers = 3;
    private static boolean whitelistEnabled = true;

    /**
     * Stays null until the server starts, and saveState returns early in that case, so no change
     * made before then is persisted.
     */
    private static ChatLimitData data;

    public ChatLimit(IEventBus modEventBus, ModContainer modContainer) {
        // Registers this instance on the game event bus so the @SubscribeEvent methods receive
        // server-start, command-registration and chat events; modEventBus is not used.
        NeoForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        // The data is tied to the overworld, so there is one record per world save rather than one
        // per dimension.
        ServerLevel lvl = event.getServer().overworld();
        data = ChatLimitData.get(lvl);

        chatLimitEnabled = data.chatLimitEnabled;
        whitelistEnabled = data.whitelistEnabled;
        maxSpeakPlayers = data.maxSpeakPlayers;

        // Static sets live as long as the JVM, so they are emptied before the saved entries are
        // copied in; otherwise entries from an earlier world loaded in the same process would
        // remain.
        spokenPlayers.clear();
        spokenPlayers.addAll(data.spokenPlayers);

        allowedPlayers.clear();
        allowedPlayers.addAll(data.allowedPlayers);

        bypassPlayers.clear();
        bypassPlayers.addAll(data.bypassPlayers);
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // Each mutating subcommand changes the static state, calls saveState, reports the result
        // and returns 1 as its success count.
        dispatcher.register(Commands.literal("chatlimit").requires(src -> src.hasPermission(2))
                .then(Commands.literal("toggle").executes(ctx -> {
                    chatLimitEnabled = !chatLimitEnabled;
                    saveState();
                    // Passing true also broadcasts the feedback to other operators, whereas the
                    // status and list replies pass false and reach only the caller.
                    ctx.getSource().sendSuccess(
                            () -> Component.literal("Chat limiter " + (chatLimitEnabled ? "enabled" : "disabled")),
                            true);
                    return 1;
                }))
                .then(Commands.literal("whitelist_toggle").executes(ctx -> {
                    whitelistEnabled = !whitelistEnabled;
                    saveState();
                    ctx.getSource().sendSuccess(
                            () -> Component
                                    .literal("Chat limiter Whitelist " + (whitelistEnabled ? "enabled" : "disabled")),
                            true);
                    return 1;
                }))
                .then(Commands.literal("set")
                        .then(Commands.argument("count", IntegerArgumentType.integer(1)).executes(ctx -> {
                            int count = IntegerArgumentType.getInteger(ctx, "count");
                            maxSpeakPlayers = count;
                            // Emptying the speaker set restarts the count under the new cap. For
                            // example, if three players have spoken and the cap changes to 2,
                            // without this step those three could keep talking while nobody new
                            // could join.
                            spokenPlayers.clear();
                            saveState();
                            ctx.getSource().sendSuccess(() -> Component.literal("Chat limit set to " + count), true);
                            return 1;
                        })))
                .then(Commands.literal("allow")
                        .then(Commands.argument("player", EntityArgument.player()).executes(ctx -> {
                            // The UUID is stored rather than the name, so the entry survives name
                            // changes and stays in effect while the player is offline, even though
                            // EntityArgument.player() only matches online players.
                            UUID id = EntityArgument.getPlayer(ctx, "player").getUUID();
                            allowedPlayers.add(id);
                            saveState();
                            ctx.getSource().sendSuccess(() -> Component.literal("Allowed " + id), true);
                            return 1;
                        })))
                .then(Commands.literal("disallow")
                        .then(Commands.argument("player", EntityArgument.player()).executes(ctx -> {
                            UUID id = EntityArgument.getPlayer(ctx, "player").getUUID();
                            allowedPlayers.remove(id);
                            saveState();
                            ctx.getSource().sendSuccess(() -> Component.literal("Disallowed " + id), true);
                            return 1;
                        })))
                .then(Commands.literal("clearallow").executes(ctx -> {
                    allowedPlayers.clear();
                    saveState();
                    ctx.getSource().sendSuccess(() -> Component.literal("Allowed list cleared"), true);
                    return 1;
                }))
                .then(Commands.literal("reset").executes(ctx -> {
                    spokenPlayers.clear();
                    saveState();
                    ctx.getSource().sendSuccess(() -> Component.literal("Chat limiter cleared"), true);
                    return 1;
                }))
                .then(Commands.literal("bypass")
                        .then(Commands.argument("player", EntityArgument.player()).executes(ctx -> {
                            UUID id = EntityArgument.getPlayer(ctx, "player").getUUID();
                            bypassPlayers.add(id);
                            saveState();
                            ctx.getSource().sendSuccess(() -> Component.literal("Bypass enabled for " + id), true);
                            return 1;
                        })))
                .then(Commands.literal("unbypass")
                        .then(Commands.argument("player", EntityArgument.player()).executes(ctx -> {
                            UUID id = EntityArgument.getPlayer(ctx, "player").getUUID();
                            bypassPlayers.remove(id);
                            saveState();
                            ctx.getSource().sendSuccess(() -> Component.literal("Bypass disabled for " + id), true);
                            return 1;
                        })))
                .then(Commands.literal("status").executes(ctx -> {
                    // The section-sign prefix is a Minecraft formatting code that colours this
                    // header line.
                    ctx.getSource().sendSuccess(() -> Component.literal("§6=== Chat Limiter Status ==="), false);
                    ctx.getSource().sendSuccess(() -> Component.literal("Enabled: " + chatLimitEnabled), false);
                    ctx.getSource().sendSuccess(() -> Component.literal("Whitelist Enabled: " + whitelistEnabled),
                            false);
                    ctx.getSource().sendSuccess(() -> Component.literal("Max speakers: " + maxSpeakPlayers), false);
                    ctx.getSource().sendSuccess(() -> Component.literal("Current speakers: " + spokenPlayers.size()),
                            false);
                    ctx.getSource().sendSuccess(() -> Component.literal("Whitelisted: " + allowedPlayers.size()), false);
                    ctx.getSource().sendSuccess(() -> Component.literal("Bypass users: " + bypassPlayers.size()), false);
                    return 1;
                }))
                .then(Commands.literal("listallowed").executes(ctx -> {
                    // Only raw UUID strings are listed, because the set holds no names.
                    if (allowedPlayers.isEmpty())
                        ctx.getSource().sendSuccess(() -> Component.literal("No whitelisted players"), false);
                    else
                        ctx.getSource().sendSuccess(() -> Component
                                .literal("§6Whitelisted: " + String.join(", ",
                                        allowedPlayers.stream().map(UUID::toString).toArray(String[]::new))),
                                false);
                    return 1;
                }))
                .then(Commands.literal("listspoken").executes(ctx -> {
                    if (spokenPlayers.isEmpty())
                        ctx.getSource().sendSuccess(() -> Component.literal("No speakers yet"), false);
                    else
                        ctx.getSource()
                                .sendSuccess(
                                        () -> Component.literal("§6Speakers: " + String.join(", ",
                                                spokenPlayers.stream().map(UUID::toString).toArray(String[]::new))),
                                        false);
                    return 1;
                })));
    }

    @SubscribeEvent
    public void onServerChat(ServerChatEvent event) {
        // When the limiter is off, every message passes and nothing is recorded, so the speaker
        // set does not grow.
        if (!chatLimitEnabled)
            return;

        UUID uuid = event.getPlayer().getUUID();

        // Players with a bypass skip both the whitelist and the cap, and they are never added to
        // spokenPlayers, so they never use up a speaker slot.
        if (bypassPlayers.contains(uuid))
            return;

        // The whitelist check comes before the cap check, so a player who is not whitelisted is
        // refused without taking a slot.
        if (whitelistEnabled && !allowedPlayers.contains(uuid)) {
            event.setCanceled(true);
            event.getPlayer().sendSystemMessage(Component.literal("You are not permitted to speak."));
            return;
        }

        // Worked case with max 3: A, B and C each send a message and are admitted. D's message is
        // then cancelled, while A, B and C can still talk. After a reset, D becomes the next
        // admitted speaker.
        int max = maxSpeakPlayers;

        // A player who has already been admitted is never counted again, so repeat messages always
        // pass.
        if (spokenPlayers.contains(uuid))
            return;

        if (spokenPlayers.size() >= max) {
            event.setCanceled(true);
            event.getPlayer()
                    .sendSystemMessage(Component.literal("Chat is temporarily locked; only " + max + " players may speak."));
        } else {
            // State is saved only when a new speaker is admitted, not on every message.
            spokenPlayers.add(uuid);
            saveState();
        }
    }

    private static void saveState() {
        if (data == null) return;
        data.chatLimitEnabled = chatLimitEnabled;
        data.whitelistEnabled = whitelistEnabled;
        data.maxSpeakPlayers = maxSpeakPlayers;

        // The contents are copied into the saved object's own sets rather than shared, so the data
        // holds a snapshot of the static state at the moment it was saved.
        data.spokenPlayers.clear();
        data.spokenPlayers.addAll(spokenPlayers);

        data.allowedPlayers.clear();
        data.allowedPlayers.addAll(allowedPlayers);

        data.bypassPlayers.clear();
        data.bypassPlayers.addAll(bypassPlayers);

        // Without setDirty, the level's data storage would not write these changes when the world
        // is saved.
        data.setDirty();
    }
}
