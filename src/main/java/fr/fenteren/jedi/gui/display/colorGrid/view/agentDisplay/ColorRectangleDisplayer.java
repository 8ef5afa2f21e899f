package fr.fenteren.jedi.gui.display.colorGrid.view.agentDisplay;

import fr.fenteren.jedi.gui.display.colorGrid.view.AgentDisplayer;
import fr.fenteren.jedi.model.Agent;
import fr.fenteren.jedi.model.Environment;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

/**
 * Draws every agent as a filled rectangle of one color over its surface; every agent is accepted
 * for display.
 */
public class ColorRectangleDisplayer implements AgentDisplayer {

	protected Color color;
	protected boolean inBackground;

	public ColorRectangleDisplayer(Color color, boolean inBackground) {
		this.color = color;
		this.inBackground = inBackground;
	}

	public void drawAgent(Graphics g, Environment environment, Agent agent, int gridSize, int heightOffset) {

		// Model y grows upward and screen y downward, so the top edge is rect.y + rect.height,
		// flipped against heightOffset; both axes are shifted by one gridSize. Example: gridSize
		// 10, heightOffset 100, y 2, height 1.5 gives y_round floor(110 - 35) = 75 and
		// height_round 15.
		Rectangle2D.Double rect = agent.getSurface();

		// rounding coordinates to avoid computation loss (otherwise, we may have gaps between agents)
		// NOTE: the rounding is graphical, the agent surface is still as accurate as it can be

		// position rounded down, size rounded up
		double x_round = Math.floor(gridSize + rect.x * gridSize);
		double width_round = Math.ceil(rect.width * gridSize);
		if (width_round == 0) width_round = 1;   // if width was so low that it was rounded to 0, set it to 1 (otherwise the agent will be invisible)
		// note that x_round + width_round > x + width * gridSize

		// position rounded down, size rounded up
		double y_round = Math.floor(gridSize + heightOffset - (rect.y + rect.height) * gridSize);
		double height_round = Math.ceil(rect.height * gridSize);
		if (height_round == 0) height_round = 1;   // if height was so low that it was rounded to 0, set it to 1 (otherwise the agent will be invisible)
		// note that y_round + height_round > y + height * gridSize

		// setting color and drawing the rectangle
		g.setColor(color);
		g.fillRect((int) x_round, (int) y_round, (int) width_round, (int) height_round);
	}

	public boolean isDisplayable(Agent agent) {
		return true;
	}

	public boolean isDisplayedInBackground() {
		return inBackground;
	}

}
