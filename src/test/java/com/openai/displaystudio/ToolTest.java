/*
 * Checks the rod's gizmo tool through Host: the HUD lines, the vertex counts of the two draw
 * layers, and the tp or data merge commands sent when a move, rotate or scale drag is released.
 * Each test spawns one block display three blocks ahead at eye height and saves its UUID in the
 * uuid field. The helpers switch mode with Ctrl and the wheel, collect the hud and draw lines, and
 * build the commands the tests expect. Undo history limits, picking thresholds and clamping are
 * also checked.
 */
package com.openai.displaystudio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ToolTest {
    /**
     * The identity quaternion, in the 7-decimal form the merge commands print.
     */
    private static final String NO_ROTATION = "0.0000000f,0.0000000f,0.0000000f,1.0000000f";
    private static final String UNIT_SCALE = "1.0000000f,1.0000000f,1.0000000f";
    /** The X arrow's factor for a display 3 blocks ahead at eye height: its distance from the feet / 4. */
    private static final double MOVE_FACTOR = 0.0125D * Math.sqrt(1.62D * 1.62D + 9.0D) / 4.0D;
    /**
     * The display spawned by world(), set again before each test.
     */
    private String uuid;

    @BeforeEach
    void world() {
        Host.world();
        uuid = Host.spawn("spawn block 0 65.62 3 minecraft:stone");
    }

    static void mode(StudioMode mode) {
        // At most one full cycle, so a broken cycle fails instead of hanging.
        Host.run("ctrl on");
        // The loop is bounded by the number of modes, and it stops as soon as the requested mode
        // is reached.
        for (int i = 0; i < StudioMode.values().length && StudioState.mode != mode; i++) {
            Host.run("wheel 1");
        }
        Host.run("ctrl off");
        assertEquals(mode, StudioState.mode);
    }

    /**
     * Keeps the colour suffix that GuiContext prints, so each expected line ends with its
     * #AARRGGBB colour.
     */
    static List<String> hud(String... lines) {
        return Host.only("hud: ", Host.run(lines));
    }

    static List<String> draws() {
        return Host.only("draw ", Host.run("frame"));
    }

    /**
     * The expected merge after a rotate or scale: zero translation, an identity right rotation and
     * interpolation_duration:0.
     */
    static String merge(String uuid, String leftRotation, String scale) {
        return "data merge entity " + uuid + " {transformation:{translation:[0.0000000f,0.0000000f,0.0000000f],left_rotation:["
                + leftRotation + "],scale:[" + scale + "],right_rotation:[" + NO_ROTATION + "]},interpolation_duration:0}";
    }

    private String tp(double x, double z) {
        // Locale.ROOT keeps the decimal point regardless of the default locale, and six places
        // match the launcher's output.
        return String.format(Locale.ROOT, "tp %s %.6f 65.620000 %.6f", uuid, x, z);
    }

    @Test
    void hudShowsTheModeWhileTheRodIsHeldAndNoScreenIsOpen() {
        assertEquals(List.of("Display Studio  |  ROTATE #FFFF3030", "Ctrl + wheel: switch mode  |  RMB drag handle #FFFF3030"),
                hud("frame"));
        // Holding Shift switches the HUD to DELETE without changing StudioState.mode.
        assertEquals(List.of("Display Studio  |  DELETE #FFFF3030", "LMB: delete highlighted display  |  block breaking disabled #FFFF3030"),
                hud("shift on", "frame"));
        assertEquals("Look at a display + LMB: delete  |  block breaking disabled #FFFF3030", hud("look 0 65.62 -3", "frame").get(1));
        // Holding any item other than the rod hides the HUD entirely.
        assertEquals(List.of(), Host.run("shift off", "hold minecraft:stick", "frame"));
        assertEquals(2, hud("hold minecraft:blaze_rod offhand", "frame").size());
        // An open screen hides the HUD even while the rod is held.
        assertEquals(List.of(), hud("key g", "frame"));
    }

    @Test
    void ctrlWheelStepsThroughTheModes() {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Each Ctrl + wheel notch advances one mode, and five notches wrap from DUPLICATE back
            // to ROTATE.
            labels.add(hud("ctrl on", "wheel -1", "ctrl off", "frame").get(0));
        }
        assertEquals(List.of("Display Studio  |  MOVE #FF358CFF", "Display Studio  |  SCALE #FF35E05A",
                "Display Studio  |  ATTRIBUTES #FFD65CFF", "Display Studio  |  DUPLICATE #FFFFFFFF",
                "Display Studio  |  ROTATE #FFFF3030"), labels);
        // Without Ctrl, the wheel leaves the mode as it is.
        assertEquals("Display Studio  |  ROTATE #FFFF3030", hud("wheel 1", "frame").get(0));
    }

    @Test
    void eachModeDrawsItsGizmosAndShiftOnlyTheRedBox() {
        // A box of 6 quads per stroke: 3 rings of 4 strokes, 3 arrows of 5, 3 scale handles of 9,
        // and the origin cube's 12 edges.
        assertEquals(List.of("displaystudio:gizmos: 288 vertices", "displaystudio:center: 288 vertices"), draws());
        mode(StudioMode.MOVE);
        // With 24 vertices per stroke, 288 is 12 strokes, so MOVE's 360 is 15 strokes and SCALE's
        // 648 is 27 strokes.
        assertEquals(List.of("displaystudio:gizmos: 360 vertices", "displaystudio:center: 288 vertices"), draws());
        mode(StudioMode.SCALE);
        assertEquals(List.of("displaystudio:gizmos: 648 vertices", "displaystudio:center: 288 vertices"), draws());
        mode(StudioMode.ATTRIBUTES);
        // ATTRIBUTES draws only the centre cube.
        assertEquals(List.of("displaystudio:center: 288 vertices"), draws());
        Host.run("shift on");
        // With Shift held, only the gizmos layer is drawn, at one box's worth.
        assertEquals(List.of("displaystudio:gizmos: 288 vertices"), draws());
        assertEquals(List.of(), Host.run("look 0 65.62 -3", "frame").stream().filter(line -> line.startsWith("draw")).toList());
    }

    @Test
    void gizmosGoToTheNearest24DisplaysWithin8Blocks() {
        // Nine blocks away is beyond the 8-block range, so the counts do not change.
        Host.run("spawn block 0 65.62 9");
        assertEquals(List.of("displaystudio:gizmos: 288 vertices", "displaystudio:center: 288 vertices"), draws());
        Host.run("spawn text 1 65.62 3");
        assertEquals(List.of("displaystudio:gizmos: 576 vertices", "displaystudio:center: 576 vertices"), draws());
        for (int i = 0; i < 30; i++) {
            // Thirty items at x 0 to 4 and z 0 to 5 all fall in range, which leaves 32 candidates,
            // capped at 24.
            Host.run("spawn item " + (i % 5) + " 66 " + (i / 5));
        }
        assertEquals(List.of("displaystudio:gizmos: " + 24 * 288 + " vertices", "displaystudio:center: " + 24 * 288 + " vertices"), draws());
    }

    @Test
    void dragAnArrowMovesAlongItsAxisAndTheReleaseTeleports() {
        mode(StudioMode.MOVE);
        // Looking 0.5 along X lands on the X arrow, and the first move only sets the reference, so
        // the drag is 40 pixels.
        Host.run("look 0.5 65.62 3", "mouse right down", "move 100 100", "move 140 100");
        // The HUD reports 40 × MOVE_FACTOR blocks, with MOVE_FACTOR = 0.0125 × √11.6244 / 4 ≈
        // 0.010655, so the drag shows +0.426.
        assertEquals("RMB release: apply once  |  X +0.426 blocks #FF358CFF", hud("frame").get(1));
        // The display moves during the drag, before any command is sent.
        assertTrue(Host.run("entities").get(0).contains(String.format(Locale.ROOT, "%s %.6f 65.620000 3.000000", uuid, 40 * MOVE_FACTOR)));
        assertEquals(List.of(tp(40 * MOVE_FACTOR, 3.0D)), Host.commands("mouse right up"));
    }

    @Test
    void dragTheCentreMovesOnTheViewRayAndTheWheelChangesTheDistance() {
        mode(StudioMode.MOVE);
        Host.run("mouse right down", "look 3 65.62 3");
        assertEquals("RMB release: apply once  |  FREE 3.00 blocks away #FF358CFF", hud("frame").get(1));
        // One wheel notch scales the 3-block distance by 1.08 to 3.24, and along the 45 degree
        // view that gives 3.24/√2 on each axis.
        double side = 3.0D * 1.08D / Math.sqrt(2.0D);
        assertEquals(List.of(tp(side, side)), Host.commands("wheel 1", "mouse right up"));
    }

    @Test
    void dragARingTurnsAndTheReleaseMergesTheTransformation() {
        // 120 pixels of drag give 90°, which is the quaternion y = w = sin 45° = 0.7071068 in the
        // expected merge.
        Host.run("look 0.3 65.62 2.38", "mouse right down", "move 100 100", "move 140 100", "move 180 100", "move 220 100");
        assertEquals("RMB release: apply once  |  Y 90.0\u00b0 #FFFF3030", hud("frame").get(1));
        assertEquals(List.of(merge(uuid, "0.0000000f,0.7071068f,0.0000000f,0.7071068f", UNIT_SCALE)), Host.commands("mouse right up"));
    }

    @Test
    void dragAScaleHandleAddsAndTheCentreMultiplies() {
        mode(StudioMode.SCALE);
        // A 20-pixel drag on the X handle adds 0.25, giving 1.25.
        assertEquals(List.of(merge(uuid, NO_ROTATION, "1.2500000f,1.0000000f,1.0000000f")),
                Host.commands("look 0.4 65.62 3", "mouse right down", "move 100 100", "move 120 100", "mouse right up"));
        // A 40-pixel upward drag on the centre multiplies every axis by 1.5, so X becomes 1.25 ×
        // 1.5 = 1.875.
        assertEquals(List.of(merge(uuid, NO_ROTATION, "1.8750000f,1.5000000f,1.5000000f")),
                Host.commands("look 0 65.62 3", "mouse right down", "move 100 100", "move 100 60", "mouse right up"));
    }

    @Test
    void ctrlZAndCtrlYSendTheStoredCommands() {
        mode(StudioMode.MOVE);
        Host.run("look 0.5 65.62 3", "mouse right down", "move 100 100", "move 140 100", "mouse right up");
        // Undo teleports the display back to its position from before the drag.
        assertEquals(List.of(tp(0.0D, 3.0D)), Host.commands("ctrl on", "key z"));
        assertEquals(List.of(tp(40 * MOVE_FACTOR, 3.0D)), Host.commands("key y"));
        // Redo is empty once the single stored edit has been redone.
        assertEquals(List.of(), Host.commands("key y"));
    }

    @Test
    void historyKeepsFifteenAndANewEditOrWorldClearsIt() {
        mode(StudioMode.ATTRIBUTES);
        // Sixteen edits overflow the history, so sixteen undo presses send only fifteen commands.
        Host.run(Collections.nCopies(16, "mouse right down").toArray(String[]::new));
        Host.run("ctrl on");
        assertEquals(15, Host.commands(Collections.nCopies(16, "key z").toArray(String[]::new)).size());
        Host.run("ctrl off", "mouse right down", "ctrl on");
        // A new edit after an undo clears the redo steps.
        assertEquals(List.of(), Host.commands("key y"));
        // Rejoining the world clears both undo and redo.
        assertEquals(List.of(), Host.commands("join", "hold minecraft:blaze_rod", "key z", "key y"));
    }

    @Test
    void undoWaitsOutScreensDragsAndAnEmptyHand() {
        mode(StudioMode.ATTRIBUTES);
        Host.run("mouse right down");
        // Undo does nothing while a screen is open, while an item other than the rod is held, or
        // during a drag.
        assertEquals(List.of(), Host.commands("key g", "ctrl on", "key z", "ctrl off", "escape"));
        assertEquals(List.of(), Host.commands("hold minecraft:stick", "ctrl on", "key z", "ctrl off", "hold minecraft:blaze_rod"));
        mode(StudioMode.MOVE);
        assertEquals(List.of(), Host.commands("mouse right down", "ctrl on", "key z", "ctrl off", "mouse right up"));
        // The blocked undos left the attribute edit in the history.
        assertEquals(1, Host.commands("ctrl on", "key z").size());
    }

    @Test
    void droppingTheRodOrLeavingMidDragPutsTheDisplayBackAndSendsNothing() {
        mode(StudioMode.MOVE);
        Host.run("look 0.5 65.62 3", "mouse right down", "move 100 100", "move 140 100", "hold minecraft:stick", "frame");
        // Holding a stick mid-drag and then rendering a frame puts the display back at its start.
        assertTrue(Host.run("entities").get(0).contains(uuid + " 0.000000 65.620000 3.000000"));
        assertEquals(List.of(), Host.commands("mouse right up"));
        // After the rod is held again, a press and release with no movement sends nothing.
        assertEquals(List.of(), Host.commands("hold minecraft:blaze_rod", "mouse right down", "mouse right up"));
        // Leaving the world mid-drag also abandons the drag.
        Host.run("mouse right down", "move 100 100", "move 140 100", "leave", "frame", "join", "hold minecraft:blaze_rod");
        assertEquals(List.of(), Host.commands("mouse right up"));
    }

    @Test
    void pickingPrefersTheCentreAndKeepsToItsThresholdsAndReach() {
        mode(StudioMode.MOVE);
        // The arrows start 0.13 from the centre, past their 0.115 threshold, so the centre is picked;
        // an arrow is picked 0.1 off it, not 0.13 off.
        assertEquals("RMB release: apply once  |  FREE 3.00 blocks away #FF358CFF", hud("mouse right down", "frame").get(1));
        Host.run("mouse right up");
        assertEquals("RMB release: apply once  |  X +0.000 blocks #FF358CFF", hud("look 0.5 65.72 3", "mouse right down", "frame").get(1));
        Host.run("mouse right up");
        // When nothing is picked, the press goes through to the game as a normal use.
        assertEquals(List.of("game: use"), Host.run("look 0.5 65.75 3", "mouse right down", "mouse right up"));
        // 0.18 off the centre misses it, 0.15 off picks it.
        assertEquals(List.of("game: use"), Host.run("look 0 65.44 3", "mouse right down", "mouse right up"));
        assertEquals("RMB release: apply once  |  FREE 3.00 blocks away #FF358CFF", hud("look 0 65.47 3", "mouse right down", "frame").get(1));
        Host.run("mouse right up");
        // Within the 8-block box but more than 10 blocks along the view.
        Host.run("spawn block 7 73 7");
        assertEquals(List.of("game: use"), Host.run("look 7 73 7", "mouse right down", "mouse right up"));
    }

    @Test
    void mouseDeltaScaleAndDistanceAreClamped() {
        mode(StudioMode.MOVE);
        // The 400-pixel jump is clamped to 48 pixels, which gives 48 × MOVE_FACTOR ≈ 0.511 blocks.
        assertEquals(List.of(tp(48 * MOVE_FACTOR, 3.0D)),
                Host.commands("look 0.5 65.62 3", "mouse right down", "move 0 0", "move 400 0", "mouse right up"));
        world();
        mode(StudioMode.MOVE);
        // The free-move distance is clamped to 0.25 blocks at the low end.
        assertEquals("RMB release: apply once  |  FREE 0.25 blocks away #FF358CFF", hud("mouse right down", "wheel -100", "frame").get(1));
        // The distance is clamped to 64 blocks at the high end, and the view runs along +z, so the
        // display goes to z = 64.
        assertEquals(List.of(tp(0.0D, 64.0D)), Host.commands("wheel 1000", "mouse right up"));
        world();
        mode(StudioMode.SCALE);
        // A drag of 96 pixels to the left would take X to 1 − 1.2, but the scale is clamped to
        // 0.01.
        assertEquals(List.of(merge(uuid, NO_ROTATION, "0.0100000f,1.0000000f,1.0000000f")),
                Host.commands("look 0.4 65.62 3", "mouse right down", "move 100 100", "move 52 100", "move 4 100", "mouse right up"));
    }
}
