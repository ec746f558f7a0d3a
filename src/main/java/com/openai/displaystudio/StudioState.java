/*
 * Runs a client-side editing tool for display entities near the player, active while a blaze rod
 * is in either hand. A view ray is tested against gizmo handles on up to 24 nearby displays: axis
 * segments, square rings and a centre point. Dragging a handle changes only the local entity until
 * release. On release the change is sent as a server command (tp, data merge, summon or kill), and
 * an undo/redo command pair is recorded in StudioHistory. Mode, hover and drag data are shared
 * static fields, and a drag runs beginDrag, then any number of updateDrag, adjustFreeMoveDistance
 * or reapplyPreview calls, then finishDrag or cancelDrag. Entity data and transformations are read
 * and written through reflection, trying several method names and signatures in turn.
 */
package com.openai.displaystudio;

import com.mojang.math.Transformation;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Every member is static, so there is one tool state per client and no instances are made.
 */
final class StudioState {
    /**
     * Padding in blocks added on every side of the player's bounding box, so the search area is a
     * box and not a sphere.
     */
    static final double RADIUS = 8.0D;
    /**
     * Only the nearest this many displays get gizmos or can be picked.
     */
    static final int MAX_GIZMOS = 24;
    /**
     * Half the side of each square rotation ring, so a ring spans 1.24 blocks.
     */
    static final double GIZMO_SIZE = 0.62D;
    static final double MOVE_HANDLE_LENGTH = 0.92D;
    /**
     * Scale handles are shorter than move handles, and both are measured from the entity's origin.
     */
    static final double SCALE_HANDLE_LENGTH = 0.7544D;
    /**
     * Largest gap in blocks allowed between the view ray and an axis handle or ring edge for a
     * hit.
     */
    static final double PICK_THRESHOLD = 0.115D;
    /**
     * Larger than PICK_THRESHOLD, which makes the single centre point easier to hit.
     */
    static final double CENTER_PICK_THRESHOLD = 0.165D;
    /**
     * Delete picking tests only the entity origin, so it allows the widest gap.
     */
    static final double DELETE_PICK_THRESHOLD = 0.34D;
    /**
     * Axis segments start this far from the centre, which leaves the area right at the origin to
     * the centre handle.
     */
    static final double AXIS_CENTER_GAP = 0.13D;

    /**
     * Tool mode chosen by the user; it controls which handles findHovered tests.
     */
    static StudioMode mode = StudioMode.ROTATE;
    /**
     * Copy of mode taken at drag start, so the update and finish steps keep following the mode the
     * drag began in.
     */
    static StudioMode dragMode;
    /**
     * Last result of findHovered; resetDrag and a delete clear it.
     */
    static Hit hovered;
    static Display deleteTarget;

    static boolean dragging;
    static Display dragged;
    static Axis dragAxis;
    static boolean dragCenter;
    static UUID dragUuid;
    /**
     * Entity position at drag start, used by restoreBase and as the target of the move undo
     * command.
     */
    static double baseX;
    static double baseY;
    static double baseZ;
    /**
     * Position the preview is currently showing, which finishDrag sends to the server.
     */
    static double previewX;
    static double previewY;
    static double previewZ;
    /**
     * Transformation at drag start; every rotate and scale preview is rebuilt from it and not from
     * the previous preview.
     */
    static Transformation baseTransform;
    static Transformation previewTransform;
    /**
     * Running drag total: blocks along the axis for move, degrees for rotate, scale units for
     * scale, and straight-line distance from the base for free move.
     */
    static double dragAmount;
    /**
     * Distance from the eye along the look direction at which a free-moved target is placed.
     */
    static double freeMoveDistance;
    /**
     * False until updateDrag has seen one mouse position; the first event only sets the baseline.
     */
    static boolean haveLastMouse;
    static double lastMouseX;
    static double lastMouseY;

    /**
     * Client-only copy that follows the view during a duplicate drag while the source entity stays
     * in place.
     */
    static Display duplicateGhost;
    /**
     * Saved entity data of the source, without UUID, position or motion, used to build the summon
     * command.
     */
    static String duplicateNbt;
    static String duplicateType;

    /**
     * Negative ids given to client-only ghost entities, decremented on each use.
     */
    private static int nextGhostId = -900_000;
    /**
     * Attribute state as last set by this tool, keyed by entity UUID. It is never read back from
     * the entity, so an entity this tool has not touched counts as NONE.
     */
    private static final Map<UUID, AttributeState> ATTRIBUTE_STATES = new HashMap<>();
    private static Method setTransformationMethod;
    /**
     * Set after the first search, so the reflective lookup runs only once even when it finds
     * nothing.
     */
    private static boolean lookedForSetTransformation;

    /**
     * Returns true when either the main hand or the off hand holds a blaze rod; a null client or
     * player gives false.
     */
    static boolean isToolHeld(Minecraft client) {
        if (client == null || client.player == null) return false;
        return client.player.getMainHandItem().getItem() == Items.BLAZE_ROD
                || client.player.getOffhandItem().getItem() == Items.BLAZE_ROD;
    }

    /**
     * Collects display entities in the padded box around the player and leaves out the duplicate
     * ghost. It sorts them by squared distance from the player's position and keeps at most
     * MAX_GIZMOS.
     */
    static List<Display> nearbyDisplays(Minecraft client) {
        if (client == null || client.player == null || client.level == null) return List.of();

        AABB box = client.player.getBoundingBox().inflate(RADIUS, RADIUS, RADIUS);
        // The player is passed as the entity to exclude, and the predicate keeps only Display
        // instances.
        List<Entity> found = client.level.getEntities(client.player, box, entity -> entity instanceof Display);
        List<Display> displays = new ArrayList<>(Math.min(found.size(), MAX_GIZMOS));
        for (Entity entity : found) {
            // The ghost must not be pickable or get its own gizmo while it is being dragged.
            if (entity == duplicateGhost) continue;
            displays.add((Display) entity);
        }

        // Squared distance is enough for ordering, so no square root is taken.
        displays.sort(Comparator.comparingDouble(display ->
                sq(display.getX() - client.player.getX())
                        + sq(display.getY() - client.player.getY())
                        + sq(display.getZ() - client.player.getZ())
        ));
        // The sublist is copied so the caller gets an independent list and not a view of the full
        // sorted one.
        if (displays.size() > MAX_GIZMOS) return new ArrayList<>(displays.subList(0, MAX_GIZMOS));
        return displays;
    }

