// Stand-in for the game's display transformation: translation, left rotation, scale, right rotation.
package com.mojang.math;

import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public record Transformation(Vector3fc translation, Quaternionfc leftRotation, Vector3fc scale, Quaternionfc rightRotation) {
    public static final Transformation IDENTITY = new Transformation(new Vector3f(), new Quaternionf(), new Vector3f(1.0F), new Quaternionf());
}
