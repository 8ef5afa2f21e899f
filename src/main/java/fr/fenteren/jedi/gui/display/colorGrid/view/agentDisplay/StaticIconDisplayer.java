/*
 * Draws one fixed-size image centred on the agent's surface centre, whatever the agent's own size.
 * Environment units become pixels through gridSize and y is flipped using heightOffset. The draw
 * is retried until the image is complete, giving up after 15 seconds.
 */
package fr.fenteren.jedi.gui.display.colorGrid.view.agentDisplay;

import fr.fenteren.jedi.gui.display.colorGrid.view.AgentDisplayer;
import fr.fenteren.jedi.model.Agent;
import fr.fenteren.jedi.model.Environment;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.geom.Rectangle2D;

public class StaticIconDisplayer implements AgentDisplayer {

	/**
	 * Width and height are in environment units and are the same for every agent.
	 */
	protected double width;
	protected double height;
        protected Image icon;
	protected boolean inBackground;

	public StaticIconDisplayer(Image icon, double width, double height, boolean inBackground) {
                this.icon = icon;
		this.inBackground = inBackground;
		this.width = width;
		this.height = height;
	}

	public void drawAgent(Graphics g, Environment environment, Agent agent, int gridSize, int heightOffset) {

		Rectangle2D.Double rect = agent.getSurface();

		double width_round = Math.ceil(this.width * gridSize);
		double height_round = Math.ceil(this.height * gridSize);

                // Example: gridSize 10, centre x 2, width_round 5 gives 10 + 20 - 2.5 = 27.5, cast
                // to 27.
                int x_offset = (int) (gridSize + rect.getCenterX() * gridSize  - width_round / 2 );
                // Environment y grows upward but screen y grows downward, so the centre is
                // subtracted from gridSize + heightOffset.
                int y_offset = (int) (gridSize + heightOffset - rect.getCenterY() * gridSize - height_round /2);

		// drawing image
		Image i = getIconFor(agent); 
		boolean ok = g.drawImage(i, x_offset, y_offset, (int) (x_offset + width_round), (int) (y_offset + height_round), 0, 0, i.getWidth(null),
				i.getHeight(null), null);
		
		// retry until the image is completely drawn, giving up after 15 seconds
		long time=System.currentTimeMillis();
		while ( ! ok ){
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			ok = g.drawImage(i, x_offset, y_offset, (int) (x_offset + width_round), (int) (y_offset + height_round), 0, 0, i.getWidth(null),
					i.getHeight(null), null);
			// The caller is blocked for up to 15 seconds before this exception.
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
	 * It is public and not final, so a subclass can return a different image per agent.
	 */
	public Image getIconFor(Agent agent) {
		return this.icon;
	}

}
