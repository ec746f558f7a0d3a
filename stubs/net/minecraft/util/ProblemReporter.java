// Stand-in for the game's save problem reporter: nothing is reported here.
package net.minecraft.util;

public interface ProblemReporter {
    ProblemReporter DISCARDING = new ProblemReporter() {
    };
}
