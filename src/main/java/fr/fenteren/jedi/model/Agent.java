package fr.fenteren.jedi.model;

import fr.fenteren.jedi.model.halo.PhysicalHalo;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * An agent of the simulation, which the environment places, moves and counts.
 * <br />Agent families extend this class, and set the halo, whether the agent is an obstacle and
 * whether it is sensitive to obstacles in their own constructors.
 * @see Environment
 * @see fr.fenteren.jedi.util.AgentsPopulation
 */
public class Agent {

	/**
	 * The surface of the agent in environment units, y growing upward. Its center is the
	 * position of the agent.
	 */
	protected Rectangle2D.Double surface;

	/**
	 * The direction of the agent in degrees: 0 heads to +y and 90 to -x.
	 * @see Environment#getDestination(double, double, double, double, java.awt.geom.Point2D.Double)
	 */
	protected double direction;

	/** Whether or not the agent is in the environment. */
	protected boolean inEnvironment;

	/** The cells of the environment on which the agent lies, kept up to date by the environment. */
	protected List<Environment.EnvironmentCell> locatedOnCells;

	/** The line of the agent in the interaction matrix. */
	protected InteractionMatrixLine interactionMatrixLine;

	/** The halo through which the agent perceives its neighbours, or null. */
	protected PhysicalHalo halo;

	/** Whether or not the agent is an obstacle. */
	protected boolean obstacle;

	/** Whether or not the agent cannot be put on an obstacle. */
	protected boolean sensitiveToObstacles;

	/**
	 * Creates an agent outside the environment, with direction 0.
	 * @param width The width of the surface of the agent.
	 * @param height The height of the surface of the agent.
	 */
	public Agent(double width, double height) {
		this.surface = new Rectangle2D.Double(0, 0, width, height);
		this.locatedOnCells = new ArrayList<Environment.EnvironmentCell>();
	}

	/** @return The surface of the agent. */
	public Rectangle2D.Double getSurface() {
		return this.surface;
	}

	/** @return The width of the surface of the agent. */
	public double getWidth() {
		return this.surface.width;
	}

	/** @return The height of the surface of the agent. */
	public double getHeight() {
		return this.surface.height;
	}

	/** @return The x-axis position of the agent, the center of its surface. */
	public double getXPosition() {
		return this.surface.getCenterX();
	}

	/** @return The y-axis position of the agent, the center of its surface. */
	public double getYPosition() {
		return this.surface.getCenterY();
	}

	/**
	 * Moves the surface of the agent so that (x;y) is its center.
	 * @param x The new x-axis position.
	 * @param y The new y-axis position.
	 */
	public void setPosition(double x, double y) {
		this.surface.x = x - this.surface.width / 2;
		this.surface.y = y - this.surface.height / 2;
	}

	/** @return The direction of the agent in degrees. */
	public double getDirection() {
		return this.direction;
	}

	/** @param direction The new direction of the agent in degrees. */
	public void setDirection(double direction) {
		this.direction = direction;
	}

	/** @return Whether or not the agent is in the environment. */
	public boolean isInEnvironment() {
		return this.inEnvironment;
	}

	/** @param inEnvironment Whether or not the agent is in the environment. */
	public void setInEnvironment(boolean inEnvironment) {
		this.inEnvironment = inEnvironment;
	}

	/** @return The list of the cells on which the agent lies, itself. */
	public List<Environment.EnvironmentCell> getLocatedOnCells() {
		return this.locatedOnCells;
	}

	/** @return The line of the agent in the interaction matrix. */
	public InteractionMatrixLine getInteractionMatrixLine() {
		return this.interactionMatrixLine;
	}

	/**
	 * Sets the line of the agent in the interaction matrix; the environment is then to be told
	 * through its update method.
	 * @param interactionMatrixLine The new line.
	 */
	public void setInteractionMatrixLine(InteractionMatrixLine interactionMatrixLine) {
		this.interactionMatrixLine = interactionMatrixLine;
	}

	/** @return The halo of the agent, or null. */
	public PhysicalHalo getHalo() {
		return this.halo;
	}

	/** @return Whether or not the agent is an obstacle. */
	public boolean isObstacle() {
		return this.obstacle;
	}

	/** @return Whether or not the agent cannot be put on an obstacle. */
	public boolean isSensitiveToObstacles() {
		return this.sensitiveToObstacles;
	}
}