    /**
     * Picks the display whose origin lies closest to the player's line of sight, within
     * DELETE_PICK_THRESHOLD and 0 to 10 blocks ahead. It stores the result in deleteTarget, and
     * sets it to null when nothing qualifies.
     */
    static Display findDeleteTarget(Minecraft client) {
        if (!isToolHeld(client) || client == null || client.player == null || client.level == null) {
            deleteTarget = null;
            return null;
        }

        Vec3 eye = client.player.getEyePosition(1.0F);
        Vec3 look = client.player.getViewVector(1.0F);
        double lx = look.x;
        double ly = look.y;
        double lz = look.z;
        // The look vector is normalised so that rayT from raySegment is a distance in blocks,
        // which the 10-block limit depends on.
        double length = Math.sqrt(lx * lx + ly * ly + lz * lz);
        // A zero-length look vector gives no usable ray, so nothing is picked.
        if (length < 1.0E-9D) {
            deleteTarget = null;
            return null;
        }
        lx /= length;
        ly /= length;
        lz /= length;

        Display best = null;
        double bestRayT = Double.POSITIVE_INFINITY;
        double bestDistance = Double.POSITIVE_INFINITY;
        for (Display display : nearbyDisplays(client)) {
            // hitPoint turns the origin into a zero-length segment, so the score is the
            // perpendicular gap from the origin to the ray.
            PickScore score = hitPoint(eye.x, eye.y, eye.z, lx, ly, lz, display.getX(), display.getY(), display.getZ());
            if (score == null || score.rayT < 0.0D || score.rayT > 10.0D) continue;
            if (score.distance > DELETE_PICK_THRESHOLD) continue;
            // A candidate more than 0.08 blocks nearer along the ray wins; within 0.08 of the best
            // depth, the smaller gap wins. With a best at rayT 3.0 and gap 0.2, a candidate at
            // 3.05 with gap 0.1 replaces it, and so does one at 2.9 with any allowed gap.
            if (score.rayT < bestRayT - 0.08D
                    || (Math.abs(score.rayT - bestRayT) <= 0.08D && score.distance < bestDistance)) {
                best = display;
                bestRayT = score.rayT;
                bestDistance = score.distance;
            }
        }
        deleteTarget = best;
        return best;
    }

    /**
     * Kills the display under the crosshair and, when its type and data can be saved, records a
     * history entry that can summon it back. Returns false when nothing is targeted.
     */
    static boolean deleteLookedAtDisplay(Minecraft client) {
        Display target = findDeleteTarget(client);
        if (target == null) return false;

        UUID uuid = target.getUUID();
        if (uuid == null) return false;

        // Null for display classes other than item, block and text, and then no history entry is
        // made, although the kill is still sent.
        String type = displayTypeId(target);
        String nbt = saveEntityNbt(client, target);
        if (type != null && nbt != null) {
            // saveEntityNbt strips UUID and Rotation, so the original UUID and facing are put back
            // here. Undo then recreates the same entity facing the same way, and the redo "kill"
            // still targets it.
            String nbtWithUuid = withUuid("{Rotation:[" + target.getYRot() + "f," + target.getXRot() + "f]," + nbt.substring(1), uuid);
            // Locale.ROOT keeps the decimal separator a dot, so the coordinates parse as command
            // arguments in any locale.
            String undo = String.format(Locale.ROOT, "summon %s %.6f %.6f %.6f %s",
                    type, target.getX(), target.getY(), target.getZ(), nbtWithUuid);
            String redo = "kill " + uuid;
            StudioHistory.record("delete", undo, redo);
        }

        // The kill is sent whether or not history was recorded.
        DisplayStudioClient.sendServerCommand("kill " + uuid);
        // Both fields are cleared so no highlight keeps pointing at the removed entity.
        deleteTarget = null;
        hovered = null;
        return true;
    }

    /**
     * Tests the view ray against the handles that the current mode shows on each nearby display
     * and keeps the best hit by chooseBetter. The result is also stored in hovered.
     */
    static Hit findHovered(Minecraft client) {
        if (!isToolHeld(client) || client.player == null || client.level == null) return null;

        Vec3 eye = client.player.getEyePosition(1.0F);
        Vec3 look = client.player.getViewVector(1.0F);
        double lx = look.x;
        double ly = look.y;
        double lz = look.z;
        double length = Math.sqrt(lx * lx + ly * ly + lz * lz);
        if (length < 1.0E-9D) return null;
        lx /= length;
        ly /= length;
        lz /= length;

        Hit best = null;
        for (Display display : nearbyDisplays(client)) {
            double cx = display.getX();
            double cy = display.getY();
            double cz = display.getZ();

            // ROTATE shows rings only, so it has no centre handle.
            boolean showCenterHandle = mode == StudioMode.MOVE
                    || mode == StudioMode.SCALE
                    || mode == StudioMode.ATTRIBUTES
                    || mode == StudioMode.DUPLICATE;
            if (showCenterHandle) {
                PickScore center = hitPoint(eye.x, eye.y, eye.z, lx, ly, lz, cx, cy, cz);
                if (center != null && center.distance <= CENTER_PICK_THRESHOLD && center.rayT >= 0.0D && center.rayT <= 10.0D) {
                    // The centre is passed with the preference flag, so it can take over from an
                    // axis hit at a similar depth.
                    best = chooseBetter(best, new Hit(display, null, true, center.rayT, center.distance), true);
                }
            }

            // These two modes act on the whole entity, so they have no axis handles.
            if (mode == StudioMode.ATTRIBUTES || mode == StudioMode.DUPLICATE) continue;

            for (Axis axis : Axis.values()) {
                PickScore score;
                if (mode == StudioMode.ROTATE) {
                    score = hitSquareRing(eye.x, eye.y, eye.z, lx, ly, lz, cx, cy, cz, axis);
                } else {
                    // Move and scale use axis segments of different lengths; rotate uses the rings
                    // instead.
                    double handleLength = mode == StudioMode.SCALE ? SCALE_HANDLE_LENGTH : MOVE_HANDLE_LENGTH;
                    score = hitAxis(eye.x, eye.y, eye.z, lx, ly, lz, cx, cy, cz, axis, handleLength);
                }
                // A hit counts only within PICK_THRESHOLD of the ray and between 0 and 10 blocks
                // ahead of the eye.
                if (score == null || score.distance > PICK_THRESHOLD || score.rayT < 0.0D || score.rayT > 10.0D) continue;
                best = chooseBetter(best, new Hit(display, axis, false, score.rayT, score.distance), false);
            }
        }
        hovered = best;
        return best;
    }

    /**
     * Compares a new hit with the best so far. A centre candidate wins if its depth is within 0.20
     * blocks and its gap is at most CENTER_PICK_THRESHOLD worse: against an axis hit at depth 4.0
     * and gap 0.05, a centre at 4.1 and gap 0.15 wins, since 0.15 is no more than 0.215. Otherwise
     * a gap smaller by more than 0.01 wins, and near-equal gaps go to the nearer hit.
     */
    private static Hit chooseBetter(Hit currentBest, Hit candidate, boolean candidateIsCenter) {
        if (currentBest == null) return candidate;
        if (candidateIsCenter && Math.abs(candidate.rayT - currentBest.rayT) < 0.20D
                && candidate.distance <= currentBest.distance + CENTER_PICK_THRESHOLD) {
            return candidate;
        }
        if (candidate.distance < currentBest.distance - 0.01D) return candidate;
        if (Math.abs(candidate.distance - currentBest.distance) <= 0.01D && candidate.rayT < currentBest.rayT) return candidate;
        return currentBest;
    }

