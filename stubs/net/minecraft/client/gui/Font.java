// Stand-in for the game's Font: a type only, the mod never reads it.
package net.minecraft.client.gui;

public final class Font {
}
