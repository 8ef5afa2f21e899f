package fr.fenteren.jedi.gui.display.colorGrid.view.agentDisplay;

import fr.fenteren.jedi.gui.display.colorGrid.view.AgentDisplayer;
import fr.fenteren.jedi.model.Agent;
import fr.fenteren.jedi.model.Environment;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

/**
 * Draws a rectangle of fixed width and height, in environment units, centered on the agent's
 * surface center whatever the agent's own size.
 */
public class StaticColorRectangleDisplayer implements AgentDisplayer {

	protected Color color;
	protected boolean inBackground;
	protected double width;
	protected double height;

	public StaticColorRectangleDisplayer(Color color, double width, double height, boolean inBackground) {
		this.color = color;
		this.inBackground = inBackground;
		this.height = height;
		this.width = width;
	}

	public void drawAgent(Graphics g, Environment environment, Agent agent, int gridSize, int heightOffset) {

		Rectangle2D.Double rect = agent.getSurface();

                // Example: center x 5, width 2 gives left edge 4; with gridSize 10, x_round =
                // floor(10 + 40) = 50 and width_round 20.
                double x_placement = rect.getCenterX() - this.width / 2;
		// rounding coordinates to avoid computation loss (otherwise, we may have gaps between agents)
		// NOTE: the rounding is graphical, the agent surface is still as accurate as it can be

		// position rounded down, size rounded up
		double x_round = Math.floor(gridSize + x_placement * gridSize);
		double width_round = Math.ceil(this.width * gridSize);
		if (width_round == 0) width_round = 1;   // if width was so low that it was rounded to 0, set it to 1 (otherwise the agent will be invisible)
		// note that x_round + width_round > x + width * gridSize

                double y_placement = rect.getCenterY() + this.height / 2;
		// position rounded down, size rounded up
		double y_round = Math.floor(gridSize + heightOffset - y_placement * gridSize);
		// The top edge in model units is center y plus half the height, because screen y is
		// flipped against heightOffset.
		double height_round = Math.ceil(this.height * gridSize);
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
