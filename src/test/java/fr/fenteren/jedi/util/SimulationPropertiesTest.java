/*
 * Checks that saved settings load back with the same seed, warning flag and random sequence. Also
 * checks that a missing file loads as false, and that the version command prints one line.
 */
package fr.fenteren.jedi.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The settings file, the shared random generator and the version command.
 */
public class SimulationPropertiesTest {

	/**
	 * A fresh folder for each test, removed afterward.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void savedSettingsLoadBackToTheSameRandomSequence() {
		SimulationProperties properties = SimulationProperties.getInstance();
		String file = new File(folder.getRoot(), "settings.xml").getPath();
		properties.setRandomizerSeed(42);
		properties.setWarningsDisplayed(true);
		// The two draws come right after seeding with 42.
		double first = SimulationProperties.random();
		double second = SimulationProperties.random();
		assertTrue(SimulationProperties.saveSimulationProperties(file));

		properties.setRandomizerSeed(7);
		properties.setWarningsDisplayed(false);
		// Loading overwrites the seed of 7 and the flag with the saved ones, and reseeds the
		// generator. So the next two draws repeat the first two exactly.
		assertTrue(SimulationProperties.loadSimulationProperties(file));
		assertEquals(42, properties.getRandomizerSeed());
		assertTrue(properties.areWarningsDisplayed());
		assertEquals(first, SimulationProperties.random(), 0);
		assertEquals(second, SimulationProperties.random(), 0);
	}

	@Test
	public void missingFileLoadsAsFalse() {
		// A missing file gives false rather than an exception.
		assertFalse(SimulationProperties.loadSimulationProperties(
				new File(folder.getRoot(), "missing.xml").getPath()));
	}

	@Test
	public void versionCommandPrintsTheVersion() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output is captured to read what the command prints, and restored in the finally
		// block even if the command throws.
		System.setOut(new PrintStream(printed));
		try {
			Version.main(new String[0]);
		}
		finally {
			System.setOut(out);
		}
		// Trimming drops the line ending before comparing.
		assertEquals("The current version of JEDI is 2.3.21", printed.toString().trim());
	}
}