    /**
     * Starts a drag from a hovered handle, saving the entity's position and transformation as the
     * base. ATTRIBUTES mode never drags, and DUPLICATE drags only from the centre handle.
     */
    static void beginDrag(Minecraft client, Hit hit) {
        if (hit == null || hit.entity == null || mode == StudioMode.ATTRIBUTES) return;

        dragging = true;
        dragMode = mode;
        dragged = hit.entity;
        dragAxis = hit.axis;
        dragCenter = hit.center;
        dragUuid = dragged.getUUID();

        baseX = previewX = dragged.getX();
        baseY = previewY = dragged.getY();
        baseZ = previewZ = dragged.getZ();
        // Falls back to the identity transformation when the current one cannot be read, and that
        // fallback can itself be null.
        baseTransform = getCurrentTransformation(dragged);
        previewTransform = baseTransform;
        dragAmount = 0.0D;
        // With no baseline the first updateDrag only records the mouse, so the drag does not jump
        // by the cursor's whole position.
        haveLastMouse = false;
        duplicateGhost = null;
        duplicateNbt = null;
        duplicateType = null;

        if (dragMode == StudioMode.DUPLICATE) {
            // A duplicate needs the centre handle; an axis hit ends the drag at once.
            if (!dragCenter) {
                resetDrag();
                return;
            }
            // Type and data are captured now for the summon command, and the ghost gives a visible
            // copy to move.
            duplicateType = displayTypeId(dragged);
            duplicateNbt = saveEntityNbt(client, dragged);
            duplicateGhost = createClientGhost(client, dragged);
        }

        // Free move keeps the entity's current distance from the eye, clamped to 0.25 to 64
        // blocks. Projecting at once snaps the target onto the look direction, so an entity 5
        // blocks away but off to the side jumps to the point 5 blocks straight ahead.
        if ((dragMode == StudioMode.MOVE || dragMode == StudioMode.DUPLICATE)
                && dragCenter && client != null && client.player != null) {
            Vec3 eye = client.player.getEyePosition(1.0F);
            freeMoveDistance = Math.sqrt(sq(baseX - eye.x) + sq(baseY - eye.y) + sq(baseZ - eye.z));
            freeMoveDistance = clamp(freeMoveDistance, 0.25D, 64.0D);
            updateFreeMoveFromView(client);
        }
    }

    /**
     * Moves the preview by one mouse event. Free move follows the view; other drags turn the
     * larger mouse component into a change to dragAmount and apply it only to the local entity.
     */
    static void updateDrag(Minecraft client, double mouseX, double mouseY) {
        if (!dragging || dragged == null) return;

        // A free move depends only on the view, so mouse coordinates are ignored.
        if ((dragMode == StudioMode.MOVE || dragMode == StudioMode.DUPLICATE) && dragCenter) {
            updateFreeMoveFromView(client);
            return;
        }

        // An axis drag without an axis has nothing to act on.
        if (!dragCenter && dragAxis == null) return;

        if (!haveLastMouse) {
            lastMouseX = mouseX;
            lastMouseY = mouseY;
            haveLastMouse = true;
            return;
        }

        // Each event's movement is limited to 48 pixels per component, so one large jump cannot
        // throw the entity far.
        double dx = clamp(mouseX - lastMouseX, -48.0D, 48.0D);
        double dy = clamp(mouseY - lastMouseY, -48.0D, 48.0D);
        lastMouseX = mouseX;
        lastMouseY = mouseY;
        // The larger component decides the step, and vertical motion is negated so moving the
        // mouse up counts as positive. For dx 3 and dy -5, the step is 5.
        double mouseDelta = Math.abs(dx) >= Math.abs(dy) ? dx : -dy;

        if (dragMode == StudioMode.MOVE) {
            // Move speed scales with the base's distance from the player divided by 4, held
            // between 0.35 and 2. At 8 blocks the scale is 2, so each pixel moves the entity 0.025
            // blocks.
            double distanceScale = client.player == null ? 1.0D : Math.max(0.35D, Math.min(2.0D,
                    Math.sqrt(sq(baseX - client.player.getX()) + sq(baseY - client.player.getY()) + sq(baseZ - client.player.getZ())) / 4.0D));
            dragAmount += mouseDelta * 0.0125D * distanceScale;
            previewX = baseX + dragAxis.x * dragAmount;
            previewY = baseY + dragAxis.y * dragAmount;
            previewZ = baseZ + dragAxis.z * dragAmount;
            // Only the client copy moves here; the server position changes when finishDrag sends
            // tp.
            dragged.setPos(previewX, previewY, previewZ);
        } else if (dragMode == StudioMode.SCALE) {
            // Each pixel adds 0.0125 to dragAmount, which is an additive amount for one axis or
            // sets a factor of 1 plus the amount for a uniform scale.
            dragAmount += mouseDelta * 0.0125D;
            previewTransform = dragCenter
                    ? scaleUniformFromBase(baseTransform, dragAmount)
                    : scaleFromBase(baseTransform, dragAxis, dragAmount);
            applyTransformationClientSide(dragged, previewTransform);
        } else {
            // Rotation is 0.75 degrees per pixel, always measured from the base rotation, so 120
            // pixels gives a 90-degree turn.
            dragAmount += mouseDelta * 0.75D;
            previewTransform = rotateFromBase(baseTransform, dragAxis, dragAmount);
            applyTransformationClientSide(dragged, previewTransform);
        }
    }

    /**
     * Moves the free-move target nearer or farther by mouse wheel. The step is 8 percent of the
     * current distance but at least 0.12, so a distance of 10 with wheel +1 becomes 10.8. Returns
     * whether the wheel was used.
     */
    static boolean adjustFreeMoveDistance(Minecraft client, double wheel) {
        if (!dragging || dragged == null) return false;
        if (!(dragMode == StudioMode.MOVE || dragMode == StudioMode.DUPLICATE)
                || !dragCenter || client == null || client.player == null) return false;

        double step = Math.max(0.12D, freeMoveDistance * 0.08D);
        freeMoveDistance = clamp(freeMoveDistance + wheel * step, 0.25D, 64.0D);
        updateFreeMoveFromView(client);
        return true;
    }

    /**
     * Puts the target freeMoveDistance blocks along the current look direction from the eye, and
     * records in dragAmount how far that is from the base.
     */
    private static void updateFreeMoveFromView(Minecraft client) {
        if (client == null || client.player == null || dragged == null) return;

        Vec3 eye = client.player.getEyePosition(1.0F);
        Vec3 look = client.player.getViewVector(1.0F);
        double lx = look.x;
        double ly = look.y;
        double lz = look.z;
        double length = Math.sqrt(lx * lx + ly * ly + lz * lz);
        if (length < 1.0E-9D) return;

        lx /= length;
        ly /= length;
        lz /= length;
        previewX = eye.x + lx * freeMoveDistance;
        previewY = eye.y + ly * freeMoveDistance;
        previewZ = eye.z + lz * freeMoveDistance;
        dragAmount = Math.sqrt(sq(previewX - baseX) + sq(previewY - baseY) + sq(previewZ - baseZ));
        // A duplicate moves the ghost and leaves the source where it is; a plain move moves the
        // dragged entity itself.
        Display target = dragMode == StudioMode.DUPLICATE && duplicateGhost != null ? duplicateGhost : dragged;
        target.setPos(previewX, previewY, previewZ);
    }

    /**
     * Applies the current preview to the entity again. For free move the view is read again, so
     * the target follows the camera without any mouse event.
     */
    static void reapplyPreview(Minecraft client) {
        if (!dragging || dragged == null) return;
        if ((dragMode == StudioMode.MOVE || dragMode == StudioMode.DUPLICATE) && dragCenter) {
            updateFreeMoveFromView(client);
        } else if (dragMode == StudioMode.MOVE) {
            dragged.setPos(previewX, previewY, previewZ);
        } else if (previewTransform != null) {
            applyTransformationClientSide(dragged, previewTransform);
        }
    }

