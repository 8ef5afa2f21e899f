/*
 * Builds a 20 x 20 environment that wraps on the x axis, places a rock and five ants at random
 * spots, and walks the ants for ten steps. It then prints what each ant's halo perceives, and
 * reports the buffers after the first ant loses its ability to behave. Last it prints the family
 * counts and draws every agent into a PNG. The settings are saved and read back before any random
 * draw, so the seed that places the ants is the one read from the file.
 */
import fr.fenteren.jedi.gui.display.colorGrid.view.AgentDisplayer;
import fr.fenteren.jedi.gui.display.colorGrid.view.agentDisplay.ColorRectangleDisplayer;
import fr.fenteren.jedi.gui.display.colorGrid.view.agentDisplay.ColorTriangleDisplayer;
import fr.fenteren.jedi.model.Agent;
import fr.fenteren.jedi.model.Environment;
import fr.fenteren.jedi.model.InteractionMatrixLine;
import fr.fenteren.jedi.model.halo.PhysicalHalo;
import fr.fenteren.jedi.util.AgentsPopulation;
import fr.fenteren.jedi.util.CustomObservable;
import fr.fenteren.jedi.util.SimulationProperties;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.imageio.ImageIO;

/**
 * The library's example: five ants walk around a rock in a 20 x 20 environment that is a torus on
 * the x axis, perceive their neighbours, and are drawn into a PNG.
 * <br />Run after the build: java -cp target/classes example/Example.java example.png
 */
public class Example {

	/** Width and height of the environment. */
	private static final int SIZE = 20;

	/** Pixels of one environment unit. */
	private static final int GRID_SIZE = 20;

	/** An obstacle that cannot behave. */
	static class Rock extends Agent {
		/**
		 * A 2 x 2 obstacle whose interaction line says it cannot behave.
		 */
		Rock() {
			super(2, 2);
			this.obstacle = true;
			this.interactionMatrixLine = new InteractionMatrixLine(false);
		}
	}

	/** An ant that perceives its neighbours ahead of it and walks around obstacles. */
	static class Ant extends Agent {
		/**
		 * A 1 x 1 ant that may not be put on an obstacle. Its halo reaches 3 units and spans 120
		 * degrees, so 60 on either side of the halo's direction.
		 */
		Ant() {
			super(1, 1);
			this.sensitiveToObstacles = true;
			this.halo = new PhysicalHalo(3, 120);
			this.interactionMatrixLine = new InteractionMatrixLine(true);
		}
	}

