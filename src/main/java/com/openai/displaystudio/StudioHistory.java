/*
 * Keeps bounded undo and redo stacks of edits, each stored as a pair of server commands plus
 * optional client-side callbacks. record pushes an edit and empties redo; undo sends the reverse
 * command and moves the entry to redo, and redo does the opposite. All state is static and tied to
 * the client level object seen on first use. When that object changes, ensureLevel wipes both
 * stacks, so edits from one level are not replayed in another.
 */
package com.openai.displaystudio;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

final class StudioHistory {
    /**
     * Cap for each stack separately; past it the oldest entries at the front are dropped.
     */
    static final int MAX_EDITS = 15;
    private static final Deque<Entry> UNDO = new ArrayDeque<>();
    private static final Deque<Entry> REDO = new ArrayDeque<>();
    /**
     * Level the stacks belong to, compared by reference in ensureLevel; null until first use or
     * while no world is loaded.
     */
    private static Object historyLevel;

    private StudioHistory() {}

    static void record(String description, String reverseCommand, String applyCommand) {
        record(description, reverseCommand, applyCommand, null, null);
    }

    static void record(String description, String reverseCommand, String applyCommand, Runnable reverseLocal, Runnable applyLocal) {
        // Edits lacking either command are ignored, since undo or redo would have nothing to send.
        if (reverseCommand == null || reverseCommand.isBlank() || applyCommand == null || applyCommand.isBlank()) {
            return;
        }
        // Runs before the push so a stale level's history is cleared first and this entry starts
        // the new level's history.
        ensureLevel();
        UNDO.addLast(new Entry(description, reverseCommand, applyCommand, reverseLocal, applyLocal));
        // Example: with 15 entries stored, a 16th push removes the oldest, leaving 15.
        while (UNDO.size() > MAX_EDITS) {
            UNDO.removeFirst();
        }
        // A new edit invalidates everything that could have been redone.
        REDO.clear();
    }

    static boolean undo() {
        // Returns false without sending anything if the level has just changed or nothing is
        // recorded; StudioInput hands this back as whether the key was consumed.
        if (!ensureLevel() || UNDO.isEmpty()) {
            return false;
        }
        Entry entry = UNDO.removeLast();
        // The server command is sent first, then the local callback mirrors the change on the
        // client.
        sendRaw(entry.reverseCommand);
        if (entry.reverseLocal != null) {
            entry.reverseLocal.run();
        }
        REDO.addLast(entry);
        while (REDO.size() > MAX_EDITS) {
            REDO.removeFirst();
        }
        return true;
    }

    static boolean redo() {
        if (!ensureLevel() || REDO.isEmpty()) {
            return false;
        }
        Entry entry = REDO.removeLast();
        sendRaw(entry.applyCommand);
        if (entry.applyLocal != null) {
            entry.applyLocal.run();
        }
        UNDO.addLast(entry);
        while (UNDO.size() > MAX_EDITS) {
            UNDO.removeFirst();
        }
        return true;
    }

    static void clear() {
        UNDO.clear();
        REDO.clear();
        Minecraft client = Minecraft.getInstance();
        // Rebinds the history to the current level so the next ensureLevel call does not treat it
        // as a switch.
        historyLevel = client == null ? null : client.level;
    }

    static int undoCount() {
        ensureLevel();
        return UNDO.size();
    }

    static int redoCount() {
        ensureLevel();
        return REDO.size();
    }

    // Drops the history when the client has switched to another level; returns false in that case.
    private static boolean ensureLevel() {
        Minecraft client = Minecraft.getInstance();
        ClientLevel currentLevel = client == null ? null : client.level;
        // First use adopts the current level; while that is still null, each later call adopts
        // again until a world exists.
        if (historyLevel == null) {
            historyLevel = currentLevel;
            return true;
        }
        // Identity check: any new ClientLevel instance, for example after rejoining, counts as a
        // switch.
        if (historyLevel != currentLevel) {
            historyLevel = currentLevel;
            UNDO.clear();
            REDO.clear();
            return false;
        }
        return true;
    }

    private static void sendRaw(String command) {
        DisplayStudioClient.sendServerCommand(command);
    }

    private record Entry(String description, String reverseCommand, String applyCommand, Runnable reverseLocal, Runnable applyLocal) {
    }
}
