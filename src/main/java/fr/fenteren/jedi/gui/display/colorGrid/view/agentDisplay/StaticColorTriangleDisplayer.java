package fr.fenteren.jedi.gui.display.colorGrid.view.agentDisplay;

import fr.fenteren.jedi.model.Agent;

import java.awt.Color;

/**
 * Similar to <code>ColorTriangleDisplayer</code>, but each triangle has the same width and height.
 * If the width is equal to the height, use the first constructor.
 */
public class StaticColorTriangleDisplayer extends ColorTriangleDisplayer {

	/**
	 * Fixed size in environment units, used in place of the agent's surface size.
	 */
	protected double width;
	protected double height;

	/**
	 * Square bounding box: width and height both equal size.
	 */
	public StaticColorTriangleDisplayer(Color color, double size, boolean inBackground) {
		this(color, size, size, inBackground);
	}

	public StaticColorTriangleDisplayer(Color color, double width, double height, boolean inBackground) {
		super(color, inBackground);
		this.width = width;
		this.height = height;
	}

	@Override
	protected double getTriangleHeightInEnvironmentUnits(Agent agent) {
		return height;
	}

	@Override
	protected double getTriangleWidthInEnvironmentUnits(Agent agent) {
		return width;
	}

}
