/*
 * Draws a two-line mode and help readout on the HUD and, in the world pass, gizmo handles, origin
 * cubes or a red delete box around nearby display entities while the studio tool is held. Both
 * passes read the static fields of StudioState (mode, dragging, hovered, dragged, deleteTarget).
 * The world pass first refreshes hover, delete target or drag preview in StudioState, then reads
 * those fields to choose which handles to thicken. All geometry goes through line, box, quad and
 * vertex: each segment becomes a small solid box of quads in camera-relative coordinates. Those
 * boxes are pushed into RenderContext buffers built on the same position-colour pipeline.
 */
package com.openai.displaystudio;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;

import fi.dy.masa.malilib.gui.GuiBase;
import fi.dy.masa.malilib.interfaces.IRenderer;
import fi.dy.masa.malilib.render.GuiContext;
import fi.dy.masa.malilib.render.MaLiLibPipelines;
import fi.dy.masa.malilib.render.RenderContext;
import fi.dy.masa.malilib.render.RenderUtils;
import fi.dy.masa.malilib.util.GuiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.Display;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4fc;
import org.joml.Vector4f;

public final class StudioRenderer implements IRenderer {
    /**
     * The only instance, since the constructor is private; it keeps no fields of its own, so all
     * per-frame state lives in StudioState.
     */
    static final StudioRenderer INSTANCE = new StudioRenderer();

    /**
     * Section names passed to RenderContext; handle gizmos and the delete box use this one, and
     * origin cubes use CENTER_SECTION in a separate context.
     */
    private static final Supplier<String> SECTION = () -> "displaystudio:gizmos";
    private static final Supplier<String> CENTER_SECTION = () -> "displaystudio:center";
    /**
     * Alpha shared by axis handles; origin cubes go through thinLine at full alpha instead.
     */
    private static final float GIZMO_ALPHA = 0.75F;

    /**
     * Base thickness of every drawn segment in blocks: 1/32 = 0.03125. line() pads half of it on
     * each side, so a segment's box is 0.03125 thick, or 0.0421875 when its width is 3 or more.
     */
    private static final double GIZMO_STROKE = 1.0D / 32.0D;


    private StudioRenderer() {
    }

    @Override
    public void onExtractGuiOverlayPost(GuiContext ctx, float tickDelta, ProfilerFiller profiler) {
        Minecraft client = Minecraft.getInstance();
        if (!StudioState.isToolHeld(client) || GuiUtils.getCurrentScreen() != null) {
            return;
        }

        int y = GuiUtils.getScaledWindowHeight() - 29;
        // Shift selects delete mode only while no drag is running, so pressing Shift mid-drag
        // keeps the drag's label; the world pass uses the same test, so the text and the highlight
        // agree.
        boolean deleteMode = GuiBase.isShiftDown() && !StudioState.dragging;
        // Both switches cover every StudioMode constant; a new mode needs a case in each, or this
        // code will not compile.
        String label = deleteMode ? "DELETE" : switch (StudioState.mode) {
            case ROTATE -> "ROTATE";
            case MOVE -> "MOVE";
            case SCALE -> "SCALE";
            case ATTRIBUTES -> "ATTRIBUTES";
            case DUPLICATE -> "DUPLICATE";
        };
        // Colours are ARGB with full alpha; delete and ROTATE share the same red.
        int color = deleteMode ? 0xFFFF3030 : switch (StudioState.mode) {
            case ROTATE -> 0xFFFF3030;
            case MOVE -> 0xFF358CFF;
            case SCALE -> 0xFF35E05A;
            case ATTRIBUTES -> 0xFFD65CFF;
            case DUPLICATE -> 0xFFFFFFFF;
        };
        ctx.drawString(ctx.fontRenderer(), "Display Studio  |  " + label, 6, y, color);

        String help;
        if (deleteMode) {
            help = StudioState.deleteTarget != null
                ? "LMB: delete highlighted display  |  block breaking disabled"
                : "Look at a display + LMB: delete  |  block breaking disabled";
        } else if (StudioState.dragging) {
            // Only reached while dragging, so formatAmount always takes its dragging branches
            // here.
            help = "RMB release: apply once  |  " + StudioState.activeHandleLabel() + " " + formatAmount();
        } else {
            if (StudioState.mode == StudioMode.ATTRIBUTES) {
                StudioState.Hit hovered = StudioState.hovered;
                // With nothing hovered the attribute shows as NONE rather than reading a null
                // entity.
                String attribute = hovered == null ? "NONE" : StudioState.attributeLabel(hovered.entity());
                help = "RMB white cube: cycle attribute  |  current: " + attribute;
            } else if (StudioState.mode == StudioMode.DUPLICATE) {
                help = "RMB white cube: duplicate + free move  |  wheel while held: distance";
            } else {
                help = "Ctrl + wheel: switch mode  |  RMB drag handle";
            }
        }
        ctx.drawString(ctx.fontRenderer(), help, 6, y + 10, color);
    }

