package fr.fenteren.jedi.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Random;

/**
 * A set of properties available for all applications running on
 * the JEDI platform.
 * <br />This class follows the singleton pattern.
 */
public class SimulationProperties {

	/** Unique instance of the class. */
	private static SimulationProperties INSTANCE =
			new SimulationProperties();

	/** Any random number generator must be single. */
	protected Random randomizer;

	/** Seed to use for the unique instance of Random. */
	protected long randomSeed;

	/**
	 * Whether or not to diplay warnings.
	 */
	protected boolean displayWarning;

	/**
	 * @return The simulation properties of JEDI.
	 */
	public static SimulationProperties getInstance() {
		return INSTANCE;
	}

	/** Private constructor, because it is a singleton. */
	private SimulationProperties() {
		this.reset();
	}

	/**
	 * Reset random seed to a random.
	 */
	public void reset() {
		// The seed is kept so that getRandomizerSeed can replay the same sequence later.
		this.randomSeed = (new Random()).nextLong();
		this.randomizer = new Random(this.randomSeed);
		displayWarning = false;
	}

	/** @return JEDI Random generator. */
	public Random getRandomizer() {
		return this.randomizer;
	}

	/** Sets the seed of the JEDI Random generator. */
	public void setRandomizerSeed(long seed) {
		this.randomSeed = seed;
		// The existing generator is reseeded rather than replaced, so references returned earlier
		// by getRandomizer follow the new seed.
		this.randomizer.setSeed(seed);
	}

	/** @return JEDI Random generator configuration. */
	public long getRandomizerSeed() {
		return this.randomSeed;
	}

	/** @return Whether or not to display warnings. */
	public boolean areWarningsDisplayed() {
		return this.displayWarning;
	}

	/** Whether or not to display warnings. */
	public void setWarningsDisplayed(boolean displayWarning) {
		this.displayWarning = displayWarning;
	}

	/**
	 * @return A double in [0,1], using JEDI Random generator.
	 */
	public static double random() {
		// Random.nextDouble gives a value from 0.0 up to but not including 1.0.
		return getInstance().randomizer.nextDouble();
	}

	/**
	 * Loads Simulation Properties from a file.
	 * @param filename Path to the input file
	 * @return True iff the file is correctly read.
	 */
	public static boolean loadSimulationProperties(String filename) {
		boolean ret = true;
		// A missing file returns false and leaves the current settings as they are.
		if (!(new File(filename)).exists()) {
			ret = false;
		}
		else {
			try {
				Properties inSettings = new Properties();
				// Resetting first means keys absent from the file fall back to a fresh random seed
				// and warnings off, not to earlier values.
				getInstance().reset();
				// The stream is closed even when the XML does not parse.
				try (FileInputStream inFile = new FileInputStream(filename)) {
					inSettings.loadFromXML(inFile);
				}

				/* Reads the Seed property */
				if (inSettings.containsKey("randomSeed")) {
					// A value that does not parse throws, and the method returns false with the
					// reset already applied.
					getInstance().randomSeed = Long.parseLong((String)inSettings.get("randomSeed"));
					// Here the generator object is replaced, unlike setRandomizerSeed, so earlier
					// getRandomizer references keep the old one.
					getInstance().randomizer = new Random(getInstance().randomSeed);
				}

				if (inSettings.containsKey("displayWarnings")) {
					getInstance().displayWarning = Boolean.parseBoolean((String) inSettings.get("displayWarnings"));
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Saves properties into a file.
	 * @param filename Path to the output file.
	 * @return True iff the file was successfully written.
	 */
	public static boolean saveSimulationProperties(String filename) {
		File outputFile = new File(filename);
		if (outputFile.exists()) {
			outputFile.delete();
		}
		FileOutputStream fileOut = null;
		try {
			outputFile.createNewFile();
		}
		catch (Exception e) {
			return false;
		}
		try {
			fileOut = new FileOutputStream(outputFile);
			Properties settings = new Properties();

			/* Saves random seed. */
			settings.put("randomSeed", Long.toString(getInstance().randomSeed));
			// Values are stored as strings because loadSimulationProperties casts them to String.
			settings.put("displayWarnings", Boolean.toString(getInstance().displayWarning));

			/* Immediately stores properties to file */
			settings.storeToXML(fileOut, "Property file for JEDI v2_3 simulations");
			fileOut.close();
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			if (fileOut != null) {
				try {
					fileOut.close();
				}
				catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			return false;
		}
	}
}
