/*
 * Places agents in a 10 x 10 environment and draws each one alone onto a new 120 x 120 image that
 * starts black. It then checks chosen pixels for the displayer's color or for black. A pixel is
 * found by adding the 10-pixel margin to the model x times 10, and by flipping the model y against
 * the 100-pixel grid height.
 */
package fr.fenteren.jedi.gui.display.colorGrid.view.agentDisplay;

import fr.fenteren.jedi.gui.display.colorGrid.view.AgentDisplayer;
import fr.fenteren.jedi.model.Agent;
import fr.fenteren.jedi.model.Environment;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Draws agents of a 10 x 10 environment onto an image, one unit being 10 pixels, and reads the
 * pixels back.
 */
public class AgentDisplayersTest {

	private static final int GRID_SIZE = 10;
	private static final int BLACK = Color.BLACK.getRGB();
	private static final int RED = Color.RED.getRGB();
	private static final int BLUE = Color.BLUE.getRGB();

	/**
	 * JUnit makes a new test instance for each test, so each test starts with an empty
	 * environment.
	 */
	private final Environment environment = new Environment(10, 10);
	private BufferedImage image;

	private Agent put(double size, double x, double y) {
		Agent agent = new Agent(size, size);
		environment.putAgent(agent, x, y);
		return agent;
	}

	private void draw(AgentDisplayer displayer, Agent agent) {
		// 10 units of 10 pixels plus a 10-pixel margin on each side make 120; a new RGB image has
		// every pixel black.
		image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		displayer.drawAgent(g, environment, agent, GRID_SIZE, environment.getHeight() * GRID_SIZE);
		g.dispose();
	}

	/** Asserts that exactly the pixels from (x1;y1) to (x2;y2) have the color, on their border. */
	private void assertFilled(int color, int x1, int y1, int x2, int y2) {
		// Checks the two corners and the black pixel just outside each edge. Only the edges of the
		// area are sampled, not every pixel.
		assertEquals(color, image.getRGB(x1, y1));
		assertEquals(color, image.getRGB(x2, y2));
		assertEquals(BLACK, image.getRGB(x1 - 1, y1));
		assertEquals(BLACK, image.getRGB(x1, y1 - 1));
		assertEquals(BLACK, image.getRGB(x2 + 1, y2));
		assertEquals(BLACK, image.getRGB(x2, y2 + 1));
	}

	@Test
	public void rectanglesFillTheirPlaceFlippedOnTheGrid() {
		// A 1 x 1 agent at (2;2) spans 1.5 to 2.5, so x runs from 10 + 15 = 25 to 34. Its top y is
		// 100 - 25 + 10 = 85, so y runs from 85 to 94.
		Agent agent = put(1, 2, 2);
		draw(new ColorRectangleDisplayer(Color.RED, false), agent);
		assertFilled(RED, 25, 85, 34, 94);
		// The static displayer draws 3 x 1 units whatever the agent's size: x spans 0.5 to 3.5, so
		// pixels 15 to 44, while the height stays as before.
		draw(new StaticColorRectangleDisplayer(Color.RED, 3, 1, false), agent);
		assertFilled(RED, 15, 85, 44, 94);
	}

	@Test
	public void iconsCoverTheSamePlaces() {
		BufferedImage icon = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
		Graphics g = icon.getGraphics();
		g.setColor(Color.BLUE);
		g.fillRect(0, 0, 2, 2);
		g.dispose();
		Agent agent = put(1, 2, 2);
		// The 2 x 2 icon is stretched over the same pixels the rectangles cover.
		draw(new IconDisplayer(icon, false), agent);
		assertFilled(BLUE, 25, 85, 34, 94);
		draw(new StaticIconDisplayer(icon, 3, 1, false), agent);
		assertFilled(BLUE, 15, 85, 44, 94);
	}

	@Test
	public void trianglesTurnWithTheirAgent() {
		// A 2 x 2 agent at (5;5) is centered on pixel (60;60). Pixel (60;52) lies toward +y and
		// (52;60) toward -x.
		Agent agent = put(2, 5, 5);
		AgentDisplayer[] displayers = {
				new ColorTriangleDisplayer(Color.RED, false),
				new StaticColorTriangleDisplayer(Color.RED, 2, false)
		};
		// A 1 x 1 agent drawn by a static triangle of size 2 should cover what the 2 x 2 agent's
		// triangle covers.
		Agent small = put(1, 5, 5);
		Agent[] agents = {agent, small};
		for (int i = 0; i < displayers.length; i++) {
			draw(displayers[i], agents[i]);
			assertEquals(RED, image.getRGB(60, 52));
			assertEquals(BLACK, image.getRGB(52, 60));
			// Each displayer has its own agent, so each pair starts at direction 0 before this
			// left turn to 90, toward -x.
			environment.turnLeft(agents[i], 90);
			draw(displayers[i], agents[i]);
			assertEquals(BLACK, image.getRGB(60, 52));
			assertEquals(RED, image.getRGB(52, 60));
		}
	}

	@Test
	public void lineGoesUpFromTheCenterAtDirectionZero() {
		Agent agent = put(2, 5, 5);
		draw(new ColorRectangleWithLineDisplayer(Color.RED, Color.BLUE, false), agent);
		// At direction 0 the line runs up from the center. Below and to the left of the center the
		// rectangle's color shows.
		assertEquals(BLUE, image.getRGB(60, 52));
		assertEquals(RED, image.getRGB(60, 66));
		assertEquals(RED, image.getRGB(52, 60));
	}

	@Test
	public void emptyDisplayerDrawsNothing() {
		Agent agent = put(2, 5, 5);
		// The singleton empty displayer leaves the center black and reports every agent as not
		// displayable.
		draw(EmptyDisplayer.getInstance(), agent);
		assertEquals(BLACK, image.getRGB(60, 60));
		assertFalse(EmptyDisplayer.getInstance().isDisplayable(agent));
	}
}