    private static String formatAmount() {
        // Uses the mode the drag started in when one is recorded, so the unit follows the drag
        // even if StudioState.mode differs.
        StudioMode mode = StudioState.dragging && StudioState.dragMode != null ? StudioState.dragMode : StudioState.mode;
        if (mode == StudioMode.ROTATE) {
            // Rotation prints as degrees to one place, e.g. dragAmount 12.34 gives "12.3°".
            return String.format(Locale.ROOT, "%.1f°", StudioState.dragAmount);
        }
        if (mode == StudioMode.SCALE) {
            // Scale prints a signed three-place delta, e.g. 0.5 gives "+0.500 scale".
            return String.format(Locale.ROOT, "%+.3f scale", StudioState.dragAmount);
        }
        // A move or duplicate drag on the centre cube reports freeMoveDistance instead of a delta,
        // e.g. 3.0 gives "3.00 blocks away".
        if (StudioState.dragging && (mode == StudioMode.MOVE || mode == StudioMode.DUPLICATE) && StudioState.dragCenter) {
            return String.format(Locale.ROOT, "%.2f blocks away", StudioState.freeMoveDistance);
        }
        // The remaining case is an axis move, e.g. -0.25 gives "-0.250 blocks".
        return String.format(Locale.ROOT, "%+.3f blocks", StudioState.dragAmount);
    }

