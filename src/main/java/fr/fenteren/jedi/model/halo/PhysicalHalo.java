package fr.fenteren.jedi.model.halo;

import fr.fenteren.jedi.model.Agent;
import fr.fenteren.jedi.model.Environment;

import java.awt.geom.Rectangle2D;
import java.util.Set;

/**
 * The perception area of an agent: every other agent whose distance to the agent is at most the
 * radius of the halo, and whose direction seen from the agent lies within half the angle of the
 * halo on either side of the halo's direction.
 * <br />Only the grid cells covered by the surface of the agent grown by the radius are browsed.
 * @see Environment#getNeighborhoodInHalo(Agent, PhysicalHalo, Set)
 */
public class PhysicalHalo {

	/** The radius of the halo, in environment units. */
	protected double radius;

	/** The angle covered by the halo, in degrees; 360 covers all around. */
	protected double angle;

	/**
	 * The direction of the halo in degrees, following the heading of the agents: 0 heads to +y
	 * and 90 to -x.
	 */
	protected double direction;

	/**
	 * Creates a halo whose direction is 0.
	 * @param radius The radius of the halo, in environment units.
	 * @param angle The angle covered by the halo, in degrees.
	 */
	public PhysicalHalo(double radius, double angle) {
		this.radius = radius;
		this.angle = angle;
	}

	/**
	 * Turns the halo.
	 * @param theta The rotation angle in degrees, positive to the left.
	 */
	public void rotate(double theta) {
		this.direction += theta;
	}

	/**
	 * Adds to the neighborhood every agent that the halo of the agent covers, never the agent
	 * itself; what the neighborhood already holds is kept.
	 * @param environment The environment in which the agent lies.
	 * @param agent The perceiving agent.
	 * @param neighborhood The set in which the perceived agents are added.
	 */
	public void perceive(Environment environment, Agent agent, Set<Agent> neighborhood) {
		Rectangle2D.Double surface = agent.getSurface();
		// A surface ending exactly on a cell border lies in the cell before it, hence ceil - 1.
		int minX = (int) Math.ceil(surface.getMinX() - radius) - 1;
		int maxX = (int) Math.floor(surface.getMaxX() + radius);
		int minY = (int) Math.ceil(surface.getMinY() - radius) - 1;
		int maxY = (int) Math.floor(surface.getMaxY() + radius);
		for (int i = minX; i <= maxX; i++) {
			for (int j = minY; j <= maxY; j++) {
				Environment.EnvironmentCell cell = environment.getCellAt(i, j);
				if (cell == null) {
					continue;
				}
				for (Agent other : cell.getAgents()) {
					if (other != agent && environment.distance(agent, other) <= radius
							&& isInAngle(environment, agent, other)) {
						neighborhood.add(other);
					}
				}
			}
		}
	}

	/**
	 * @return Whether or not the direction of other seen from agent lies within the angle of the
	 * halo; on a torus axis, the offset is taken the short way round.
	 */
	private boolean isInAngle(Environment environment, Agent agent, Agent other) {
		if (angle >= 360) {
			return true;
		}
		double dx = other.getXPosition() - agent.getXPosition();
		double dy = other.getYPosition() - agent.getYPosition();
		if (environment.isXAxisTorus()) {
			dx -= environment.getWidth() * Math.rint(dx / environment.getWidth());
		}
		if (environment.isYAxisTorus()) {
			dy -= environment.getHeight() * Math.rint(dy / environment.getHeight());
		}
		// Heading of (dx;dy): 0 towards +y, 90 towards -x; the gap to the halo's direction is
		// brought within -180..180.
		double gap = Math.toDegrees(Math.atan2(-dx, dy)) - direction;
		gap -= 360 * Math.rint(gap / 360);
		return Math.abs(gap) <= angle / 2;
	}
}
