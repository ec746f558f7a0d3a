// Stand-in for the game's display entities: a transformation and the kind's content (item id, block
// name or text), saved under the kind's own tag.
package net.minecraft.world.entity;

import com.mojang.math.Transformation;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public abstract class Display extends Entity {
    private final String contentTag;
    private final String contentKey;
    private String content;
    private Transformation transformation = Transformation.IDENTITY;

    protected Display(EntityType type, ClientLevel level, String contentTag, String contentKey, String content) {
        super(type, level);
        this.contentTag = contentTag;
        this.contentKey = contentKey;
        this.content = content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTransformation(Transformation transformation) {
        this.transformation = transformation;
    }

    public RenderState renderState() {
        return new RenderState(new TransformationInterpolator(transformation));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        ValueOutput out = output.child("transformation");
        out.store("translation", floats(transformation.translation()));
        out.store("left_rotation", floats(transformation.leftRotation()));
        out.store("scale", floats(transformation.scale()));
        out.store("right_rotation", floats(transformation.rightRotation()));
        output.child(contentTag).store(contentKey, content);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        ValueInput in = input.child("transformation");
        if (in.read("translation") instanceof float[] t && in.read("left_rotation") instanceof float[] l
                && in.read("scale") instanceof float[] s && in.read("right_rotation") instanceof float[] r) {
            transformation = new Transformation(new Vector3f(t), new Quaternionf(l[0], l[1], l[2], l[3]),
                    new Vector3f(s), new Quaternionf(r[0], r[1], r[2], r[3]));
        }
        if (input.child(contentTag).read(contentKey) instanceof String value) {
            content = value;
        }
    }

    private static float[] floats(Vector3fc v) {
        return new float[] {v.x(), v.y(), v.z()};
    }

    private static float[] floats(Quaternionfc q) {
        return new float[] {q.x(), q.y(), q.z(), q.w()};
    }

    public record RenderState(TransformationInterpolator transformation) {
    }

    public record TransformationInterpolator(Transformation current) {
        /**
         * Ignores partialTick and returns the current transformation, whereas the game blends the
         * previous and current ones.
         */
        public Transformation get(float partialTick) {
            return current;
        }
    }

    public static class ItemDisplay extends Display {
        public ItemDisplay(EntityType type, ClientLevel level) {
            super(type, level, "item", "id", "minecraft:air");
        }
    }

    public static class BlockDisplay extends Display {
        public BlockDisplay(EntityType type, ClientLevel level) {
            super(type, level, "block_state", "Name", "minecraft:air");
        }
    }

    public static class TextDisplay extends Display {
        public TextDisplay(EntityType type, ClientLevel level) {
            super(type, level, "text", "text", "");
        }
    }
}
