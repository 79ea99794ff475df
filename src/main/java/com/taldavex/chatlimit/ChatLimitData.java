/*
 * Persists the chat limiter's settings and its three UUID sets as world saved data under the name
 * "chatlimit". get returns the instance held by the level's data storage: it reads the instance
 * from NBT through load, or creates a fresh one whose field initializers act as the defaults when
 * nothing is stored yet. save writes each set as a list of compound tags holding an "id" string,
 * and load reads the same keys back. ChatLimit fills the public fields and then calls setDirty.
 */
package com.taldavex.chatlimit;

import com.google.common.collect.Sets;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class ChatLimitData extends SavedData {

    public boolean chatLimitEnabled = false;
    public boolean whitelistEnabled = true;
    public int maxSpeakPlayers = 3;

    public final Set<UUID> spokenPlayers = Sets.newHashSet();
    public final Set<UUID> allowedPlayers = Sets.newHashSet();
    public final Set<UUID> bypassPlayers = Sets.newHashSet();

    public static ChatLimitData get(ServerLevel level) {
        // The HolderLookup provider is passed to the loader but never used, because only plain
        // tags are read.
        Factory<ChatLimitData> factory = new Factory<>(ChatLimitData::new, (nbt, provider) -> load(nbt));
        return level.getDataStorage().computeIfAbsent(factory, "chatlimit");
    }

    private static ChatLimitData load(CompoundTag nbt) {
        ChatLimitData d = new ChatLimitData();
        // These keys must match the ones written by save.
        d.chatLimitEnabled = nbt.getBoolean("enabled");
        d.whitelistEnabled = nbt.getBoolean("w_enabled");
        d.maxSpeakPlayers = nbt.getInt("max");

        // Lists hold compound tags (type 10), each with an "id" string
        if (nbt.contains("spoken")) {
            ListTag list = nbt.getList("spoken", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag ct = list.getCompound(i);
                // Entries without an "id" are skipped. UUID.fromString throws
                // IllegalArgumentException on a malformed string, which propagates out of load.
                if (ct.contains("id"))
                    d.spokenPlayers.add(UUID.fromString(ct.getString("id")));
            }
        }
        if (nbt.contains("allowed")) {
            ListTag list = nbt.getList("allowed", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag ct = list.getCompound(i);
                if (ct.contains("id"))
                    d.allowedPlayers.add(UUID.fromString(ct.getString("id")));
            }
        }
        if (nbt.contains("bypass")) {
            ListTag list = nbt.getList("bypass", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag ct = list.getCompound(i);
                if (ct.contains("id"))
                    d.bypassPlayers.add(UUID.fromString(ct.getString("id")));
            }
        }
        return d;
    }

    @Override
    public CompoundTag save(CompoundTag nbt, HolderLookup.Provider provider) {
        nbt.putBoolean("enabled", this.chatLimitEnabled);
        nbt.putBoolean("w_enabled", this.whitelistEnabled);
        nbt.putInt("max", this.maxSpeakPlayers);

        ListTag spokenList = new ListTag();
        // HashSet iteration order is unspecified, so the order of the list in the file carries no
        // meaning.
        for (UUID u : this.spokenPlayers) {
            CompoundTag ct = new CompoundTag();
            ct.putString("id", u.toString());
            spokenList.add(ct);
        }
        // Lists are written even when they are empty, so after the first save the contains checks
        // in load always find them.
        nbt.put("spoken", spokenList);

        ListTag allowList = new ListTag();
        for (UUID u : this.allowedPlayers) {
            CompoundTag ct = new CompoundTag();
            ct.putString("id", u.toString());
            allowList.add(ct);
        }
        nbt.put("allowed", allowList);

        ListTag bypassList = new ListTag();
        for (UUID u : this.bypassPlayers) {
            CompoundTag ct = new CompoundTag();
            ct.putString("id", u.toString());
            bypassList.add(ct);
        }
        nbt.put("bypass", bypassList);

        return nbt;
    }
}
