package fr.fenteren.jedi.gui.display.colorGrid.view.agentDisplay;

import fr.fenteren.jedi.gui.display.colorGrid.view.AgentDisplayer;
import fr.fenteren.jedi.model.Agent;
import fr.fenteren.jedi.model.Environment;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Filled rectangle like ColorRectangleDisplayer, plus a line from its center showing the agent's
 * direction and a small square outline at the center.
 */
public class ColorRectangleWithLineDisplayer implements AgentDisplayer {

	protected Color color;
	protected Color lineColor;
	private boolean inBackground;

	/**
	 * Reused by every draw, so one instance must not draw from two threads at once.
	 */
	private Point2D.Double point;

	public ColorRectangleWithLineDisplayer(Color color, Color lineColor, boolean inBackground) {
		super();
		this.color = color;
		this.lineColor = lineColor;
		this.inBackground = inBackground;

		point = new Point2D.Double();
	}

	public void drawAgent(Graphics g, Environment environment, Agent agent, int gridSize, int heightOffset) {

		Rectangle2D.Double rect = agent.getSurface();

		// rounding coordinates to avoid computation loss (otherwise, we may have gaps between agents)
		// NOTE: the rounding is graphical, the agent surface is still as accurate as it can be

		// position rounded down, size rounded up
		double x_round = Math.floor(gridSize + rect.x * gridSize);
		// Sizes are not raised to 1 here; a side rounded to 0 draws no rectangle and leads to the
		// early return below.
		double width_round = Math.ceil(rect.width * gridSize); // diameter
		// note that x_round + width_round can be > x + width * gridSize

		// position rounded down, size rounded up
		double y_round = Math.floor(gridSize + heightOffset - (rect.y + rect.height) * gridSize);
		double height_round = Math.ceil(rect.height * gridSize);
		// note that y_round + height_round can be > y + height * gridSize

		// setting color and drawing the rectangle
		g.setColor(color);
		g.fillRect((int) x_round, (int) y_round, (int) width_round, (int) height_round);

		// setting line color and drawing the line
		g.setColor(lineColor);
		double radius = Math.min(width_round, height_round) / 2;
		double xcenter = x_round + width_round / 2;
		double ycenter = y_round + height_round / 2;
		double direction = agent.getDirection();
		double angle;
		// Both branches give the sine and cosine the point needs (center minus radius times
		// sin(direction) across, minus radius times cos(direction) down); the split keeps angle
		// within -180..180. Direction 0 draws straight up, 90 left, -90 right.
		if (direction > 0)
			angle = 180 - direction; // let angle in the right range
		else
			angle = -180 - direction;
		// Radius is 0 only when a rounded side is 0; otherwise it is at least 0.5.
		if (radius == 0)
			return;
		point.x = xcenter - Math.sin(Math.toRadians(angle)) * radius;
		point.y = ycenter + Math.cos(Math.toRadians(angle)) * radius;
		g.drawLine((int) xcenter, (int) ycenter, (int) point.x, (int) point.y);
		g.drawRect((int) xcenter - 2, (int) ycenter - 2, 4, 4);
	}

	public boolean isDisplayable(Agent agent) {
		return true;
	}

	public boolean isDisplayedInBackground() {
		return inBackground;
	}

}
