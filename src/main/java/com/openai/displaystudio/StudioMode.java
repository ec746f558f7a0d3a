/*
 * The studio's five tool modes; next steps through them in declaration order and wraps from
 * DUPLICATE back to ROTATE.
 */
package com.openai.displaystudio;

enum StudioMode {
    ROTATE,
    MOVE,
    SCALE,
    ATTRIBUTES,
    DUPLICATE;

    StudioMode next() {
        return switch (this) {
            case ROTATE -> MOVE;
            case MOVE -> SCALE;
            case SCALE -> ATTRIBUTES;
            case ATTRIBUTES -> DUPLICATE;
            case DUPLICATE -> ROTATE;
        };
    }
}
