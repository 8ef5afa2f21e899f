/*
 * Counts agent families and the families above them up to Agent, and lists each family's direct
 * subfamilies. Tests cover decrementing, an unknown family, and clearing the tree.
 */
package fr.fenteren.jedi.util;

import fr.fenteren.jedi.model.Agent;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Counts of agent families up the class tree.
 */
public class AgentsPopulationTest {

	static class Core extends Agent {
		Core() {
			super(1, 1);
		}
	}

	/**
	 * Only its class is used, to count a family two levels below Agent.
	 */
	static class Leaf extends Core {
	}

	static class Other extends Agent {
		Other() {
			super(1, 1);
		}
	}

	@Test
	public void countsUpTheClassTreeAndDownAgain() {
		AgentsPopulation population = new AgentsPopulation();
		population.incrementPopulation(Leaf.class);
		population.incrementPopulation(Leaf.class);
		population.incrementPopulation(Other.class);
		// Two Leaf increments also count Core and Agent twice, and Other adds one to Agent: 3 in
		// all.
		assertEquals(3, population.getPopulation(Agent.class));
		assertEquals(2, population.getPopulation(Core.class));
		assertEquals(2, population.getPopulation(Leaf.class));
		// Subfamilies are expected in the order they were first counted: Core before Other.
		assertEquals(Arrays.<Class<? extends Agent>>asList(Core.class, Other.class),
				population.getSubFamiliesOf(Agent.class));
		assertEquals(Collections.<Class<? extends Agent>>singletonList(Leaf.class),
				population.getSubFamiliesOf(Core.class));

		// Decrementing a family lowers each family above it by one.
		population.decrementPopulation(Leaf.class);
		assertEquals(1, population.getPopulation(Leaf.class));
		assertEquals(1, population.getPopulation(Core.class));
		assertEquals(2, population.getPopulation(Agent.class));
	}

	@Test
	public void unknownFamiliesReadZeroAndClearEmptiesTheTree() {
		AgentsPopulation population = new AgentsPopulation();
		population.incrementPopulation(Other.class);
		// Decrementing a family never counted reads as 0 and leaves the other counts as they were.
		population.decrementPopulation(Leaf.class);
		assertEquals(0, population.getPopulation(Leaf.class));
		assertEquals(1, population.getPopulation(Agent.class));

		// Clearing drops both the counts and the tree, and counting starts again from nothing.
		population.clear();
		assertEquals(0, population.getPopulation(Other.class));
		assertEquals(0, population.getSubFamiliesOf(Agent.class).size());
		population.incrementPopulation(Other.class);
		assertEquals(1, population.getPopulation(Agent.class));
	}
}
