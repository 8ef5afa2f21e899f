package fr.fenteren.jedi.gui.display.colorGrid.view.agentDisplay;

import fr.fenteren.jedi.gui.display.colorGrid.view.AgentDisplayer;
import fr.fenteren.jedi.model.Agent;
import fr.fenteren.jedi.model.Environment;

import java.awt.Graphics;

/**
 * An agent displayer that doesn't do anything at all. That is, it is not displaying anything on the screen, nor in the background.
 */
public class EmptyDisplayer implements AgentDisplayer {

	// Singleton
	private final static EmptyDisplayer instance = new EmptyDisplayer();

	/**
	 * One shared instance is enough since the displayer holds no state.
	 */
	public static EmptyDisplayer getInstance() {
		return instance;
	}

	public void drawAgent(Graphics g, Environment environment, Agent agent, int gridSize, int heightOffset) {
		// do nothing
	}

	/**
	 * The only displayer here that reports agents as not displayable.
	 */
	public boolean isDisplayable(Agent agent) {
		return false;
	}

	public boolean isDisplayedInBackground() {
		return false;
	}

}