	/**
	 * Runs the example.
	 * @param args The path of the PNG to write.
	 */
	public static void main(String[] args) throws Exception {
		// Exactly one argument, the output path, is accepted; anything else exits with status 2.
		if (args.length != 1) {
			System.err.println("Usage: java -cp target/classes example/Example.java OUTPUT.png");
			System.exit(2);
		}
		// The settings file sits next to the image: example.png gives example.png.xml.
		String settings = args[0] + ".xml";
		SimulationProperties.getInstance().setRandomizerSeed(2026);
		// Saving then loading reseeds the shared generator from the file, so the random placements
		// and turns below depend on what was read back.
		SimulationProperties.saveSimulationProperties(settings);
		SimulationProperties.loadSimulationProperties(settings);
		System.out.println("Seed read back from " + settings + ": "
				+ SimulationProperties.getInstance().getRandomizerSeed());

		Environment environment = new Environment(SIZE, SIZE);
		environment.setXAxisTorus(true);
		// The rock's 2 x 2 surface is centered on (10;10), so it covers 9 to 11 on each axis.
		environment.putAgent(new Rock(), SIZE / 2.0, SIZE / 2.0);
		List<Ant> ants = new ArrayList<Ant>();
		// Spots are drawn again until five are accepted. canBePutAt refuses a spot that overlaps
		// the rock, because ants are sensitive to obstacles, and one whose surface leaves the
		// grid.
		while (ants.size() < 5) {
			Ant ant = new Ant();
			double x = SimulationProperties.random() * SIZE;
			double y = SimulationProperties.random() * SIZE;
			if (environment.canBePutAt(ant, x, y)) {
				environment.putAgent(ant, x, y);
				ants.add(ant);
			}
		}
		System.out.println("Put a rock and " + ants.size() + " ants in a " + SIZE + " x " + SIZE
				+ " environment, a torus on the x axis; running 10 steps");

		for (int step = 0; step < 10; step++) {
			for (Ant ant : ants) {
				// The turn is centered on zero: a draw of 0.5 gives 0 degrees, 0.25 gives -22.5 (a
				// right turn), 0.75 gives 22.5.
				environment.turnLeft(ant, SimulationProperties.random() * 90 - 45);
				// moveForward throws and takes the agent out of the environment when the move is
				// refused, so each move is checked first.
				if (environment.canMoveForward(ant, 1)) {
					environment.moveForward(ant, 1);
				}
			}
		}
		for (Ant ant : ants) {
			// A fresh set per ant, because perceiving adds to whatever the set already holds.
			Set<Agent> neighbours = new HashSet<Agent>();
			environment.getNeighborhoodInHalo(ant, ant.getHalo(), neighbours);
			System.out.printf("Ant at (%.2f;%.2f), direction %.1f, %d neighbour(s) in its halo%n",
					ant.getXPosition(), ant.getYPosition(), ant.getDirection(), neighbours.size());
		}

		CustomObservable observable = new CustomObservable();
		observable.addObserver(environment);
		// Placing the agents filled the active-to-add buffer; emptying it first leaves only what
		// the update below records.
		environment.timeStepStartClean();
		ants.get(0).setInteractionMatrixLine(new InteractionMatrixLine(false));
		observable.setChanged();
		// The environment, as observer, reads the ant's new line; a line that cannot behave puts
		// the ant among the passive agents to remove.
		observable.notifyObservers(ants.get(0));
		System.out.println("The first ant can no longer behave: " + environment.getActiveAgentsToAdd().size()
				+ " active agent(s) to add, " + environment.getPassiveAgentsToRemove().size()
				+ " passive agent(s) to remove");

		AgentsPopulation population = environment.getAgentsPopulation();
		// Counts go up the class tree, so the Agent count is the sum of the Rock and Ant counts
		// here.
		System.out.println("Populations: Agent " + population.getPopulation(Agent.class) + ", Rock "
				+ population.getPopulation(Rock.class) + ", Ant " + population.getPopulation(Ant.class));

		// The rock displayer draws in the background and the ant one does not, so rocks are drawn
		// in the first pass and ants over them.
		AgentDisplayer rockDisplayer = new ColorRectangleDisplayer(Color.GRAY, true);
		AgentDisplayer antDisplayer = new ColorTriangleDisplayer(Color.RED, false);
		// The grid is 20 units of 20 pixels plus a one-unit margin on each side: (20 + 2) * 20 =
		// 440 pixels.
		int pixels = (SIZE + 2) * GRID_SIZE;
		BufferedImage image = new BufferedImage(pixels, pixels, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, pixels, pixels);
		for (boolean background : new boolean[] {true, false}) {
			for (Agent agent : environment.getAllAgents()) {
				AgentDisplayer displayer = agent instanceof Rock ? rockDisplayer : antDisplayer;
				if (displayer.isDisplayedInBackground() == background && displayer.isDisplayable(agent)) {
					// SIZE * GRID_SIZE = 400 is the grid height against which model y, growing
					// upward, is flipped to screen y.
					displayer.drawAgent(g, environment, agent, GRID_SIZE, SIZE * GRID_SIZE);
				}
			}
		}
		// Graphics are released before the image is written.
		g.dispose();
		ImageIO.write(image, "png", new File(args[0]));
		System.out.println("Drew the agents into " + args[0]);
	}
}
