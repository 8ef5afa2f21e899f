package fr.fenteren.jedi.gui.display.colorGrid.view.agentDisplay;

import fr.fenteren.jedi.gui.display.colorGrid.view.AgentDisplayer;
import fr.fenteren.jedi.model.Agent;
import fr.fenteren.jedi.model.Environment;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.geom.Rectangle2D;

/**
 * Draws an image stretched over the agent's rounded surface rectangle, placed like
 * ColorRectangleDisplayer.
 */
public class IconDisplayer implements AgentDisplayer {
	
	protected Image icon;
	protected boolean inBackground;
	
	public IconDisplayer(Image icon, boolean inBackground) {
		this.icon = icon;
		this.inBackground = inBackground;
	}

	public void drawAgent(Graphics g, Environment environment, Agent agent, int gridSize, int heightOffset) {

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

		// drawing image
		Image i = getIconFor(agent);
		// The whole source image is scaled into the destination corners. With a null observer,
		// drawImage returns false while the image is still loading and nothing redraws it later,
		// hence the polling loop below.
		boolean ok = g.drawImage(i, (int) x_round, (int) y_round, (int) (x_round + width_round), (int) (y_round + height_round), 0, 0, i.getWidth(null),
				i.getHeight(null), null);
		
		// retry until the image is completely drawn, giving up after 15 seconds
		long time=System.currentTimeMillis();
		// Blocks the calling thread, retrying every 50 ms; an interrupt is only printed and the
		// retries go on. After 15 s a RuntimeException ends the draw.
		while ( ! ok ){
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			ok = g.drawImage(i, (int) x_round, (int) y_round, (int) (x_round + width_round), (int) (y_round + height_round), 0, 0, i.getWidth(null),
					i.getHeight(null), null);
			if (System.currentTimeMillis()-time > 15000)
				throw new RuntimeException("An image took more than 15 seconds to load");
		}
	

	}

	public boolean isDisplayable(Agent agent) {
		return true;
	}

	public boolean isDisplayedInBackground() {
		return inBackground;
	}
	
	/**
	 * Hook for subclasses to pick a per-agent image; the result must not be null, since its size
	 * is read.
	 */
	public Image getIconFor(Agent agent) {
		return icon;
	}

}