    /**
     * Ends a drag. Move sends tp, rotate and scale send data merge, and duplicate sends summon,
     * each with an undo command recorded first. Drags that changed nothing only restore the base,
     * and every path ends in resetDrag.
     */
    static void finishDrag(Minecraft client) {
        if (!dragging || dragged == null || dragUuid == null || (!dragCenter && dragAxis == null)) {
            resetDrag();
            return;
        }

        boolean changed;
        // A free move counts as changed when the squared offset is above 1e-10, which is about
        // 0.00001 blocks. Other drags need dragAmount of at least 1e-6 in size.
        if ((dragMode == StudioMode.MOVE || dragMode == StudioMode.DUPLICATE) && dragCenter) {
            changed = sq(previewX - baseX) + sq(previewY - baseY) + sq(previewZ - baseZ) > 1.0E-10D;
        } else {
            changed = Math.abs(dragAmount) >= 1.0E-6D;
        }

        // The duplicate branch does not check changed, so it summons a copy wherever the preview
        // ended.
        if (dragMode == StudioMode.DUPLICATE) {
            // The source goes back to its saved state, because the summoned entity is the copy and
            // the source should not move.
            restoreBase();
            if (duplicateType != null && duplicateNbt != null) {
                // A fresh UUID is written into the copy's data, so the undo command can kill
                // exactly that entity.
                UUID newUuid = UUID.randomUUID();
                String nbtWithUuid = withUuid(duplicateNbt, newUuid);
                String command = String.format(Locale.ROOT, "summon %s %.6f %.6f %.6f %s",
                        duplicateType, previewX, previewY, previewZ, nbtWithUuid);
                String undo = "kill " + newUuid;
                StudioHistory.record("duplicate", undo, command);
                DisplayStudioClient.sendServerCommand(command);
            }
            discardDuplicateGhost();
            resetDrag();
            return;
        }

        if (!changed) {
            // The local entity is put back before the drag fields are cleared, since resetDrag
            // forgets which entity was dragged.
            restoreBase();
            resetDrag();
            return;
        }

        if (dragMode == StudioMode.MOVE) {
            // The entity is addressed by UUID, and undo teleports it back to the base position.
            String command = String.format(Locale.ROOT, "tp %s %.6f %.6f %.6f", dragUuid, previewX, previewY, previewZ);
            String undo = String.format(Locale.ROOT, "tp %s %.6f %.6f %.6f", dragUuid, baseX, baseY, baseZ);
            StudioHistory.record("move", undo, command);
            DisplayStudioClient.sendServerCommand(command);
        } else {
            Transformation endTransform = previewTransform != null ? previewTransform : baseTransform;
            if (endTransform != null && baseTransform != null) {
                String newSnbt = transformationSnbt(endTransform);
                String oldSnbt = transformationSnbt(baseTransform);
                // "{}" means the transformation parts could not be read, so no command or history
                // is made.
                if (!"{}".equals(newSnbt) && !"{}".equals(oldSnbt)) {
                    String command = "data merge entity " + dragUuid + " " + newSnbt;
                    String undo = "data merge entity " + dragUuid + " " + oldSnbt;
                    StudioHistory.record(dragMode == StudioMode.SCALE ? "scale" : "rotate", undo, command);
                    DisplayStudioClient.sendServerCommand(command);
                }
            }
        }
        resetDrag();
    }

    /**
     * Restores the entity and removes the ghost before resetDrag, because resetDrag clears the
     * references these steps need.
     */
    static void cancelDrag() {
        restoreBase();
        discardDuplicateGhost();
        resetDrag();
    }

    /**
     * Short text for the active handle: FREE, COPY or UNIFORM for centre drags, the axis name
     * otherwise, and empty when not dragging.
     */
    static String activeHandleLabel() {
        if (!dragging) return "";
        if (dragCenter) {
            if (dragMode == StudioMode.MOVE) return "FREE";
            if (dragMode == StudioMode.DUPLICATE) return "COPY";
            return "UNIFORM";
        }
        return dragAxis == null ? "" : dragAxis.name();
    }

    /**
     * Puts the base position and, when one was read, the base transformation back on the dragged
     * entity on the client.
     */
    private static void restoreBase() {
        if (dragged == null) return;
        dragged.setPos(baseX, baseY, baseZ);
        if (baseTransform != null) applyTransformationClientSide(dragged, baseTransform);
    }

    /**
     * Clears the drag fields and hovered. The base and preview coordinates keep their old values
     * until the next beginDrag overwrites them, and the ghost is only dropped from the field here,
     * not discarded.
     */
    private static void resetDrag() {
        dragging = false;
        dragged = null;
        dragAxis = null;
        dragCenter = false;
        dragUuid = null;
        dragMode = null;
        baseTransform = null;
        previewTransform = null;
        dragAmount = 0.0D;
        freeMoveDistance = 0.0D;
        haveLastMouse = false;
        duplicateGhost = null;
        duplicateNbt = null;
        duplicateType = null;
        hovered = null;
    }

    /**
     * Moves a display to its next attribute state: NONE, GLOW, GLINT (item displays only), FIRE
     * and back to NONE. It sends the matching data merge and records undo and redo, whose
     * callbacks also reset the local state map.
     */
    static void cycleAttribute(Display display) {
        if (display == null) return;

        UUID uuid = display.getUUID();
        // Entities not yet in the map start at NONE.
        AttributeState oldState = ATTRIBUTE_STATES.getOrDefault(uuid, AttributeState.NONE);
        boolean item = isItemDisplay(display);
        AttributeState newState = switch (oldState) {
            case NONE -> AttributeState.GLOW;
            case GLOW -> item ? AttributeState.GLINT : AttributeState.FIRE;
            case GLINT -> AttributeState.FIRE;
            case FIRE -> AttributeState.NONE;
        };
        // The map is updated before the command is sent, so the label changes even if the server
        // rejects the command.
        ATTRIBUTE_STATES.put(uuid, newState);

        String snbt = attributeBody(newState, item);
        String oldSnbt = attributeBody(oldState, item);
        String command = "data merge entity " + uuid + " " + snbt;
        // The two callbacks run on undo and redo so that ATTRIBUTE_STATES matches the data each
        // command restores.
        StudioHistory.record("attribute", "data merge entity " + uuid + " " + oldSnbt, command,
                () -> ATTRIBUTE_STATES.put(uuid, oldState),
                () -> ATTRIBUTE_STATES.put(uuid, newState));
        DisplayStudioClient.sendServerCommand(command);
    }

    /**
     * Builds the data for one state. Each body sets both Glowing and HasVisualFire, so a state
     * also turns off the others. For item displays only GLINT sets the glint override to 1b and
     * every other state writes 0b; GLOW also sets a glow colour override.
     */
    private static String attributeBody(AttributeState state, boolean item) {
        String itemPart = item
                ? switch (state) {
            case GLOW, FIRE -> ",item:{components:{\"minecraft:enchantment_glint_override\":0b}}";
            case GLINT -> ",item:{components:{\"minecraft:enchantment_glint_override\":1b}}";
            case NONE -> ",item:{components:{\"minecraft:enchantment_glint_override\":0b}}";
        }
                : "";
        return switch (state) {
            case NONE -> "{Glowing:0b,HasVisualFire:0b" + itemPart + "}";
            case GLOW -> "{Glowing:1b,HasVisualFire:0b,glow_color_override:11141375" + itemPart + "}";
            case GLINT -> "{Glowing:0b,HasVisualFire:0b" + itemPart + "}";
            case FIRE -> "{Glowing:0b,HasVisualFire:1b" + itemPart + "}";
        };
    }

    /**
     * Returns the tracked state name, or NONE for a null display or one this tool has not changed.
     */
    static String attributeLabel(Display display) {
        if (display == null) return "NONE";
        return ATTRIBUTE_STATES.getOrDefault(display.getUUID(), AttributeState.NONE).name();
    }

    /**
     * Decided by the runtime class name, not by instanceof.
     */
    private static boolean isItemDisplay(Display display) {
        String className = display.getClass().getName();
        return className.contains("ItemDisplay");
    }

