package com.openai.displaystudio;

import host.Launcher;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * Runs the mod in the stand-in host as its launcher does, and gives back what was printed.
 */
final class Host {
    private static String startup;

    private Host() {}

    interface Step {
        void run() throws Exception;
    }

    /** Loads the mod once per test JVM and returns what the start printed. */
    static synchronized String startup() {
        if (startup == null) {
            startup = capture(Launcher::start);
        }
        return startup;
    }

    /** A new world with the rod in hand, in ROTATE, with no modifier held and no drag left over. */
    static void world() {
        if (Minecraft.getInstance().player != null) {
            run("hold minecraft:stick", "frame");
        }
        run("leave", "escape", "ctrl off", "shift off", "join", "hold minecraft:blaze_rod");
        StudioState.mode = StudioMode.ROTATE;
    }

    static List<String> run(String... lines) {
        startup();
        String out = capture(() -> {
            for (String line : lines) {
                Launcher.input(line);
            }
        });
        return Arrays.stream(out.split("\\R")).filter(line -> !line.isEmpty()).toList();
    }

    /** The lines that start with the prefix, without it. */
    static List<String> only(String prefix, List<String> out) {
        return out.stream().filter(line -> line.startsWith(prefix)).map(line -> line.substring(prefix.length())).toList();
    }

    static List<String> commands(String... lines) {
        return only("command: ", run(lines));
    }

    /** Spawns a display and returns its UUID. */
    static String spawn(String line) {
        return only("spawned: ", run(line)).get(0);
    }

    static String capture(Step step) {
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        try {
            step.run();
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            System.setOut(old);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }
}
