/*
 * Drives the mod through Host with scripted input and checks the commands printed for the
 * attribute cycle, duplication and delete. Each test starts in a fresh world from Host.world,
 * spawns one display three blocks ahead at eye height, and switches mode with ToolTest.mode. Undo
 * and redo are checked by comparing the command they print with the state before the edit. Summon
 * commands are parsed back into place, UUID and data so they can be compared with the launcher's
 * `entities` line.
 */
package com.openai.displaystudio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EditTest {
    /**
     * Group 1 holds the type and the three coordinates as one string, groups 2 to 5 hold the
     * UUID's four signed ints, and group 6 holds everything after the comma that follows the UUID.
     */
    private static final Pattern SUMMON = Pattern.compile("summon (\\S+ \\S+ \\S+ \\S+) \\{UUID:\\[I;(-?\\d+),(-?\\d+),(-?\\d+),(-?\\d+)\\],(.*)");
    /**
     * Only item displays get this glint part, and the block display test checks that it is left
     * out.
     */
    private static final String GLINT = ",item:{components:{\"minecraft:enchantment_glint_override\":";

    @BeforeEach
    void world() {
        Host.world();
    }

    /** The summon's type and place, its UUID from the four ints, and the data after the UUID. */
    private static List<String> summon(String command) {
        Matcher m = SUMMON.matcher(command);
        assertTrue(m.matches(), command);
        long[] ints = new long[4];
        for (int i = 0; i < 4; i++) {
            // The mask keeps each int's unsigned 32 bits, so that when the halves are joined, a -1
            // in the low half becomes 0xFFFFFFFF instead of sign-extending over the high half.
            ints[i] = Integer.parseInt(m.group(i + 2)) & 0xFFFFFFFFL;
        }
        // The pattern consumed the opening brace before UUID, so it is put back to make the result
        // comparable with data().
        return List.of(m.group(1), new UUID(ints[0] << 32 | ints[1], ints[2] << 32 | ints[3]).toString(), "{" + m.group(6));
    }

    /** An entity's saved data, as the launcher's `entities` prints it after the place. */
    private static String data(String entityLine) {
        return entityLine.substring(entityLine.indexOf('{'));
    }

    @Test
    void attributesCycleOnTheCentreAndUndoRestoresTheState() {
        String uuid = Host.spawn("spawn item 0 65.62 3 minecraft:stone");
        ToolTest.mode(StudioMode.ATTRIBUTES);
        String merge = "data merge entity " + uuid + " ";
        String fire = merge + "{Glowing:0b,HasVisualFire:1b" + GLINT + "0b}}}";
        String none = merge + "{Glowing:0b,HasVisualFire:0b" + GLINT + "0b}}}";
        // Each merge writes all three flags, so a step turns off the previous attribute: glow with
        // its colour, then the glint, then fire.
        assertEquals(List.of(merge + "{Glowing:1b,HasVisualFire:0b,glow_color_override:11141375" + GLINT + "0b}}}",
                merge + "{Glowing:0b,HasVisualFire:0b" + GLINT + "1b}}}", fire),
                Host.commands("mouse right down", "mouse right down", "mouse right down"));
        assertEquals("RMB white cube: cycle attribute  |  current: FIRE #FFD65CFF", ToolTest.hud("frame").get(1));
        // A fourth click wraps the cycle to the state with every attribute off.
        assertEquals(List.of(none), Host.commands("mouse right down"));
        // Undo sends back the state from before the last click, which is fire.
        assertEquals(List.of(fire), Host.commands("ctrl on", "key z", "ctrl off"));
        // Undo also steps the cycle back, so the HUD shows FIRE again and the next click repeats
        // the change to no attribute.
        assertEquals("RMB white cube: cycle attribute  |  current: FIRE #FFD65CFF", ToolTest.hud("frame").get(1));
        assertEquals(List.of(none), Host.commands("mouse right down"));
    }

    @Test
    void blockDisplaysGoFromGlowToFireWithoutAnItemPart() {
        String uuid = Host.spawn("spawn block 0 65.62 3 minecraft:stone");
        ToolTest.mode(StudioMode.ATTRIBUTES);
        // Only two clicks are made, and the block display goes from glow straight to fire.
        assertEquals(List.of("data merge entity " + uuid + " {Glowing:1b,HasVisualFire:0b,glow_color_override:11141375}",
                "data merge entity " + uuid + " {Glowing:0b,HasVisualFire:1b}"), Host.commands("mouse right down", "mouse right down"));
    }

    @Test
    void duplicateSummonsTheOriginalsDataWhereTheGhostWasDropped() {
        String uuid = Host.spawn("spawn block 0 65.62 3 minecraft:glass");
        // A 30 degree turn first, so the copy has a transformation of its own to carry.
        Host.run("look 0.3 65.62 2.38", "mouse right down", "move 100 100", "move 140 100", "mouse right up", "look 0 65.62 3");
        ToolTest.mode(StudioMode.DUPLICATE);
        // While the button is held, a copy follows the view. Three blocks along a 45 degree look
        // gives 3/√2 = 2.121320 on both x and z.
        List<String> during = Host.run("mouse right down", "look 3 65.62 3", "entities");
        assertEquals(2, during.size());
        // The original is listed first and stays where it was.
        assertTrue(during.get(0).startsWith("entity: minecraft:block_display " + uuid + " 0.000000 65.620000 3.000000 "));
        assertTrue(during.get(1).contains(" 2.121320 65.620000 2.121320 "), during.get(1));
        assertNotEquals(uuid, during.get(1).split(" ")[2]);
        String original = data(during.get(0));
        // 0.25881 is sin 15°, the y part of the quaternion for the 30 degree turn made earlier.
        assertTrue(original.contains("left_rotation:[0.0f,0.25881"), original);

        List<String> copy = summon(Host.commands("mouse right up").get(0));
        // The copy carries all but the original's facing (Rotation), which removeTransientDuplicateTags drops.
        assertEquals(List.of("minecraft:block_display 2.121320 65.620000 2.121320", original.replace("Rotation:[0.0f,0.0f],", "")),
                List.of(copy.get(0), copy.get(2)));
        assertNotEquals(uuid, copy.get(1));
        // Only the original is still listed: the copy is gone on release, and the new display
        // exists only as the printed summon.
        assertEquals(1, Host.run("entities").size());
        // Undo kills the new display by the UUID its summon gave it.
        assertEquals(List.of("kill " + copy.get(1)), Host.commands("ctrl on", "key z"));
    }

    @Test
    void shiftLeftClickDeletesAndUndoSummonsItBackInPlace() {
        String uuid = Host.spawn("spawn text 0 65.62 3 Hello");
        // The turn gives the saved data a Rotation of 90, which undoing the delete must bring
        // back, unlike a duplicate.
        Minecraft.getInstance().level.entitiesForRendering().get(0).setYRot(90.0F);
        String saved = data(Host.run("entities").get(0));
        assertTrue(saved.startsWith("{Rotation:[90.0f,0.0f],"), saved);
        assertEquals(List.of("command: kill " + uuid), Host.run("shift on", "mouse left down", "mouse left up"));
        assertEquals(List.of("minecraft:text_display 0.000000 65.620000 3.000000", uuid, saved),
                summon(Host.commands("ctrl on", "key z").get(0)));
        assertEquals(List.of("kill " + uuid), Host.commands("key y"));
        // With Ctrl released and the view turned away from the display, a click deletes nothing.
        assertEquals(List.of(), Host.run("ctrl off", "look 0 65.62 -3", "mouse left down", "mouse left up"));
    }

    @Test
    void deletePicksWithin034AndWritesTheUuidAsFourSignedInts() {
        Host.spawn("spawn block 0 65.62 3 minecraft:stone");
        // The four 32-bit parts of this UUID are ffffffff, 00000001, 80000000 and fffffffe. They
        // become -1, 1, -2147483648 and -2, so the check covers negative ints and the minimum int.
        UUID negative = UUID.fromString("ffffffff-0000-0001-8000-0000fffffffe");
        Minecraft.getInstance().level.entitiesForRendering().get(0).setUUID(negative);
        Host.run("shift on");
        // A look 0.40 below the centre at 65.62 is outside the 0.34 pick radius, while the next
        // look, 0.30 below, is inside it.
        assertEquals(List.of(), Host.commands("look 0 65.22 3", "mouse left down", "mouse left up"));
        assertEquals(List.of("kill " + negative), Host.commands("look 0 65.32 3", "mouse left down", "mouse left up"));
        assertTrue(Host.commands("ctrl on", "key z").get(0).contains(" {UUID:[I;-1,1,-2147483648,-2],Rotation:[0.0f,0.0f],transformation:"));
    }
}
