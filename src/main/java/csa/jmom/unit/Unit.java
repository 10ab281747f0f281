package csa.jmom.unit;

/**
 * Holds a unit's template data and its per-game state. Both fields start null here.
 */
public class Unit {
	UnitData baseData; //The basic template for this unit.
	UnitVolatileData volatileData; //The data that may change during the running of a game.
	
	
}