    @Override
    public void onRenderWorldLast(RenderTarget framebuffer, Matrix4fc modelView, CameraRenderState camera, Frustum frustum, RenderBuffers renderBuffers, GpuBufferSlice translucentVertexBuffer, Vector4f frustumPlanes, ProfilerFiller profiler) {
        Minecraft client = Minecraft.getInstance();
        // If the tool is put away or the world or player is gone mid-drag, the drag is cancelled
        // here, so it does not resume when the tool returns.
        if (!StudioState.isToolHeld(client) || client.level == null || client.player == null) {
            if (StudioState.dragging) {
                StudioState.cancelDrag();
            }
            return;
        }

        // Exactly one of three refresh paths runs per frame, and each clears the target the others
        // use, so a stale hover or delete target is never drawn.
        boolean deleteMode = GuiBase.isShiftDown() && !StudioState.dragging;
        if (deleteMode) {
            StudioState.hovered = null;
            StudioState.findDeleteTarget(client);
        } else if (!StudioState.dragging) {
            StudioState.deleteTarget = null;
            StudioState.findHovered(client);
        } else {
            StudioState.deleteTarget = null;
            // During a drag no new hover is searched; the preview is reapplied to the dragged
            // display each frame instead.
            StudioState.reapplyPreview(client);
        }

        // Copied into a mutable list so the dragged display can be added when nearbyDisplays no
        // longer includes it, for example after it was moved out of the search range.
        List<Display> draw = new ArrayList<>(StudioState.nearbyDisplays(client));
        if (StudioState.dragging && StudioState.dragged != null && !draw.contains(StudioState.dragged)) {
            draw.add(StudioState.dragged);
        }
        if (draw.isEmpty()) {
            return;
        }

        // Subtracted from every vertex, so all buffered positions are relative to the camera.
        Vec3 cam = RenderUtils.camPos();
        // Delete mode draws only the red box and returns before any handles or origin cubes.
        if (deleteMode) {
            if (StudioState.deleteTarget != null) {
                drawDeleteHighlight(cam, StudioState.deleteTarget);
            }
            return;
        }

        // Axis handles exist only for ROTATE, SCALE and MOVE; ATTRIBUTES and DUPLICATE show only
        // the origin cubes drawn below.
        if (StudioState.mode != StudioMode.ATTRIBUTES && StudioState.mode != StudioMode.DUPLICATE) {
            try (RenderContext context = new RenderContext(SECTION, MaLiLibPipelines.POSITION_COLOR_MASA_NO_DEPTH_NO_CULL, 0)) {
                BufferBuilder buffer = context.getBuilder();
                // Each display gets three handles at its own position, and at most one of them is
                // thickened by isHot.
                for (Display display : draw) {

                    double x = display.getX();
                    double y = display.getY();
                    double z = display.getZ();

                    if (StudioState.mode == StudioMode.ROTATE) {
                        drawRing(buffer, cam, x, y, z, StudioState.Axis.X, isHot(display, StudioState.Axis.X));
                        drawRing(buffer, cam, x, y, z, StudioState.Axis.Y, isHot(display, StudioState.Axis.Y));
                        drawRing(buffer, cam, x, y, z, StudioState.Axis.Z, isHot(display, StudioState.Axis.Z));
                    } else if (StudioState.mode == StudioMode.SCALE) {
                        drawScaleAxis(buffer, cam, x, y, z, StudioState.Axis.X, isHot(display, StudioState.Axis.X));
                        drawScaleAxis(buffer, cam, x, y, z, StudioState.Axis.Y, isHot(display, StudioState.Axis.Y));
                        drawScaleAxis(buffer, cam, x, y, z, StudioState.Axis.Z, isHot(display, StudioState.Axis.Z));
                    } else {
                        drawMoveAxis(buffer, cam, x, y, z, StudioState.Axis.X, isHot(display, StudioState.Axis.X));
                        drawMoveAxis(buffer, cam, x, y, z, StudioState.Axis.Y, isHot(display, StudioState.Axis.Y));
                        drawMoveAxis(buffer, cam, x, y, z, StudioState.Axis.Z, isHot(display, StudioState.Axis.Z));
                    }
                }
                // build() yields null when nothing was added, so draw is only called with real
                // mesh data.
                try (MeshData meshData = buffer.build()) {
                    if (meshData != null) {
                        context.draw(meshData, false, true);
                    }
                }
            } catch (Throwable ignored) {
                // rendering errors are swallowed
            }
        }

        // Origin cubes are drawn for every listed display in all non-delete modes, in their own
        // context after the handles.
        try (RenderContext context = new RenderContext(CENTER_SECTION, MaLiLibPipelines.POSITION_COLOR_MASA_NO_DEPTH_NO_CULL, 0)) {
            BufferBuilder buffer = context.getBuilder();
            for (Display display : draw) {
                double x = display.getX();
                double y = display.getY();
                double z = display.getZ();
                // While duplicating, the dragged display's cube follows the preview position
                // rather than the entity's current position.
                if (StudioState.mode == StudioMode.DUPLICATE && StudioState.dragging
                    && display == StudioState.dragged) {
                    x = StudioState.previewX;
                    y = StudioState.previewY;
                    z = StudioState.previewZ;
                }

                drawOriginCube(buffer, cam, x, y, z, isCenterHot(display));
            }
            try (MeshData meshData = buffer.build()) {
                if (meshData != null) {
                    context.draw(meshData, false, true);
                }
            }
        } catch (Throwable ignored) {
            // rendering errors are swallowed
        }
    }

    /**
     * Draws a red wire cube with half-size 0.34, so 0.68 blocks per edge, around the display
     * origin. Width 3.2 is past the 3.0 threshold, so its twelve edges use the thicker stroke.
     */
    private static void drawDeleteHighlight(Vec3 cam, Display display) {
        try (RenderContext context = new RenderContext(SECTION, MaLiLibPipelines.POSITION_COLOR_MASA_NO_DEPTH_NO_CULL, 0)) {
            BufferBuilder buffer = context.getBuilder();
            double x = display.getX();
            double y = display.getY();
            double z = display.getZ();
            double s = 0.34D;
            float[] c = new float[] {1.0F, 0.03F, 0.03F};
            float width = 3.20F;
            float alpha = 0.92F;
            double minX = x - s, maxX = x + s, minY = y - s, maxY = y + s, minZ = z - s, maxZ = z + s;

            line(buffer, cam, minX, minY, minZ, maxX, minY, minZ, c, width, alpha);
            line(buffer, cam, maxX, minY, minZ, maxX, maxY, minZ, c, width, alpha);
            line(buffer, cam, maxX, maxY, minZ, minX, maxY, minZ, c, width, alpha);
            line(buffer, cam, minX, maxY, minZ, minX, minY, minZ, c, width, alpha);
            line(buffer, cam, minX, minY, maxZ, maxX, minY, maxZ, c, width, alpha);
            line(buffer, cam, maxX, minY, maxZ, maxX, maxY, maxZ, c, width, alpha);
            line(buffer, cam, maxX, maxY, maxZ, minX, maxY, maxZ, c, width, alpha);
            line(buffer, cam, minX, maxY, maxZ, minX, minY, maxZ, c, width, alpha);
            line(buffer, cam, minX, minY, minZ, minX, minY, maxZ, c, width, alpha);
            line(buffer, cam, maxX, minY, minZ, maxX, minY, maxZ, c, width, alpha);
            line(buffer, cam, maxX, maxY, minZ, maxX, maxY, maxZ, c, width, alpha);
            line(buffer, cam, minX, maxY, minZ, minX, maxY, maxZ, c, width, alpha);

            try (MeshData meshData = buffer.build()) {
                if (meshData != null) {
                    context.draw(meshData, false, true);
                }
            }
        } catch (Throwable ignored) {
            // rendering errors are swallowed
        }
    }

