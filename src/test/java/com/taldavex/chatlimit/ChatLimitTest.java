/*
 * Tests the chat limiter end to end by typing console lines into a fresh server and comparing
 * everything it prints. Each test gets a new server on its own temporary world folder, with five
 * players online. The run helper feeds the lines one by one and returns only the text they
 * produced. The status helper builds the status block that the commands are expected to print. The
 * restart test stops the server, which saves the world data, and then builds a second server on
 * the same folder.
 */
package com.taldavex.chatlimit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the stand-in server as its console does and checks what it prints.
 */
class ChatLimitTest {

    /**
     * JUnit makes a new empty folder for each test method, so saved limiter data never carries
     * over between tests, but a restart within one test reuses the same folder.
     */
    @TempDir
    Path world;
    /**
     * Collects every line the server prints through its PrintStream, so a test reads the replies
     * and chat as a single string.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private MinecraftServer server;

    @BeforeAll
    static void loadMod() throws ReflectiveOperationException {
        // The handlers sit on the static NeoForge.EVENT_BUS, so the mod is constructed once.
        MinecraftServer.loadMod(ChatLimit.class.getName());
    }

    @BeforeEach
    void start() {
        // Each call builds a new server with a new dispatcher and posts the command and starting
        // events again, so the mod's handlers run against that server.
        server = new MinecraftServer(world, new PrintStream(output, true, StandardCharsets.UTF_8),
                "Alice", "Bob", "Carol", "Dave", "Eve");
    }

    private String run(String... lines) {
        // Clearing the buffer first means the result holds only the output of these lines, not the
        // output of earlier setup calls.
        output.reset();
        for (String line : lines)
            server.handleConsoleInput(line);
        return output.toString(StandardCharsets.UTF_8);
    }

    /**
     * Assembles the six-line status block with the same labels and order the status command
     * prints, each followed by a newline.
     */
    private static String status(boolean enabled, boolean whitelist, int max, int speakers, int allowed, int bypass) {
        return "§6=== Chat Limiter Status ===\nEnabled: " + enabled + "\nWhitelist Enabled: " + whitelist
                + "\nMax speakers: " + max + "\nCurrent speakers: " + speakers + "\nWhitelisted: " + allowed
                + "\nBypass users: " + bypass + "\n";
    }

    @Test
    void togglesFlipTheirFlags() {
        // The first toggle turns the limiter on and the second turns it off, so the limiter starts
        // disabled; the whitelist starts enabled, so its toggle disables it.
        assertEquals("Chat limiter enabled\nChat limiter disabled\nChat limiter Whitelist disabled\n",
                run("chatlimit toggle", "chatlimit toggle", "chatlimit whitelist_toggle"));
    }

    @Test
    void setChangesTheLimitAndClearsSpeakers() {
        run("chatlimit toggle", "chatlimit whitelist_toggle", "Alice: hi");
        // set 0 is rejected by the argument's minimum of 1 before the command runs, so the limit
        // stays 1; Alice's earlier line no longer counts, since speakers show 0.
        assertEquals("Chat limit set to 1\nInteger must not be less than 1, found 0\n" + status(true, false, 1, 0, 0, 0),
                run("chatlimit set 1", "chatlimit set 0", "chatlimit status"));
    }

    @Test
    void allowAndBypassListsChange() {
        // Zed is not online, so the player lookup fails with "No player was found"; Bob is allowed
        // and then removed, leaving 1 whitelisted (Alice) and 1 bypass user (Carol) under the
        // default limit of 3.
        assertTrue(run("chatlimit allow Alice", "chatlimit allow Bob", "chatlimit disallow Bob", "chatlimit bypass Carol",
                "chatlimit allow Zed", "chatlimit status").endsWith("No player was found\n" + status(false, true, 3, 0, 1, 1)));
        assertTrue(run("chatlimit clearallow", "chatlimit unbypass Carol", "chatlimit status")
                .endsWith(status(false, true, 3, 0, 0, 0)));
    }

    @Test
    void listsAndResetShowTheSpeakers() {
        assertEquals("No whitelisted players\nNo speakers yet\n", run("chatlimit listallowed", "chatlimit listspoken"));
        // Reuses the text the allow reply shows for Alice, so the list lines need not spell out
        // how a player is written.
        String alice = run("chatlimit allow Alice").substring("Allowed ".length()).trim();
        run("chatlimit toggle", "Alice: hi");
        assertEquals("§6Whitelisted: " + alice + "\n§6Speakers: " + alice + "\n",
                run("chatlimit listallowed", "chatlimit listspoken"));
        assertEquals("Chat limiter cleared\nNo speakers yet\n", run("chatlimit reset", "chatlimit listspoken"));
    }

    @Test
    void chatRuleLimitsWhoSpeaks() {
        // The limiter starts disabled, so chat passes unchanged.
        assertEquals("<Dave> off\n", run("Dave: off"));
        run("chatlimit toggle", "chatlimit set 2", "chatlimit allow Alice", "chatlimit allow Bob", "chatlimit allow Carol",
                "chatlimit bypass Eve");
        // Dave is not whitelisted and is refused; Alice and Bob fill the 2 slots; Carol is
        // whitelisted but the slots are full; Alice already holds a slot and speaks again; Eve
        // bypasses without being whitelisted.
        assertEquals("[to Dave] You are not permitted to speak.\n<Alice> one\n<Bob> two\n"
                + "[to Carol] Chat is temporarily locked; only 2 players may speak.\n<Alice> again\n<Eve> bypass\n",
                run("Dave: refused", "Alice: one", "Bob: two", "Carol: three", "Alice: again", "Eve: bypass"));
    }

    @Test
    void playersCannotRunTheCommands() {
        // A player's slash command runs at permission level 0, where the chatlimit node is not
        // offered, so dispatch fails at that word and the status afterwards is unchanged.
        assertEquals("Unknown or incomplete command: chatlimit\n" + status(false, true, 3, 0, 0, 0),
                run("Alice: /chatlimit toggle", "chatlimit status"));
    }

    @Test
    void stateSurvivesRestart() {
        // The limiter is enabled with the whitelist off, so Carol's line makes her a speaker, and
        // the status shows 1 speaker.
        run("chatlimit toggle", "chatlimit whitelist_toggle", "chatlimit set 2", "chatlimit allow Alice",
                "chatlimit bypass Bob", "Carol: hi");
        String[] show = { "chatlimit status", "chatlimit listallowed", "chatlimit listspoken" };
        String before = run(show);
        assertTrue(before.startsWith(status(true, false, 2, 1, 1, 1)));
        // stop writes the dirty saved data under the world folder before start() builds a second
        // server on that same folder.
        run("stop");
        start();
        // Identical output from all three commands shows that every flag, the limit, both lists
        // and the speakers were reloaded.
        assertEquals(before, run(show));
    }
}
