/*
 * Which subscription key the speech engine's synthesizer is built on.
 */
package app.galrevio.engine;

public enum Tier {
    FREE,
    PAID
}
