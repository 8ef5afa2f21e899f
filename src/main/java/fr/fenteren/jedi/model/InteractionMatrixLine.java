package fr.fenteren.jedi.model;

/**
 * The line of an agent in the interaction matrix of the simulation, reduced to whether the agent
 * can behave, that is to say whether it is to be added to the interaction matrix.
 * @see Environment#update(java.util.Observable, Object)
 */
public class InteractionMatrixLine {

	/** Whether or not the agent can behave. */
	protected boolean canBehave;

	/**
	 * @param canBehave Whether or not the agent can behave.
	 */
	public InteractionMatrixLine(boolean canBehave) {
		this.canBehave = canBehave;
	}

	/**
	 * @return Whether or not the agent can behave.
	 */
	public boolean canBehave() {
		return this.canBehave;
	}
}
