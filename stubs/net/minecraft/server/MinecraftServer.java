// Stand-in written for this project for Minecraft's dedicated server. It does the host's part for the mod and no
// more: it constructs the mod class as NeoForge does, keeps the world's saved data in a folder, posts the events
// and runs console lines.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

public class MinecraftServer {

    private static final Pattern PLAYER_LINE = Pattern.compile("(\\w+): (.*)");

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Map<String, ServerPlayer> players = new HashMap<>();
    private final ServerLevel overworld;
    private final PrintStream out;

    /**
     * Starts a server on the world folder with the named players online.
     */
    public MinecraftServer(Path world, PrintStream out, String... playerNames) {
        this.out = out;
        overworld = new ServerLevel(new DimensionDataStorage(world.resolve("data")));
        for (String name : playerNames)
            players.put(name, new ServerPlayer(this, name));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
    }

    public static void main(String[] args) throws Exception {
        loadMod(args[0]);
        MinecraftServer server = new MinecraftServer(Path.of("world"),
                new PrintStream(System.out, true, StandardCharsets.UTF_8), Arrays.copyOfRange(args, 1, args.length));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        while (server.handleConsoleInput(Objects.requireNonNullElse(in.readLine(), "stop")))
            ;
    }

    /**
     * Constructs the mod class as NeoForge does, with a mod bus of its own.
     */
    public static void loadMod(String className) throws ReflectiveOperationException {
        Class.forName(className).getConstructor(IEventBus.class, ModContainer.class)
                .newInstance(BusBuilder.builder().build(), new ModContainer());
    }

    /**
     * Runs one console line and returns false once it has stopped the server. Console commands run at
     * permission level 4, players' commands at level 0.
     */
    public boolean handleConsoleInput(String line) {
        if (line.equals("stop")) {
            overworld.getDataStorage().save();
            return false;
        }
        Matcher playerLine = PLAYER_LINE.matcher(line);
        try {
            if (!playerLine.matches()) {
                dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, new CommandSourceStack(this, 4));
                return true;
            }
            ServerPlayer player = getPlayerByName(playerLine.group(1));
            String text = playerLine.group(2);
            if (text.startsWith("/"))
                dispatcher.execute(text.substring(1), new CommandSourceStack(this, 0));
            else if (!NeoForge.EVENT_BUS.post(new ServerChatEvent(player)).isCanceled())
                print("<" + playerLine.group(1) + "> " + text);
        } catch (CommandSyntaxException e) {
            print(e.getMessage());
        }
        return true;
    }

    public ServerPlayer getPlayerByName(String name) throws CommandSyntaxException {
        ServerPlayer player = players.get(name);
        if (player == null)
            throw new CommandSyntaxException("No player was found");
        return player;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public void print(String text) {
        out.println(text);
    }
}
