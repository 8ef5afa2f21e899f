package fr.fenteren.jedi.gui.display.colorGrid.view.agentDisplay;

import fr.fenteren.jedi.gui.display.colorGrid.view.AgentDisplayer;
import fr.fenteren.jedi.model.Agent;
import fr.fenteren.jedi.model.Environment;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.geom.Rectangle2D;

/**
 * Draws each agent as a dart: an isosceles triangle with a notch in its base, sized from the
 * agent's surface, centered on the surface center and turned by the agent's direction.
 */
public class ColorTriangleDisplayer implements AgentDisplayer {

	protected Color color;
	protected boolean inBackground;
	/**
	 * poly and tmpPoly are reused on every draw, so one instance must not draw from two threads at
	 * once; the polygon returned by rotateThenTranslate is overwritten by the next call.
	 */
	private Polygon poly;
	private Polygon tmpPoly;

	public ColorTriangleDisplayer(Color color, boolean inBackground) {
		this.color = color;
		this.inBackground = inBackground;
		poly = new Polygon();
		tmpPoly = new Polygon();
	}

	public void drawAgent(Graphics g, Environment environment, Agent agent, int gridSize, int heightOffset) {

		// width of the triangle (in pixels)
		// ceil() because we assume integer width
		// if width is so low that its round is 0, use 1 to ensure that the agent will be displayed
		int width_pixels = (int) Math.ceil(getTriangleWidthInEnvironmentUnits(agent) * gridSize);
		if (width_pixels == 0) width_pixels = 1;

		// height of the triangle (in pixels)
		int height_pixels = (int) Math.ceil(getTriangleHeightInEnvironmentUnits(agent) * gridSize);
		if (height_pixels == 0) height_pixels = 1;

		g.setColor(color);

		// create isosceles triangle centered on the origin
		// CONSTRUCTION FOR EVEN WIDTH AND EVEN HEIGHT
		poly.reset();
		// Tip at -height_half, base corners below, notch point at height / 4. Even widths get a
		// two-pixel tip at x -1 and 0 to stay symmetric, and even sizes stop one short on the far
		// side so the span equals the pixel count. Example: width 6, height 8 spans x -3..2 and y
		// -4..3.
		if (width_pixels % 2 == 0 && height_pixels % 2 == 0) {
			// coordinate values for even width and even height
			int width_half = width_pixels / 2;
			int width_half_minusOne = width_half - 1;
			int height_half = height_pixels / 2;
			int height_half_minusOne = height_half - 1;
			int height_oneFourth = height_pixels / 4;
			poly.addPoint(-width_half, height_half_minusOne);
			poly.addPoint(-1, -height_half);
			poly.addPoint(0, -height_half);
			poly.addPoint(width_half_minusOne, height_half_minusOne);
			poly.addPoint(0, height_oneFourth);
			poly.addPoint(-1, height_oneFourth);

			// CONSTRUCTION FOR EVEN WIDTH AND ODD HEIGHT
		} else if (width_pixels % 2 == 0 && height_pixels % 2 != 0) {
			// coordinate values
			int width_half = width_pixels / 2;
			int width_half_minusOne = width_half - 1;
			int height_half = height_pixels / 2;
			int height_oneFourth = height_pixels / 4;
			poly.addPoint(-(width_half), height_half);
			poly.addPoint(-1, -height_half);
			poly.addPoint(0, -height_half);
			poly.addPoint(width_half_minusOne, height_half);
			poly.addPoint(0, height_oneFourth);
			poly.addPoint(-1, height_oneFourth);

			// CONSTRUCTION FOR ODD WIDTH AND EVEN HEIGHT
		} else if (width_pixels % 2 != 0 && height_pixels % 2 == 0) {
			// coordinate values
			int width_half = width_pixels / 2;
			int height_half = height_pixels / 2;
			int height_half_minusOne = height_half - 1;
			int height_oneFourth = height_pixels / 4;
			poly.addPoint(-(width_half), height_half_minusOne);
			poly.addPoint(0, -height_half);
			poly.addPoint((width_half), height_half_minusOne);
			poly.addPoint(0, height_oneFourth);

			// CONSTRUCTION FOR ODD WIDTH AND ODD HEIGHT
		} else {
			// coordinate values
			int width_half = width_pixels / 2;
			// Odd sizes use a single tip column and span -half..half; width 5, height 5 gives
			// (-2,2), (0,-2), (2,2), (0,1).
			int height_half = height_pixels / 2;
			int height_oneFourth = height_pixels / 4;

			poly.addPoint(-(width_half), height_half);
			poly.addPoint(0, -height_half);
			poly.addPoint((width_half), height_half);
			poly.addPoint(0, height_oneFourth);
		}

		// draw the triangle
		Rectangle2D.Double rect = agent.getSurface();
		// Center in pixels with the same gridSize margin and flipped y as the rectangle
		// displayers, floored onto a whole pixel.
		double center_x = gridSize + rect.getCenterX() * gridSize;
		double x_round = Math.floor(center_x);
		double center_y = gridSize + heightOffset - rect.getCenterY() * gridSize;
		double y_round = Math.floor(center_y);
		// Rotating before translating turns the shape about its own center, not about the screen
		// origin.
		g.fillPolygon(rotateThenTranslate(poly, agent.getDirection(), x_round, y_round));
	}

	/*
	 * Get the width of the triangle in environment units.
	 */
	protected double getTriangleWidthInEnvironmentUnits(Agent agent) {
		// Overridden by StaticColorTriangleDisplayer to use a fixed size instead of the surface.
		return agent.getSurface().width;
	}

	/*
	 * Get the height of the triangle in environment units.
	 */
	protected double getTriangleHeightInEnvironmentUnits(Agent agent) {
		return agent.getSurface().height;
	}

	/**
	 * Rotates by angle degrees in screen coordinates: 0 leaves the tip pointing up, 90 turns it to
	 * point left. The int cast truncates toward zero. Returns tmpPoly, not a new polygon.
	 */
	private Polygon rotateThenTranslate(Polygon polygon, double angle, double tx, double ty) {
		double cos = Math.cos(Math.toRadians(angle));
		double sin = Math.sin(Math.toRadians(angle));
		tmpPoly.reset();
		for (int i = 0; i < polygon.npoints; i++) {
			double new_x = tx + polygon.xpoints[i] * cos + polygon.ypoints[i] * sin;
			double new_y = ty + polygon.ypoints[i] * cos - polygon.xpoints[i] * sin;
			tmpPoly.addPoint((int) new_x, (int) new_y);
		}
		return tmpPoly;
	}

	public boolean isDisplayable(Agent agent) {
		return true;
	}

	public boolean isDisplayedInBackground() {
		return inBackground;
	}

}