    /**
     * In ROTATE the centre cube is never highlighted. While dragging, only the dragged display's
     * cube is highlighted, and only if the drag started on its centre; otherwise the hovered hit
     * must name this display and its centre.
     */
    private static boolean isCenterHot(Display display) {
        if (StudioState.mode == StudioMode.ROTATE) {
            return false;
        }
        if (StudioState.dragging) {
            return display == StudioState.dragged && StudioState.dragCenter;
        }
        StudioState.Hit hit = StudioState.hovered;
        return hit != null && hit.entity() == display && hit.center();
    }

    /**
     * Same rule as isCenterHot but per axis: during a drag only the dragged display and axis are
     * hot, otherwise only the hovered display's hit axis.
     */
    private static boolean isHot(Display display, StudioState.Axis axis) {
        if (StudioState.dragging) {
            return display == StudioState.dragged && axis == StudioState.dragAxis;
        }
        StudioState.Hit hit = StudioState.hovered;
        return hit != null && hit.entity() == display && hit.axis() == axis;
    }

    /**
     * Draws the "ring" as a square outline with half-size GIZMO_SIZE, lying in the plane at right
     * angles to the axis. For example, the X ring spans y±r and z±r at the display's x.
     */
    private static void drawRing(BufferBuilder b, Vec3 cam, double x, double y, double z, StudioState.Axis axis, boolean hot) {
        double r = StudioState.GIZMO_SIZE;
        float[] c = color(axis);
        // Any width below 3 gives the same thickness in line(), so only the hot width 4.2 changes
        // how thick it looks.
        float w = hot ? 4.2F : 2.3F;
        float a = GIZMO_ALPHA;
        if (axis == StudioState.Axis.X) {
            line(b, cam, x, y - r, z - r, x, y + r, z - r, c, w, a);
            line(b, cam, x, y + r, z - r, x, y + r, z + r, c, w, a);
            line(b, cam, x, y + r, z + r, x, y - r, z + r, c, w, a);
            line(b, cam, x, y - r, z + r, x, y - r, z - r, c, w, a);
        } else if (axis == StudioState.Axis.Y) {
            line(b, cam, x - r, y, z - r, x + r, y, z - r, c, w, a);
            line(b, cam, x + r, y, z - r, x + r, y, z + r, c, w, a);
            line(b, cam, x + r, y, z + r, x - r, y, z + r, c, w, a);
            line(b, cam, x - r, y, z + r, x - r, y, z - r, c, w, a);
        } else {
            line(b, cam, x - r, y - r, z, x + r, y - r, z, c, w, a);
            line(b, cam, x + r, y - r, z, x + r, y + r, z, c, w, a);
            line(b, cam, x + r, y + r, z, x - r, y + r, z, c, w, a);
            line(b, cam, x - r, y + r, z, x - r, y - r, z, c, w, a);
        }
    }

    /**
     * Draws a shaft from the origin to the origin plus the axis components times
     * MOVE_HANDLE_LENGTH, capped by a square at right angles to the axis. The square's half-size
     * grows from 0.075 to 0.095 when hot.
     */
    private static void drawMoveAxis(BufferBuilder b, Vec3 cam, double x, double y, double z, StudioState.Axis axis, boolean hot) {
        float[] c = color(axis);
        float w = hot ? 4.2F : 2.5F;
        float a = GIZMO_ALPHA;
        double len = StudioState.MOVE_HANDLE_LENGTH;
        double hx = x + axis.x * len;
        double hy = y + axis.y * len;
        double hz = z + axis.z * len;
        line(b, cam, x, y, z, hx, hy, hz, c, w, a);
        double s = hot ? 0.095D : 0.075D;
        if (axis == StudioState.Axis.X) {
            squareYZ(b, cam, hx, hy, hz, s, c, w, a);
        } else if (axis == StudioState.Axis.Y) {
            squareXZ(b, cam, hx, hy, hz, s, c, w, a);
        } else {
            squareXY(b, cam, hx, hy, hz, s, c, w, a);
        }
    }