    /**
     * Maps the runtime class name to a summon type id, returning null for anything that is not an
     * item, block or text display.
     */
    private static String displayTypeId(Display display) {
        String className = display.getClass().getName();
        if (className.contains("ItemDisplay")) return "minecraft:item_display";
        if (className.contains("BlockDisplay")) return "minecraft:block_display";
        if (className.contains("TextDisplay")) return "minecraft:text_display";
        return null;
    }

    /**
     * Prepends a UUID tag as four ints, highest bits first. Most bits 0x0000000100000002 give the
     * first two ints 1 and 2. "{}" becomes just the tag, and text that is not a compound is
     * replaced by the tag alone.
     */
    private static String withUuid(String snbt, UUID uuid) {
        if (snbt == null || uuid == null) return snbt;
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        String uuidTag = "UUID:[I;" + (int) (most >> 32) + "," + (int) most + ","
                + (int) (least >> 32) + "," + (int) least + "]";
        String trimmed = snbt.trim();
        if (trimmed.startsWith("{") && trimmed.endsWith("}")) {
            if (trimmed.length() == 2) return "{" + uuidTag + "}";
            return "{" + uuidTag + "," + trimmed.substring(1);
        }
        return "{" + uuidTag + "}";
    }

    /**
     * Serialises the display, strips position, identity and motion tags, and returns the tag's
     * text form, or null when serialising fails.
     */
    private static String saveEntityNbt(Minecraft client, Display display) {
        Object tag = serializeEntityTag(client, display);
        if (tag == null) return null;
        removeTransientDuplicateTags(tag);
        return tag.toString();
    }

    /**
     * Gets the entity's saved data as a compound tag object by reflection, trying two API shapes.
     * First it builds a value output from a discarding problem reporter, with registry access if
     * there is one, calls the entity's save method and builds the result. Otherwise it calls the
     * save method directly on a new CompoundTag. Any failure gives null.
     */
    private static Object serializeEntityTag(Minecraft client, Display display) {
        if (display == null) return null;

        try {
            Class<?> reporterClass = Class.forName("net.minecraft.util.ProblemReporter");
            Object discarding = null;
            try {
                // Uses the DISCARDING field if present, otherwise the first static field of the
                // reporter type that is not null.
                discarding = reporterClass.getField("DISCARDING").get(null);
            } catch (Throwable ignored) {
                for (Field field : reporterClass.getFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) || !reporterClass.isAssignableFrom(field.getType())) continue;
                    discarding = field.get(null);
                    if (discarding != null) break;
                }
            }

            Class<?> tagValueOutputClass = Class.forName("net.minecraft.world.level.storage.TagValueOutput");
            Class<?> valueOutputClass = Class.forName("net.minecraft.world.level.storage.ValueOutput");

            Object registryAccess = null;
            if (client != null && client.level != null) {
                registryAccess = invokeNoArg(client.level, "registryAccess");
            }

