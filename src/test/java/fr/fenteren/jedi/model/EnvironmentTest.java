/*
 * Drives the environment through placement, removal, clearing, turns, moves and distances, with
 * and without wrapping axes. Each test checks positions, the cells an agent lies on, the
 * population counts and the add and remove buffers. A 1 x 1 agent centered on an integer spans a
 * cell border on each axis, so it lies on four cells. Directions follow the agent's convention: 0
 * heads to +y and 90 to -x.
 */
package fr.fenteren.jedi.model;

import fr.fenteren.jedi.util.AgentsPopulation;
import fr.fenteren.jedi.util.CustomObservable;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Puts, removes, moves, turns and counts agents through the environment.
 */
public class EnvironmentTest {

	private static final double DELTA = 1e-9;

	/** A behaving agent sensitive to obstacles. */
	static class Creature extends Agent {
		/**
		 * Sensitive to obstacles and able to behave, so placing it records it among the active
		 * agents to add.
		 */
		Creature(double width, double height) {
			super(width, height);
			this.sensitiveToObstacles = true;
			this.interactionMatrixLine = new InteractionMatrixLine(true);
		}
	}

	/** An obstacle. */
	static class Rock extends Agent {
		Rock() {
			super(2, 2);
			this.obstacle = true;
		}
	}

	/**
	 * A new 10 x 10 environment per test, since JUnit makes a new instance for each test.
	 */
	private final Environment environment = new Environment(10, 10);

	private void assertPosition(Agent agent, double x, double y) {
		assertEquals(x, agent.getXPosition(), DELTA);
		assertEquals(y, agent.getYPosition(), DELTA);
	}

	/**
	 * A refused placement is expected as an IllegalArgumentException.
	 */
	private void assertRefused(Agent agent, double x, double y) {
		try {
			environment.putAgent(agent, x, y);
			fail("putAgent accepted (" + x + ";" + y + ")");
		}
		catch (IllegalArgumentException expected) {
			// refused
		}
	}

	@Test
	public void putAndRemoveKeepCellsBuffersAndCounts() {
		Creature creature = new Creature(1, 1);
		environment.putAgent(creature, 2, 2);
		AgentsPopulation population = environment.getAgentsPopulation();
		assertPosition(creature, 2, 2);
		// The surface spans 1.5 to 2.5 on each axis, crossing the border at 2, so it touches cells
		// 1 and 2 on both axes: four cells.
		assertEquals(4, creature.getLocatedOnCells().size());
		assertTrue(environment.getCellAt(1, 1).getAgents().contains(creature));
		assertTrue(environment.getCellAt(2, 2).getAgents().contains(creature));
		assertTrue(environment.getAllAgents().contains(creature));
		assertEquals(1, population.getPopulation(Creature.class));
		// Family counts roll up to Agent.
		assertEquals(1, population.getPopulation(Agent.class));
		assertTrue(environment.getActiveAgentsToAdd().contains(creature));

		// Cleaning the time step empties the add buffer, so the removal below shows up only in the
		// remove buffer.
		environment.timeStepStartClean();
		assertTrue(environment.getActiveAgentsToAdd().isEmpty());
		environment.removeAgent(creature);
		assertFalse(creature.isInEnvironment());
		assertFalse(environment.getCellAt(1, 1).getAgents().contains(creature));
		assertTrue(environment.getAllAgents().isEmpty());
		assertTrue(environment.getPassiveAgentsToRemove().contains(creature));
		assertEquals(0, population.getPopulation(Creature.class));
	}

	@Test
	public void putAgentRefusesNullPlacedAndOutsideAgents() {
		Creature creature = new Creature(1, 1);
		assertRefused(null, 2, 2);
		environment.putAgent(creature, 2, 2);
		// An agent already in the environment is refused a second placement.
		assertRefused(creature, 3, 3);
		Creature outside = new Creature(1, 1);
		// At x = -1 the surface spans -1.5 to -0.5, outside the grid. The refusal leaves the agent
		// outside and the count at one.
		assertRefused(outside, -1, 5);
		assertFalse(outside.isInEnvironment());
		assertEquals(1, environment.getAgentsPopulation().getPopulation(Agent.class));
	}

	@Test
	public void clearEmptiesTheEnvironmentAndCounts() {
		Creature creature = new Creature(1, 1);
		environment.putAgent(creature, 2, 2);
		environment.putAgent(new Rock(), 5, 5);
		environment.clear();
		assertTrue(environment.getAllAgents().isEmpty());
		assertFalse(creature.isInEnvironment());
		assertFalse(environment.getCellAt(2, 2).getAgents().contains(creature));
		assertEquals(0, environment.getAgentsPopulation().getPopulation(Agent.class));
		assertEquals(0, environment.getAgentsPopulation().getPopulation(Rock.class));
	}

	@Test
	public void canBePutAtKeepsSensitiveAgentsOffObstaclesAndInside() {
		environment.putAgent(new Rock(), 5, 5);
		Creature sensitive = new Creature(1, 1);
		// The rock covers 4 to 6. A 1 x 1 surface at 5.5 spans 5 to 6 and overlaps it.
		assertFalse(environment.canBePutAt(sensitive, 5.5, 5.5));
		assertTrue(environment.canBePutAt(sensitive, 7, 7));
		// At x = 9.8 the surface reaches 10.3, past the width of 10.
		assertFalse(environment.canBePutAt(sensitive, 9.8, 5));
		// A plain agent is not sensitive, so it may overlap the rock.
		assertTrue(environment.canBePutAt(new Agent(1, 1), 5.5, 5.5));
	}