    /**
     * Like the move handle but with SCALE_HANDLE_LENGTH and two nested squares. The inner one is
     * 0.58 of the outer, e.g. 0.110 gives 0.0638, or 0.135 gives 0.0783 when hot.
     */
    private static void drawScaleAxis(BufferBuilder b, Vec3 cam, double x, double y, double z, StudioState.Axis axis, boolean hot) {
        float[] c = color(axis);
        float w = hot ? 4.5F : 2.7F;
        float a = GIZMO_ALPHA;
        double len = StudioState.SCALE_HANDLE_LENGTH;
        double hx = x + axis.x * len;
        double hy = y + axis.y * len;
        double hz = z + axis.z * len;
        line(b, cam, x, y, z, hx, hy, hz, c, w, a);
        double s = hot ? 0.135D : 0.110D;
        double inner = s * 0.58D;
        if (axis == StudioState.Axis.X) {
            squareYZ(b, cam, hx, hy, hz, s, c, w, a);
            squareYZ(b, cam, hx, hy, hz, inner, c, w, a);
        } else if (axis == StudioState.Axis.Y) {
            squareXZ(b, cam, hx, hy, hz, s, c, w, a);
            squareXZ(b, cam, hx, hy, hz, inner, c, w, a);
        } else {
            squareXY(b, cam, hx, hy, hz, s, c, w, a);
            squareXY(b, cam, hx, hy, hz, inner, c, w, a);
        }
    }

    /**
     * White wire cube with half-size 0.055, or 0.075 when hot. The hot width 3.0 reaches line()'s
     * threshold, so a hot cube's edges are also thicker.
     */
    private static void drawOriginCube(BufferBuilder b, Vec3 cam, double x, double y, double z, boolean hot) {
        double s = hot ? 0.075D : 0.055D;
        float w = hot ? 3.0F : 1.5F;
        float[] white = new float[] {1.0F, 1.0F, 1.0F};
        double minX = x - s, maxX = x + s, minY = y - s, maxY = y + s, minZ = z - s, maxZ = z + s;

        thinLine(b, cam, minX, minY, minZ, maxX, minY, minZ, white, w);
        thinLine(b, cam, maxX, minY, minZ, maxX, maxY, minZ, white, w);
        thinLine(b, cam, maxX, maxY, minZ, minX, maxY, minZ, white, w);
        thinLine(b, cam, minX, maxY, minZ, minX, minY, minZ, white, w);

        thinLine(b, cam, minX, minY, maxZ, maxX, minY, maxZ, white, w);
        thinLine(b, cam, maxX, minY, maxZ, maxX, maxY, maxZ, white, w);
        thinLine(b, cam, maxX, maxY, maxZ, minX, maxY, maxZ, white, w);
        thinLine(b, cam, minX, maxY, maxZ, minX, minY, maxZ, white, w);

        thinLine(b, cam, minX, minY, minZ, minX, minY, maxZ, white, w);
        thinLine(b, cam, maxX, minY, minZ, maxX, minY, maxZ, white, w);
        thinLine(b, cam, maxX, maxY, minZ, maxX, maxY, maxZ, white, w);
        thinLine(b, cam, minX, maxY, minZ, minX, maxY, maxZ, white, w);
    }

    /**
     * The squareXX helpers each draw four edges with half-size s around the given centre, in the
     * plane their name gives; the third coordinate stays fixed.
     */
    private static void squareYZ(BufferBuilder b, Vec3 cam, double x, double y, double z, double s, float[] c, float w, float a) {
        line(b, cam, x, y - s, z - s, x, y + s, z - s, c, w, a);
        line(b, cam, x, y + s, z - s, x, y + s, z + s, c, w, a);
        line(b, cam, x, y + s, z + s, x, y - s, z + s, c, w, a);
        line(b, cam, x, y - s, z + s, x, y - s, z - s, c, w, a);
    }

    private static void squareXZ(BufferBuilder b, Vec3 cam, double x, double y, double z, double s, float[] c, float w, float a) {
        line(b, cam, x - s, y, z - s, x + s, y, z - s, c, w, a);
        line(b, cam, x + s, y, z - s, x + s, y, z + s, c, w, a);
        line(b, cam, x + s, y, z + s, x - s, y, z + s, c, w, a);
        line(b, cam, x - s, y, z + s, x - s, y, z - s, c, w, a);
    }