            Object output = null;
            // Looks for a static factory returning TagValueOutput that takes the reporter and the
            // registries, in that order.
            for (Method method : tagValueOutputClass.getMethods()) {
                if (!Modifier.isStatic(method.getModifiers()) || !tagValueOutputClass.isAssignableFrom(method.getReturnType())) continue;
                Class<?>[] p = method.getParameterTypes();
                try {
                    if (p.length == 2 && discarding != null && registryAccess != null
                            && p[0].isInstance(discarding) && p[1].isInstance(registryAccess)) {
                        output = method.invoke(null, discarding, registryAccess);
                        break;
                    }
                } catch (Throwable ignored) {
                }
            }
            // Without registry access, or with no two-argument factory, a factory that takes only
            // the reporter is tried.
            if (output == null) {
                for (Method method : tagValueOutputClass.getMethods()) {
                    if (!Modifier.isStatic(method.getModifiers()) || !tagValueOutputClass.isAssignableFrom(method.getReturnType())) continue;
                    Class<?>[] p = method.getParameterTypes();
                    try {
                        if (p.length == 1 && discarding != null && p[0].isInstance(discarding)) {
                            output = method.invoke(null, discarding);
                            break;
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }

            if (output != null) {
                // The save method is searched under several names along the class hierarchy; the
                // parameter must fit ValueOutput.
                Method save = findOneArgMethod(display.getClass(), "saveWithoutId", valueOutputClass);
                if (save == null) save = findOneArgMethod(display.getClass(), "method_5647", valueOutputClass);
                if (save == null) save = findOneArgMethod(display.getClass(), "m_20240_", valueOutputClass);
                if (save != null) {
                    save.invoke(display, output);
                    // The built compound is read through the first of these result method names
                    // that exists.
                    Method result = findNoArgMethod(tagValueOutputClass, "buildResult");
                    if (result == null) result = findNoArgMethod(tagValueOutputClass, "getNbt");
                    if (result == null) result = findNoArgMethod(tagValueOutputClass, "method_71475");
                    if (result == null) result = findNoArgMethod(tagValueOutputClass, "m_404289_");
                    if (result != null) {
                        Object built = result.invoke(output);
                        if (built != null) return built;
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        try {
            Class<?> tagClass = Class.forName("net.minecraft.nbt.CompoundTag");
            Object compound = tagClass.getDeclaredConstructor().newInstance();
            Method save = findOneArgMethod(display.getClass(), "saveWithoutId", tagClass);
            if (save == null) save = findOneArgMethod(display.getClass(), "method_5647", tagClass);
            if (save == null) save = findOneArgMethod(display.getClass(), "m_20240_", tagClass);
            if (save == null) return null;
            Object result = save.invoke(display, compound);
            // If the save method returns a compound tag that is used; otherwise the compound it
            // filled is returned.
            if (result != null && tagClass.isInstance(result)) return result;
            return compound;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Removes the tags that would clash with or override a copy's new UUID and position, as well
     * as its motion, facing, riders, fall state and portal cooldown.
     */
    private static void removeTransientDuplicateTags(Object tag) {
        removeTag(tag, "UUID");
        removeTag(tag, "Pos");
        removeTag(tag, "Motion");
        removeTag(tag, "Rotation");
        removeTag(tag, "Passengers");
        removeTag(tag, "FallDistance");
        removeTag(tag, "OnGround");
        removeTag(tag, "PortalCooldown");
    }

    /**
     * Makes a client-only copy of the source with the same class and entity type. It loads the
     * source's data, places the copy at the base position, gives it a new UUID and negative id,
     * and adds it to the client level. Returns null if any step fails.
     */
    private static Display createClientGhost(Minecraft client, Display source) {
        if (client == null || client.level == null || source == null) return null;
        try {
            Object type = invokeNoArg(source, "getType");
            Object ghost = null;
            for (Constructor<?> constructor : source.getClass().getDeclaredConstructors()) {
                if (constructor.getParameterCount() != 2) continue;
                Class<?>[] p = constructor.getParameterTypes();
                // A two-argument constructor is accepted when it takes the entity type, or
                // anything when the type was not found, followed by the level.
                if ((type == null || p[0].isInstance(type)) && p[1].isInstance(client.level)) {
                    constructor.setAccessible(true);
                    ghost = constructor.newInstance(type, client.level);
                    break;
                }
            }
            if (!(ghost instanceof Display display)) return null;
            copyEntityNbt(client, source, display);
            display.setPos(baseX, baseY, baseZ);
            setGhostIdentity(display);
            addClientEntity(client, display);
            return display;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Loads the source's data into the target, leaving out only UUID and position, so the ghost
     * keeps the source's facing and looks. A value-input path is tried first and a CompoundTag
     * load method second; failures are ignored.
     */
    private static void copyEntityNbt(Minecraft client, Display source, Display target) {
        Object tag = serializeEntityTag(client, source);
        if (tag == null || target == null) return;
        removeTag(tag, "UUID");
        removeTag(tag, "Pos");

        try {
            Class<?> reporterClass = Class.forName("net.minecraft.util.ProblemReporter");
            Object discarding = null;
            try {
                discarding = reporterClass.getField("DISCARDING").get(null);
            } catch (Throwable ignored) {
                for (Field field : reporterClass.getFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) || !reporterClass.isAssignableFrom(field.getType())) continue;
                    discarding = field.get(null);
                    if (discarding != null) break;
                }
            }
            Object registryAccess = client != null && client.level != null ? invokeNoArg(client.level, "registryAccess") : null;
            Class<?> tagValueInputClass = Class.forName("net.minecraft.world.level.storage.TagValueInput");
            Class<?> valueInputClass = Class.forName("net.minecraft.world.level.storage.ValueInput");
            Object input = null;
            // Looks for a static factory taking reporter, registries and tag, in that order, that
            // returns a ValueInput.
            for (Method method : tagValueInputClass.getMethods()) {
                if (!Modifier.isStatic(method.getModifiers()) || !valueInputClass.isAssignableFrom(method.getReturnType())) continue;
                Class<?>[] p = method.getParameterTypes();
                try {
                    if (p.length == 3 && discarding != null && registryAccess != null
                            && p[0].isInstance(discarding) && p[1].isInstance(registryAccess)
                            && p[2].isInstance(tag)) {
                        input = method.invoke(null, discarding, registryAccess, tag);
                        break;
                    }
                } catch (Throwable ignored) {
                }
            }

            if (input != null) {
                Method load = findOneArgMethod(target.getClass(), "load", valueInputClass);
                if (load == null) load = findOneArgMethod(target.getClass(), "method_5651", valueInputClass);
                if (load == null) load = findOneArgMethod(target.getClass(), "m_20258_", valueInputClass);
                if (load != null) {
                    load.invoke(target, input);
                    // Returning here keeps the CompoundTag path from loading the data a second
                    // time.
                    return;
                }
            }
        } catch (Throwable ignored) {
        }

        try {
            Class<?> tagClass = Class.forName("net.minecraft.nbt.CompoundTag");
            if (!tagClass.isInstance(tag)) return;
            Method load = findOneArgMethod(target.getClass(), "load", tagClass);
            if (load == null) load = findOneArgMethod(target.getClass(), "method_5651", tagClass);
            if (load == null) load = findOneArgMethod(target.getClass(), "m_20258_", tagClass);
            if (load != null) load.invoke(target, tag);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Gives the ghost a random UUID and the next negative id, so it does not share identity with
     * its source. Each step is skipped quietly if its setter is missing.
     */
    private static void setGhostIdentity(Display display) {
        try {
            Method setUuid = findOneArgMethod(display.getClass(), "setUUID", UUID.class);
            if (setUuid != null) setUuid.invoke(display, UUID.randomUUID());
        } catch (Throwable ignored) {
        }
        try {
            Method setId = findOneArgMethod(display.getClass(), "setId", int.class);
            if (setId != null) setId.invoke(display, nextGhostId--);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Adds the ghost to the client level through an addEntity method that takes either the entity
     * alone or an int id and the entity. The second form uses up another ghost id.
     */
    private static void addClientEntity(Minecraft client, Display display) {
        try {
            for (Method method : client.level.getClass().getMethods()) {
                if (!method.getName().equals("addEntity")) continue;
                Class<?>[] p = method.getParameterTypes();
                if (p.length == 1 && p[0].isAssignableFrom(display.getClass())) {
                    method.invoke(client.level, display);
                    return;
                }
                if (p.length == 2 && p[0] == int.class && p[1].isAssignableFrom(display.getClass())) {
                    method.invoke(client.level, nextGhostId--, display);
                    return;
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Calls discard on the ghost if it can be found, and clears the field even when the call
     * fails.
     */
    private static void discardDuplicateGhost() {
        if (duplicateGhost == null) return;
        try {
            Method discard = findNoArgMethod(duplicateGhost.getClass(), "discard");
            if (discard != null) discard.invoke(duplicateGhost);
        } catch (Throwable ignored) {
        }
        duplicateGhost = null;
    }

    /**
     * Removes a key from a tag object through its remove(String) method, doing nothing if the tag
     * is null or has no such method.
     */
    private static void removeTag(Object tag, String key) {
        if (tag == null) return;
        try {
            Method remove = findOneArgMethod(tag.getClass(), "remove", String.class);
            if (remove != null) remove.invoke(tag, key);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Walks from owner up through its superclasses and returns the first declared method with this
     * name and one parameter whose type fits arg in either direction. It is made accessible so
     * private members can be called.
     */
    private static Method findOneArgMethod(Class<?> owner, String name, Class<?> arg) {
        Class<?> current = owner;
        while (current != null) {
            try {
                for (Method method : current.getDeclaredMethods()) {
                    if (!method.getName().equals(name) || method.getParameterCount() != 1) continue;
                    Class<?> parameter = method.getParameterTypes()[0];
                    if (parameter == arg || parameter.isAssignableFrom(arg) || arg.isAssignableFrom(parameter)) {
                        method.setAccessible(true);
                        return method;
                    }
                }
            } catch (Throwable ignored) {
            }
            current = current.getSuperclass();
        }
        return null;
    }

    /**
     * Reads the transformation from the display's render state by calling its transformation
     * holder's get method with a float of 1.0. On any failure it returns the identity, which may
     * be null.
     */
    private static Transformation getCurrentTransformation(Display display) {
        try {
            Method renderStateMethod = Display.class.getMethod("renderState");
            Object renderState = renderStateMethod.invoke(display);
            if (renderState != null) {
                Method transformationMethod = findNoArgMethod(renderState.getClass(), "transformation");
                Object transformationObj = transformationMethod == null ? null : transformationMethod.invoke(renderState);
                if (transformationObj != null) {
                    for (Method method : transformationObj.getClass().getMethods()) {
                        if (method.getName().equals("get") && method.getParameterCount() == 1
                                && (method.getParameterTypes()[0] == float.class || method.getParameterTypes()[0] == Float.class)) {
                            method.setAccessible(true);
                            Object result = method.invoke(transformationObj, 1.0F);
                            if (result instanceof Transformation transformation) return transformation;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return identityTransformation();
    }

    /**
     * Tries a public IDENTITY field, then a private one, then a static identity() method; null if
     * none gives a Transformation.
     */
    private static Transformation identityTransformation() {
        try {
            Field field;
            try {
                field = Transformation.class.getField("IDENTITY");
            } catch (NoSuchFieldException ignored) {
                field = Transformation.class.getDeclaredField("IDENTITY");
                field.setAccessible(true);
            }
            Object value = field.get(null);
            if (value instanceof Transformation transformation) return transformation;
        } catch (Throwable ignored) {
        }

        try {
            Object value = Transformation.class.getMethod("identity").invoke(null);
            if (value instanceof Transformation transformation) return transformation;
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Turns the left rotation of base by amountDegrees about a world axis and keeps translation,
     * scale and right rotation. The axis-angle quaternion uses half the angle: 90 degrees about Y
     * gives (0, 0.7071, 0, 0.7071).
     */
    private static Transformation rotateFromBase(Transformation base, Axis axis, double amountDegrees) {
        if (base == null) return null;
        try {
            Quaternionfc leftBase = leftRotation(base);
            Vector3fc translation = translation(base);
            Vector3fc scale = scale(base);
            Quaternionfc rightRotation = rightRotation(base);
            if (leftBase == null || translation == null || scale == null || rightRotation == null) return base;

            double radians = Math.toRadians(amountDegrees) * 0.5D;
            double sin = Math.sin(radians);
            double cos = Math.cos(radians);
            double qx = axis.x * sin;
            double qy = axis.y * sin;
            double qz = axis.z * sin;
            double qw = cos;

            float x1 = leftBase.x();
            float y1 = leftBase.y();
            float z1 = leftBase.z();
            float w1 = leftBase.w();
            // Hamilton product with the new rotation on the left, so the turn is applied after the
            // existing left rotation.
            float newX = (float) (qw * x1 + qx * w1 + qy * z1 - qz * y1);
            float newY = (float) (qw * y1 - qx * z1 + qy * w1 + qz * x1);
            float newZ = (float) (qw * z1 + qx * y1 - qy * x1 + qz * w1);
            float newW = (float) (qw * w1 - qx * x1 - qy * y1 - qz * z1);

            // Renormalising removes float drift; the 1e-12 floor avoids dividing by zero.
            float inv = (float) (1.0D / Math.max(1.0E-12D, Math.sqrt(newX * newX + newY * newY + newZ * newZ + newW * newW)));
            return newTransformation(translation, new Quaternionf(newX * inv, newY * inv, newZ * inv, newW * inv), scale, rightRotation);
        } catch (Throwable ignored) {
            return base;
        }
    }

    /**
     * Adds amount to one axis of the base scale, clamped to 0.01 to 64, so scale y 1.0 with amount
     * 0.5 becomes 1.5. Other parts are kept, and on any failure the base is returned unchanged.
     */
    private static Transformation scaleFromBase(Transformation base, Axis axis, double amount) {
        if (base == null) return null;
        try {
            Quaternionfc left = leftRotation(base);
            Vector3fc translation = translation(base);
            Vector3fc scale = scale(base);
            Quaternionfc right = rightRotation(base);
            if (left == null || translation == null || scale == null || right == null) return base;

            float sx = scale.x();
            float sy = scale.y();
            float sz = scale.z();
            if (axis == Axis.X) sx = clampScale(sx + (float) amount);
            else if (axis == Axis.Y) sy = clampScale(sy + (float) amount);
            else sz = clampScale(sz + (float) amount);
            return newTransformation(translation, left, new Vector3f(sx, sy, sz), right);
        } catch (Throwable ignored) {
            return base;
        }
    }

    /**
     * Multiplies every scale component by 1 plus amount, with the factor held to 0.01 to 64. Scale
     * (2,1,1) with amount -0.5 becomes (1,0.5,0.5), and amount -1.2 gives factor 0.01.
     */
    private static Transformation scaleUniformFromBase(Transformation base, double amount) {
        if (base == null) return null;
        try {
            Quaternionfc left = leftRotation(base);
            Vector3fc translation = translation(base);
            Vector3fc scale = scale(base);
            Quaternionfc right = rightRotation(base);
            if (left == null || translation == null || scale == null || right == null) return base;

            float factor = (float) Math.max(0.01D, Math.min(64.0D, 1.0D + amount));
            return newTransformation(translation, left, new Vector3f(
                    clampScale(scale.x() * factor),
                    clampScale(scale.y() * factor),
                    clampScale(scale.z() * factor)
            ), right);
        } catch (Throwable ignored) {
            return base;
        }
    }

    /**
     * Clamps one scale component to between 0.01 and 64.
     */
    private static float clampScale(float value) {
        return Math.max(0.01F, Math.min(64.0F, value));
    }

    /**
     * Builds a Transformation through the first four-argument constructor whose parameter types
     * accept translation, left rotation, scale and right rotation in that order. Null values match
     * any type, and null is returned when no constructor fits.
     */
    private static Transformation newTransformation(Vector3fc translation, Quaternionfc leftRotation,
                                                    Vector3fc scale, Quaternionfc rightRotation) {
        try {
            Object[] values = new Object[]{translation, leftRotation, scale, rightRotation};
            for (Constructor<?> constructor : Transformation.class.getDeclaredConstructors()) {
                if (constructor.getParameterCount() != 4) continue;
                Class<?>[] types = constructor.getParameterTypes();
                boolean ok = true;
                for (int i = 0; i < 4; i++) {
                    if (values[i] != null && !types[i].isAssignableFrom(values[i].getClass())) {
                        ok = false;
                        break;
                    }
                }
                if (ok) {
                    constructor.setAccessible(true);
                    Object result = constructor.newInstance(values);
                    if (result instanceof Transformation transformation) return transformation;
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Reads translation under either name and returns null if the result is not a Vector3fc.
     */
    private static Vector3fc translation(Transformation transformation) {
        Object result = invokeNoArg(transformation, "translation", "getTranslation");
        return result instanceof Vector3fc vector ? vector : null;
    }

    private static Quaternionfc leftRotation(Transformation transformation) {
        Object result = invokeNoArg(transformation, "leftRotation", "getLeftRotation");
        return result instanceof Quaternionfc quaternion ? quaternion : null;
    }

    private static Vector3fc scale(Transformation transformation) {
        Object result = invokeNoArg(transformation, "scale", "getScale");
        return result instanceof Vector3fc vector ? vector : null;
    }

    private static Quaternionfc rightRotation(Transformation transformation) {
        Object result = invokeNoArg(transformation, "rightRotation", "getRightRotation");
        return result instanceof Quaternionfc quaternion ? quaternion : null;
    }

    /**
     * Calls the first named no-argument method that exists and does not throw. A method that
     * returns null ends the search with null, and later names are not tried.
     */
    private static Object invokeNoArg(Object target, String... names) {
        if (target == null) return null;
        for (String name : names) {
            try {
                Method method = findNoArgMethod(target.getClass(), name);
                if (method == null) continue;
                return method.invoke(target);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Tries public methods, inherited ones included, then methods declared on this class, made
     * accessible; null if neither is found.
     */
    private static Method findNoArgMethod(Class<?> owner, String name) {
        try {
            return owner.getMethod(name);
        } catch (Throwable ignored) {
            try {
                Method method = owner.getDeclaredMethod(name);
                method.setAccessible(true);
                return method;
            } catch (Throwable ignoredAgain) {
                return null;
            }
        }
    }

    /**
     * Applies a transformation to the local entity only; if no setter was found, nothing happens.
     */
    private static void applyTransformationClientSide(Display display, Transformation transformation) {
        if (display == null || transformation == null) return;
        try {
            Method setter = getSetTransformationMethod();
            if (setter != null) setter.invoke(display, transformation);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Takes the first method declared on Display with one Transformation parameter and a void
     * return, and caches it, or null, for every later call.
     */
    private static Method getSetTransformationMethod() {
        if (lookedForSetTransformation) return setTransformationMethod;
        lookedForSetTransformation = true;
        try {
            for (Method method : Display.class.getDeclaredMethods()) {
                if (method.getParameterCount() == 1 && method.getParameterTypes()[0] == Transformation.class
                        && method.getReturnType() == void.class) {
                    method.setAccessible(true);
                    setTransformationMethod = method;
                    break;
                }
            }
        } catch (Throwable ignored) {
        }
        return setTransformationMethod;
    }

    /**
     * Formats all four parts as float literals with seven decimals for a data merge, and also sets
     * interpolation_duration to 0. Returns "{}" when any part cannot be read.
     */
    private static String transformationSnbt(Transformation transformation) {
        Vector3fc t = translation(transformation);
        Quaternionfc l = leftRotation(transformation);
        Vector3fc s = scale(transformation);
        Quaternionfc r = rightRotation(transformation);
        if (t == null || l == null || s == null || r == null) return "{}";
        return String.format(Locale.ROOT,
                "{transformation:{translation:[%.7ff,%.7ff,%.7ff],left_rotation:[%.7ff,%.7ff,%.7ff,%.7ff],scale:[%.7ff,%.7ff,%.7ff],right_rotation:[%.7ff,%.7ff,%.7ff,%.7ff]},interpolation_duration:0}",
                t.x(), t.y(), t.z(),
                l.x(), l.y(), l.z(), l.w(),
                s.x(), s.y(), s.z(),
                r.x(), r.y(), r.z(), r.w()
        );
    }

    /**
     * The handle is a segment from AXIS_CENTER_GAP to handleLength along the positive axis only;
     * for move on X it runs from cx+0.13 to cx+0.92.
     */
    private static PickScore hitAxis(double originX, double originY, double originZ,
                                     double lookX, double lookY, double lookZ,
                                     double centerX, double centerY, double centerZ,
                                     Axis axis, double handleLength) {
        double startX = centerX + axis.x * AXIS_CENTER_GAP;
        double startY = centerY + axis.y * AXIS_CENTER_GAP;
        double startZ = centerZ + axis.z * AXIS_CENTER_GAP;
        double endX = centerX + axis.x * handleLength;
        double endY = centerY + axis.y * handleLength;
        double endZ = centerZ + axis.z * handleLength;
        return raySegment(originX, originY, originZ, lookX, lookY, lookZ, startX, startY, startZ, endX, endY, endZ);
    }

    /**
     * A segment with equal ends makes raySegment measure the perpendicular gap from the point to
     * the ray.
     */
    private static PickScore hitPoint(double originX, double originY, double originZ,
                                      double lookX, double lookY, double lookZ,
                                      double pointX, double pointY, double pointZ) {
        return raySegment(originX, originY, originZ, lookX, lookY, lookZ, pointX, pointY, pointZ, pointX, pointY, pointZ);
    }

    /**
     * Tests the four edges of a square of half-size GIZMO_SIZE lying in the plane through the
     * centre that is perpendicular to the axis. Returns the edge with the smallest gap, with that
     * edge's rayT.
     */
    private static PickScore hitSquareRing(double originX, double originY, double originZ,
                                           double lookX, double lookY, double lookZ,
                                           double centerX, double centerY, double centerZ, Axis axis) {
        double s = GIZMO_SIZE;
        double[][] corners;
        if (axis == Axis.X) {
            corners = new double[][]{
                    {centerX, centerY - s, centerZ - s},
                    {centerX, centerY + s, centerZ - s},
                    {centerX, centerY + s, centerZ + s},
                    {centerX, centerY - s, centerZ + s}
            };
        } else if (axis == Axis.Y) {
            corners = new double[][]{
                    {centerX - s, centerY, centerZ - s},
                    {centerX + s, centerY, centerZ - s},
                    {centerX + s, centerY, centerZ + s},
                    {centerX - s, centerY, centerZ + s}
            };
        } else {
            corners = new double[][]{
                    {centerX - s, centerY - s, centerZ},
                    {centerX + s, centerY - s, centerZ},
                    {centerX + s, centerY + s, centerZ},
                    {centerX - s, centerY + s, centerZ}
            };
        }
        PickScore best = null;
        for (int i = 0; i < 4; i++) {
            double[] a = corners[i];
            // "& 3" wraps index 3 back to 0, which closes the square.
            double[] b = corners[(i + 1) & 3];
            PickScore score = raySegment(originX, originY, originZ, lookX, lookY, lookZ,
                    a[0], a[1], a[2], b[0], b[1], b[2]);
            if (best == null || score.distance < best.distance) best = score;
        }
        return best;
    }

    // Closest approach between the view ray and a segment: ray parameter and gap distance.
    private static PickScore raySegment(double originX, double originY, double originZ,
                                        double lookX, double lookY, double lookZ,
                                        double startX, double startY, double startZ,
                                        double endX, double endY, double endZ) {
        // Closest points between the ray origin + t·look and the segment start + s·D. a, b and c
        // are dot products of the directions; d and e project the offset from the segment start to
        // the origin.
        double dx = endX - startX;
        double dy = endY - startY;
        double dz = endZ - startZ;
        double ox = originX - startX;
        double oy = originY - startY;
        double oz = originZ - startZ;
        double a = lookX * lookX + lookY * lookY + lookZ * lookZ;
        double b = lookX * dx + lookY * dy + lookZ * dz;
        double c = dx * dx + dy * dy + dz * dz;
        double d = lookX * ox + lookY * oy + lookZ * oz;
        double e = dx * ox + dy * oy + dz * oz;
        double denom = a * c - b * b;

        double rayT;
        double segT;
        // A zero-length segment is a point, so it is projected onto the ray, held at t ≥ 0.
        if (c < 1.0E-12D) {
            segT = 0.0D;
            rayT = Math.max(0.0D, -d / a);
        } else if (Math.abs(denom) < 1.0E-12D) {
            segT = clamp(e / c, 0.0D, 1.0D);
            rayT = Math.max(0.0D, (b * segT - d) / a);
        } else {
            // The general solution. Eye at 0 looking along +Z with a segment from (1,-1,5) to
            // (1,1,5) gives a=1, b=0, c=4, d=-5, e=2, so rayT=5 and segT=0.5, and the gap is 1.
            rayT = (b * e - c * d) / denom;
            segT = (a * e - b * d) / denom;
            // One out-of-range parameter is clamped and the other recomputed against it, with rayT
            // never below zero.
            if (rayT < 0.0D) {
                rayT = 0.0D;
                segT = clamp(e / c, 0.0D, 1.0D);
            } else if (segT < 0.0D) {
                segT = 0.0D;
                rayT = Math.max(0.0D, (-d) / a);
            } else if (segT > 1.0D) {
                segT = 1.0D;
                rayT = Math.max(0.0D, (b - d) / a);
            }
        }
        // The gap is measured between the two resulting points.
        double px = originX + rayT * lookX;
        double py = originY + rayT * lookY;
        double pz = originZ + rayT * lookZ;
        double qx = startX + segT * dx;
        double qy = startY + segT * dy;
        double qz = startZ + segT * dz;
        double distance = Math.sqrt(sq(px - qx) + sq(py - qy) + sq(pz - qz));
        return new PickScore(rayT, distance);
    }

    private static double sq(double value) {
        return value * value;
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * rayT is the distance in blocks along the normalised look direction; distance is the gap
     * between ray and target.
     */
    private record PickScore(double rayT, double distance) {
    }

    /**
     * Unit vectors, used as move directions, scale axes and rotation axes.
     */
    enum Axis {
        X(1, 0, 0),
        Y(0, 1, 0),
        Z(0, 0, 1);

        final double x;
        final double y;
        final double z;

        Axis(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    /**
     * Only one state holds at a time; GLINT is only reached for item displays.
     */
    enum AttributeState {
        NONE,
        GLOW,
        GLINT,
        FIRE
    }

    /**
     * axis is null when center is true; rayT and distance come from the pick that produced the
     * hit.
     */
    record Hit(Display entity, Axis axis, boolean center, double rayT, double distance) {
    }
}