	@Test
	public void turnsAndMoves() {
		Creature creature = new Creature(1, 1);
		environment.putAgent(creature, 5, 5);
		environment.turnLeft(creature, 90);
		environment.turnRight(creature, 30);
		// A left turn of 90 then a right turn of 30 gives 60; headTowards then sets the direction
		// outright.
		assertEquals(60, creature.getDirection(), DELTA);
		environment.headTowards(creature, 90);
		assertEquals(90, creature.getDirection(), DELTA);
		assertTrue(environment.canMoveForward(creature, 2));
		environment.moveForward(creature, 2);
		// Heading 90 points to -x, so two units from (5;5) end at (3;5).
		assertPosition(creature, 3, 5);

		environment.moveToPosition(creature, 7, 7);
		assertPosition(creature, 7, 7);
		assertEquals(4, creature.getLocatedOnCells().size());
		// The old surface, 2.5 to 3.5 by 4.5 to 5.5, lay on cell (2;4). Moving must leave it and
		// fill the four cells around (7;7).
		assertFalse(environment.getCellAt(2, 4).getAgents().contains(creature));
		assertTrue(environment.getCellAt(7, 7).getAgents().contains(creature));
	}

	@Test
	public void movesTowardsAnotherAgent() {
		Creature creature = new Creature(1, 1);
		Creature other = new Creature(1, 1);
		environment.putAgent(creature, 2, 2);
		environment.putAgent(other, 6, 5);
		assertTrue(environment.canMoveTowards(creature, other, 2.5));
		environment.moveTowards(creature, other, 2.5);
		// The offset to the other agent is (4;3), length 5. A move of 2.5 is half of it and lands
		// on (4;3.5).
		assertPosition(creature, 4, 3.5);
	}

	@Test
	public void failedMoveRemovesTheAgentAndItsCountOnce() {
		Creature creature = new Creature(2, 2);
		// The 2 x 2 surface spans y 0.5 to 2.5; heading 180 points to -y, so one unit would reach
		// -0.5.
		environment.putAgent(creature, 5, 1.5);
		environment.headTowards(creature, 180);
		assertFalse(environment.canMoveForward(creature, 1));
		try {
			environment.moveForward(creature, 1);
			fail("moveForward accepted a move out of the grid");
		}
		catch (IllegalArgumentException expected) {
			// removed
		}
		// The failed move has taken the agent out, buffered it for removal and decremented its
		// family once.
		assertFalse(creature.isInEnvironment());
		assertFalse(environment.getAllAgents().contains(creature));
		assertTrue(environment.getPassiveAgentsToRemove().contains(creature));
		assertEquals(0, environment.getAgentsPopulation().getPopulation(Creature.class));
		environment.putAgent(creature, 5, 5);
		// Put back, the family reads 1, not 2, so the failed move counted it down exactly once.
		assertEquals(1, environment.getAgentsPopulation().getPopulation(Creature.class));
	}

	@Test
	public void distancesWithAndWithoutTorus() {
		Agent left = new Agent(0, 0);
		Agent right = new Agent(0, 0);
		Agent square = new Agent(2, 2);
		Agent farSquare = new Agent(2, 2);
		environment.putAgent(left, 0.5, 5);
		environment.putAgent(right, 9.5, 5);
		environment.putAgent(square, 2, 2);
		environment.putAgent(farSquare, 8.5, 2);
		Agent point = new Agent(0, 0);
		environment.putAgent(point, 5, 6);
		// Point agents at 0.5 and 9.5 are 9 apart.
		assertEquals(9, environment.distance(left, right), DELTA);
		// The squares span 1 to 3 and 7.5 to 9.5, so the expected distance is the gap between
		// facing edges, 7.5 - 3.
		assertEquals(4.5, environment.distance(square, farSquare), DELTA);
		// The point is 2 to the right of and 3 above the square's corner (3;3), so sqrt(4 + 9).
		assertEquals(Math.sqrt(13), environment.distance(point, square), DELTA);

		environment.setXAxisTorus(true);
		assertEquals(1, environment.distance(left, right), DELTA);
		// Wrapping x, the gap runs from 9.5 over the edge at 10 to 1: 0.5 + 1 = 1.5.
		assertEquals(1.5, environment.distance(square, farSquare), DELTA);

		environment.setYAxisTorus(true);
		// Wrapping y as well leaves a pair on the same row unchanged.
		assertEquals(1, environment.distance(left, right), DELTA);
	}

	@Test
	public void moveAcrossTorusEdgeWrapsThePosition() {
		environment.setXAxisTorus(true);
		Creature creature = new Creature(1, 1);
		environment.putAgent(creature, 9.5, 5);
		// Heading -90 points to +x.
		environment.headTowards(creature, -90);
		environment.moveForward(creature, 1);
		// 9.5 + 1 = 10.5 wraps to 0.5, and the agent is moved into cell 0.
		assertPosition(creature, 0.5, 5);
		assertTrue(environment.getCellAt(0, 5).getAgents().contains(creature));
	}

	@Test
	public void updateBuffersAgentsByTheirLine() {
		// The agent is never placed; update reads only its line to choose a buffer.
		CustomObservable observable = new CustomObservable();
		observable.addObserver(environment);
		Creature creature = new Creature(1, 1);
		observable.setChanged();
		observable.notifyObservers(creature);
		assertTrue(environment.getActiveAgentsToAdd().contains(creature));

		creature.setInteractionMatrixLine(new InteractionMatrixLine(false));
		observable.setChanged();
		observable.notifyObservers(creature);
		// After the line changes to one that cannot behave, the same notification puts the agent
		// among the passive agents to remove.
		assertTrue(environment.getPassiveAgentsToRemove().contains(creature));
	}
}