    private static void squareXY(BufferBuilder b, Vec3 cam, double x, double y, double z, double s, float[] c, float w, float a) {
        line(b, cam, x - s, y - s, z, x + s, y - s, z, c, w, a);
        line(b, cam, x + s, y - s, z, x + s, y + s, z, c, w, a);
        line(b, cam, x + s, y + s, z, x - s, y + s, z, c, w, a);
        line(b, cam, x - s, y + s, z, x - s, y - s, z, c, w, a);
    }

    /**
     * X is red, Y green and any other axis blue; a new array is built per call, so callers may
     * hold it without sharing.
     */
    private static float[] color(StudioState.Axis axis) {
        return axis == StudioState.Axis.X ? new float[] {1.0F, 0.08F, 0.08F}
            : axis == StudioState.Axis.Y ? new float[] {0.10F, 1.0F, 0.12F}
            : new float[] {0.12F, 0.30F, 1.0F};
    }

    /**
     * Turns a segment into the axis-aligned box spanning both endpoints, padded by pad on every
     * side. This matches the segment only when it runs along one axis, which holds for every
     * caller here. Example: width 4.2 gives pad = 0.03125 × 1.35 × 0.5 ≈ 0.0211.
     */
    private static void line(BufferBuilder b, Vec3 cam, double x1, double y1, double z1, double x2, double y2, double z2, float[] c, float width, float alpha) {
        double pad = GIZMO_STROKE * (width >= 3.0F ? 1.35D : 1.0D) * 0.5D;
        double minX = Math.min(x1, x2) - pad;
        double minY = Math.min(y1, y2) - pad;
        double minZ = Math.min(z1, z2) - pad;
        double maxX = Math.max(x1, x2) + pad;
        double maxY = Math.max(y1, y2) + pad;
        double maxZ = Math.max(z1, z2) + pad;
        box(b, cam, minX, minY, minZ, maxX, maxY, maxZ, c, alpha);
    }

    /**
     * A segment at full alpha, built as a box by line(), since the pipeline draws quads and not
     * line pairs.
     */
    private static void thinLine(BufferBuilder b, Vec3 cam, double x1, double y1, double z1, double x2, double y2, double z2, float[] c, float width) {
        line(b, cam, x1, y1, z1, x2, y2, z2, c, width, 1.0F);
    }

    /**
     * Emits the six faces of the box as quads, 24 vertices in all, so each drawn segment costs 24
     * vertices.
     */
    private static void box(BufferBuilder b, Vec3 cam, double minX, double minY, double minZ, double maxX, double maxY, double maxZ, float[] c, float alpha) {
        quad(b, cam, minX, minY, minZ, maxX, minY, minZ, maxX, maxY, minZ, minX, maxY, minZ, c, alpha);
        quad(b, cam, minX, minY, maxZ, minX, maxY, maxZ, maxX, maxY, maxZ, maxX, minY, maxZ, c, alpha);
        quad(b, cam, minX, minY, minZ, minX, maxY, minZ, minX, maxY, maxZ, minX, minY, maxZ, c, alpha);
        quad(b, cam, maxX, minY, minZ, maxX, minY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ, c, alpha);
        quad(b, cam, minX, minY, minZ, minX, minY, maxZ, maxX, minY, maxZ, maxX, minY, minZ, c, alpha);
        quad(b, cam, minX, maxY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ, minX, maxY, maxZ, c, alpha);
    }

    /**
     * Adds four corners in the order given; the pipeline reads each group of four vertices as one
     * quad.
     */
    private static void quad(BufferBuilder b, Vec3 cam, double x1, double y1, double z1, double x2, double y2, double z2, double x3, double y3, double z3, double x4, double y4, double z4, float[] c, float alpha) {
        vertex(b, cam, x1, y1, z1, c, alpha);
        vertex(b, cam, x2, y2, z2, c, alpha);
        vertex(b, cam, x3, y3, z3, c, alpha);
        vertex(b, cam, x4, y4, z4, c, alpha);
    }

    /**
     * Positions are made camera-relative before the float cast, so large world coordinates do not
     * lose precision; the colour gets the given alpha.
     */
    private static void vertex(BufferBuilder b, Vec3 cam, double x, double y, double z, float[] c, float alpha) {
        b.addVertex((float) (x - cam.x), (float) (y - cam.y), (float) (z - cam.z)).setColor(c[0], c[1], c[2], alpha);
    }
}
