/*
 * Places zero-size watchers with a radius-2 halo in a 10 x 10 environment and checks which agents
 * their halo adds to a set. Tests cover radius, angle, turning with the agent, the full circle,
 * and an offset taken across a wrapping x axis.
 */
package fr.fenteren.jedi.model.halo;

import fr.fenteren.jedi.model.Agent;
import fr.fenteren.jedi.model.Environment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Perception of the neighbours through the halo of an agent.
 */
public class PhysicalHaloTest {

	/** A point agent perceiving through a halo of radius 2. */
	static class Watcher extends Agent {
		/**
		 * A point agent, so distances are measured from its center.
		 */
		Watcher(double angle) {
			super(0, 0);
			this.halo = new PhysicalHalo(2, angle);
		}
	}

	private final Environment environment = new Environment(10, 10);

	private Agent put(Agent agent, double x, double y) {
		environment.putAgent(agent, x, y);
		return agent;
	}

	/**
	 * The set starts with the given agents, which perception adds to and never removes.
	 */
	private Set<Agent> perceive(Agent agent, Agent... alreadyHeld) {
		Set<Agent> neighborhood = new HashSet<Agent>(Arrays.asList(alreadyHeld));
		environment.getNeighborhoodInHalo(agent, agent.getHalo(), neighborhood);
		return neighborhood;
	}

	private static Set<Agent> setOf(Agent... agents) {
		return new HashSet<Agent>(Arrays.asList(agents));
	}

	@Test
	public void perceivesWithinRadiusAndAngleAndTurnsWithItsAgent() {
		Agent watcher = put(new Watcher(90), 5, 5);
		Agent ahead = put(new Agent(0, 0), 5, 6.5);
		Agent behind = put(new Agent(0, 0), 5, 3.5);
		put(new Agent(0, 0), 5, 8);
		Agent held = new Agent(0, 0);
		// With a 90-degree angle the watcher sees 45 degrees on either side of +y. Ahead is 1.5
		// away inside that cone; behind is 1.5 away but opposite; (5;8) is 3 away, past the
		// radius. The held agent stays in the set.
		assertEquals(setOf(ahead, held), perceive(watcher, held));

		// Turning the agent turns its halo, so the cone now faces -y.
		environment.turnLeft(watcher, 180);
		assertEquals(setOf(behind), perceive(watcher));

		Agent allAround = put(new Watcher(360), 5, 5);
		// The full circle sees every other agent in reach, including the first watcher, but never
		// itself.
		assertEquals(setOf(ahead, behind, watcher), perceive(allAround));
	}

	@Test
	public void perceivesAcrossATorusEdge() {
		environment.setXAxisTorus(true);
		Agent watcher = put(new Watcher(90), 0.5, 5);
		Agent across = put(new Agent(0, 0), 9.5, 5);
		// Wrapped, the offset to 9.5 is -1 on x, a heading of 90, outside the cone around 0.
		assertEquals(setOf(), perceive(watcher));
		environment.turnLeft(watcher, 90);
		assertEquals(setOf(across), perceive(watcher));
	}
}
