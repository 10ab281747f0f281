package csa.jmom.unit;

/**
 * Data of a unit that may change during the running of a game.
 */
public class UnitVolatileData {

}
