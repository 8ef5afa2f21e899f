package fr.fenteren.jedi.util;

/**
 * Variable Version permet d'avoir une trace de la version d'un programme
 * Version is a 3 digits number, splited with .
 * The first number is the main version id.
 * It must increase of 1 for code rewriting (e.g data structure modification)
 * The second number is the sub-version id.
 * It must increase of 1 for all interest new functionnality
 * The third number is the controlled improvement count.
 * It must increase of 1 for all controlled improvement.
 * Therefore, when the second number increase, the third has to be init to 0
 * e.g 
 *  - 0.0.0 => class work in progress (not released)
 *  - 1.0.0 => first released class version (with base behavior)
 *  - 1.0.1 => / / with a non-functional improvement such a structure change,
 *             comments, code review, little improvement without new functionnality...
 *  - 1.1.(0 or more) => released with new functionnality, graphical or simulation improvement
 *  				, new private method, bug correction e.g.
 *  - 2.0.0 => rewrite with new data structure
 * <br />When we release a new version, we have to modifiy all released version to match current
 * <br />When we made an modification in such file, we have to modifiy the file AND the released version
 * of this file to match current
 * <br />When we made an modification in released file, we just have to modifiy its current version to match
 * the new released one   
 * <p>
 * TODO for developper : add debug mode avoiding debugging condition and sout
 */
public class Version {
	
	/**
	 * We have to follow Version building rules to update it regularly :
	 * <br /> not forgetting to update also its version
	 */
	public static final String VERSION = "2.3.21";
    
    /**
     * Prints the current version.
     */
    public static void main (String args[]) {
    // With the major.minor.improvement rule above, "2.3.21" is main version 2, sub-version 3, 21st
    // controlled improvement; new functionality would make it 2.4.0, since the third number
    // restarts at 0 when the second one grows.
    System.out.println("The current version of JEDI is " + VERSION);
    }
}
