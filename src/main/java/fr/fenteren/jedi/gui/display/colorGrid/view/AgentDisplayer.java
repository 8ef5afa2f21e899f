package fr.fenteren.jedi.gui.display.colorGrid.view;

import fr.fenteren.jedi.model.Agent;
import fr.fenteren.jedi.model.Environment;

import java.awt.Graphics;

/**
 * Draws agents on a grid view of the environment.
 * <br />A view draws the agents whose displayer is displayed in the background first, then the
 * others, and skips the agents that their displayer reports as not displayable.
 */
public interface AgentDisplayer {

	/**
	 * Draws an agent on the grid view.
	 * @param g The graphics to draw on.
	 * @param environment The environment in which the agent lies.
	 * @param agent The agent to draw.
	 * @param gridSize The size in pixels of one environment unit, which is also the margin
	 * around the grid.
	 * @param heightOffset The height of the grid in pixels, against which the model y (growing
	 * upward) is flipped to the screen y (growing downward).
	 */
	void drawAgent(Graphics g, Environment environment, Agent agent, int gridSize, int heightOffset);

	/**
	 * @param agent The agent to draw.
	 * @return Whether or not the agent is to be drawn.
	 */
	boolean isDisplayable(Agent agent);

	/**
	 * @return Whether or not the agents of this displayer are drawn before the others.
	 */
	boolean isDisplayedInBackground();
}
