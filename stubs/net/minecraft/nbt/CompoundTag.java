// Stand-in for the game's compound tag: keyed values in order, written out as SNBT.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Holds plain Java values rather than the game's Tag objects, so put and get take and return
 * Object.
 */
public final class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public Object remove(String key) {
        return values.remove(key);
    }

    @Override
    public String toString() {
        StringJoiner snbt = new StringJoiner(",", "{", "}");
        values.forEach((key, value) -> snbt.add(key + ":" + snbt(value)));
        return snbt.toString();
    }

    // Strings are quoted with their quotes and backslashes escaped; arrays carry their type marks.
    private static String snbt(Object value) {
        if (value instanceof String text) {
            return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }
        if (value instanceof int[] ints) {
            return Arrays.stream(ints).mapToObj(String::valueOf).collect(Collectors.joining(",", "[I;", "]"));
        }
        if (value instanceof double[] doubles) {
            return Arrays.stream(doubles).mapToObj(d -> d + "d").collect(Collectors.joining(",", "[", "]"));
        }
        if (value instanceof float[] floats) {
            return IntStream.range(0, floats.length).mapToObj(i -> floats[i] + "f").collect(Collectors.joining(",", "[", "]"));
        }
        return String.valueOf(value);
    }
}
