package fr.fenteren.jedi.model;

import fr.fenteren.jedi.model.halo.PhysicalHalo;
import fr.fenteren.jedi.util.AgentsPopulation;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
  * The environment in which agents live. It maintains the buffers used to
  * update the interaction matrix of the simulation. It also deals with
  * the torus possibility.
  * <br>
  * <br>
 * This class helps to deal with two particular difficulties of the 2D
 * continuous environments. First, that even if it is possible to move freely in
 * the environment, the agents cannot interact with all the agents of the
 * environment. Actually, interactions are limited to a given distance (halo).
 * This class efficiently associates for each agent which agents are in its halo
 * and which geographic areas are in the perception halo.
 * <br><br>The second difficulty deals with the resource aggregation process: we
 * need to know which resources lie in the area to aggregate.
 * Depending on the space representation, such an action might be more or less
 * difficult.
 * <br><br>Everything could be performed by browsing all the agents, computing
 * all the distances between agents and storing their positions in the array.
 * However such a solution would be time-consuming and its complexity would be
 * in O(n^2) time when there are n individuals. To avoid such a bottleneck, we
 * chose to approximate the presence of agents with a grid map. The cells of
 * the map are associated to geographic areas and they contain all the agents
 * (individuals and consumed resources) located in those areas. This grid split
 * the environment in \f$width \times height\f$ regularly distributed cells
 * (\see Environment#width, Environment#height).
 * Every cell of the environment is represented in memory (on the computer) by a
 * set of agents, in such a way that the same agent does not appear more than
 * once in the set. The set of all agents located on the same cell is
 * represented in memory by the "EnvironmentCell" object stored in the cell.
 * <br>
 * <br>As a consequence, it is possible to retrieve really easilly the list of
 * all the agents located in the grid cells in the perception area as well as
 * the agents which are in the aggregation area of the mover agent. Moreover,
 * this grid is also very useful to quickly know which cells contain an
 * individual or a resource in order to perform an action on it (perceive the
 * features of the individuals in a cell for example).
 * <br><br>The main drawback of this solution deals with the approximation
 * functionning of the grid when the precision of the grid is too low. Indeed,
 * if an agent is partially located on two different cells, the whole agent is
 * put in both cells.
 * <br><br>
 * The approximation of the agent locations associated with the agents lists of
 * the cells is the main difference with a continuous definition of the
 * environment in memory given its dimensions.
 * <br><br>
 * The environment is composed of 4 elements:
 * <ul>
 *   <li><b>theGrid</b>: It is a two-dimension grid (\see Environment#theGrid).
 *   It is composed of <tt>width</tt> x <tt>height</tt> <tt>EnvironmentCell</tt>s.
 *   Every cell is associated with a localized geographic area of the
 *   environment (\see <tt>EnvironmentCell</tt> class) and everyone handles the
 *   agents (individuals and resources) lying on this geographic area;
 *   </li>
 *   <li><b>allAgents</b>: it is a set of agents (\see Environment#allAgents)
 *   situated in the environment.This structure is used to quickly obtain the
 *   size and content of the environment agents locations;</li>
 *   <li><b>activeAgentsToAdd</b>: it is a list of agents to be added in the
 *   interaction matrix at the next time step (\see Environment#activeAgentsToAdd);</li>
 *   <li><b>passiveAgentsToRemove</b>: it is a list of agents to be removed from
 *   the interaction matrix at the next time step (\see Environment#passiveAgentsToRemove).</li>
 * </ul>
 *
 */

public class Environment implements Observer {


    //////
    //////
    ////// Environment definition
    //////
    //////

    /** The width of the grid.
     * <br>width = Math.max(1, width)
     * <br>The environment is represented physically by a set of cells (\see theGrid).
     * An imaginary point of reference is set as the top-left corner. The width
     * of a cell is 1 and its height also.
     * <br>The coordinates of every cell computed using two criteria, their
     * horizontal position in the grid and their vertical position in the grid.
     * As consequence, the point of reference of the cell number \f$i\f$ where
     * \f$i \in [0; width]\f$ and \f$j \in [0; height]\f$ is <tt>(i; j)</tt>.
     */
    protected int width;

    /** The height of the grid.
     * <br>height = Math.max(1, height)
     * <br>The environment is stored in a grid with \f$width \times height\f$ cells.
     */
    protected int height;

    /** Torus possibility in the x-axis.
     * <br>The environment is a torus in the x-axis direction if it is true
     * (i.e. when reaching the edge of the environment in the positive x-axis
     * direction, individuals find themselves on the opposite edge of the
     * environment).
     * <br>On the contrary, the individuals are blocked by the
     * environmental boundaries if it is false.
     * <br> Default value is <tt>false</tt>.
     */
    private boolean xAxisTorus;

    /** Torus possibility in the y-axis.
     * <br>The environment is a torus in the y-axis direction if it is true
     * (i.e. when reaching the edge of the environment in the negative y-axis
     * direction, individuals find themselves on the opposite edge of the
     * environment).
     * <br>On the contrary, the individuals are blocked by the
     * environmental boundaries if it is false.
     * <br> Default value is <tt>false</tt>.
     */
    private boolean yAxisTorus;

    /** The grid of environment cells.
     * <br>theGrid is the two-dimension grid of the environment composed of
     * \f$width \times height\f$ <tt>EnvironmentCell</tt> cells. Each cell
     * keeps the agents currently located in an area of the environment. This
     * area is geographically defined by the coordinates of the cell inside the
     * grid. Cells are created lazily the first time they are requested.
     * <br>The grid is also very useful to get certain information about the
     * agents in the perception area and/or in the aggregation area of an
     * individual.
     * <br>Note that the representation used here is an approximation of the
     * real environment given its dimensions.
     */
    protected EnvironmentCell[][] theGrid;

    /** All the agents of the environment.
     * <br>It is a set of all the agents located in the environment.
     */
    protected Set<Agent> allAgents;

    /** List of agents whose interaction matrix line can behave and
     * that have to be added to the interaction matrix.
     * <br>
     * This list is a buffer that will be read by the scheduler each time
     * it has to update the interaction matrix.
     */
    protected List<Agent> activeAgentsToAdd;

    /** List of agents that have to be removed from the interaction
     * matrix.
     * <br>
     * This list is a buffer that will be read by the scheduler each time
     * it has to update the interaction matrix.
     */
    protected List<Agent> passiveAgentsToRemove;

    /** Temporary point to avoid unnecessary creation of point (for speed).
     * <br> see <tt>getDestination()</tt> methods
     */
    private Point2D.Double point;

    /** Counters of each type of agents.
     * <br> As this class is in charge of keeping all the agents located in the
     * environment, it also maintains the counters of each type of agent each
     * time an agent enters the environment or leaves it. This task is delegated
     * to the AgentsPopulation class.
     */
    protected AgentsPopulation agentsPopulation;

    /** Default constructor of the class. Nothing is done but initializing all
      * the data structures to obtain default values.
      * @param width the width of the grid. width is always greater or equal to <tt>1</tt>.
      * @param height the height of the grid. height is always greater or equal to <tt>1</tt>.
      */
    public Environment(int width, int height){
        // Clamped so that the modulo in getCellAt never divides by zero and the grid has at least
        // one cell; 0 or -5 becomes 1.
        width = Math.max(1, width);
        this.width = width;
        height = Math.max(1, height);
        this.height = height;

        xAxisTorus = false;
        yAxisTorus = false;

        // All entries start as null.
        theGrid = new EnvironmentCell[width][height];

        allAgents = new HashSet<Agent>();
        activeAgentsToAdd = new LinkedList<Agent>();
        passiveAgentsToRemove = new LinkedList<Agent>();
        point = new Point2D.Double();

        agentsPopulation = new AgentsPopulation();
    }


    //////
    //////
    ////// Public methods
    //////
    //////

    /**
     * Retourne the AgentsPopulation module instance
     * @return AgentsPopulation module
     */
    public AgentsPopulation getAgentsPopulation(){
        return agentsPopulation;
    }

    /** Retourne the width of the grid. */
    public int getWidth(){
        return width;
    }

    /** Retourne the height of the grid. */
    public int getHeight(){
        return height;
    }

    /** true if the x-axis is a torus. */
    public boolean isXAxisTorus(){
        return xAxisTorus;
    }

    /** Sets if the x-axis is a torus. */
    public void setXAxisTorus(boolean xAxisTorus){
        this.xAxisTorus = xAxisTorus;
    }

    /** true if the y-axis is a torus. */
    public boolean isYAxisTorus(){
        return yAxisTorus;
    }

    /** Sets if the y-axis is a torus. */
    public void setYAxisTorus(boolean yAxisTorus){
        this.yAxisTorus = yAxisTorus;
    }

    /** Retourne the set of all the agents of the environment. */
    public Set<Agent> getAllAgents(){
        // Returns the set itself; changing it directly bypasses the cells, the buffers and the
        // population counters.
        return allAgents;
    }

    /** Retourne the list of all active agents. */
    public List<Agent> getActiveAgentsToAdd(){
        return activeAgentsToAdd;
    }

    /** Retourne the list of all passive agents. */
    public List<Agent> getPassiveAgentsToRemove(){
        return passiveAgentsToRemove;
    }

    /** Cleans the buffers of the structure (the active agents to add and the
     * passive agents to remove).
     */
    public  void timeStepStartClean(){
        // Both buffers are emptied together; agents recorded in them before this call are dropped.
        activeAgentsToAdd.clear();
        passiveAgentsToRemove.clear();
    }

      /** Determines if the point of coordinates <code>x</code> and <code>y</code>
        * is geometrically inside the environment.
        * For more details about the environment, \see Environment#width and Environment#height.
        * <br> <code>contains(0,0)</code> is <code>true</code> and <code>contains(0,this.getHeight())</code> is <code>true</code>.
        * <br> On a torus axis, every coordinate of that axis is accepted.
        * @param x The coordinatex position ot test.
        * @param y The coordinatey position ot test.
        * @return the boolean value (<code>true</code> or <code>false</code>) of the condition.
        */
    public boolean contains(double x, double y){
        // Bounds are inclusive: x = width and y = height are accepted. A torus axis accepts any
        // value.
        if(((x < 0 || x > width) && !isXAxisTorus()) ||
           ((y < 0 || y > height) && !isYAxisTorus())){
            return false;
        }
        return true;
    }

    /** Retourne the cell associated with the certain geographic area defined
      * by the coordinates of this cell in the grid, <i>i.e.</i>
      * <tt>theGrid[x][y]</tt>. If this cell does not exist, it is
      * automatically created and added to theGrid in the
      * position defined by the parameter of the requested cell.
      * Coordinates are wrapped around the grid size.
      * @param x the x-axis coordinate of the cell to retrieve.
      * @param y the y-axis coordinate of the cell to retrieve.
      * @return the content of the cell of coordinates (x;y) in the grid if the
      * point belongs to the environment.
      * Otherwise it returns <code>null</code> to indicate that the cell does
      * not belong to the grid and as a consequence any agent cannot be added in
      * it.
      */
    public EnvironmentCell getCellAt(int x, int y){

        // Returns null for a point outside a non-torus axis. placeAgentInNewPosition relies on
        // this, turning the resulting NullPointerException into an IllegalArgumentException.
        if (!contains(x,y)) return null;

        // Wraps the indices into the grid, for negative values too. With width 10, x = 10 gives 0,
        // and x = -3 gives -3 % 10 = -3, then 7.
        int xx = x % width;
        if (xx < 0) xx = xx + width;
        int yy = y % height;
        if (yy < 0) yy = yy + height;

        EnvironmentCell cell = theGrid[xx][yy];
        // Cells are created on first access, so theGrid entries may still be null elsewhere; go
        // through getCellAt to read a cell.
        if(cell == null){
            cell = new EnvironmentCell(this, xx, yy);
            theGrid[xx][yy] = cell;
        }
        return cell;
    }

    /** Retourne the cell which contains the coordinates of the point <i>(x,y)</i>.
        * @param x the x-axis position.
        * @param y the y-axis position.
        * @return the cell in the grid in which the point (x;y) is located. If
        * (x,y) is the origin of the environment, the corresponding cell is the
        * one at (0;0) position.
        * */
    private EnvironmentCell getCellAt(double x, double y){
        // Math.floor rather than a cast, because a cast truncates towards zero: -0.5 must give
        // cell -1, which wraps to width - 1 on a torus axis, not cell 0.
        return getCellAt((int)Math.floor(x), (int)Math.floor(y));
    }

    /** Calculates the distance between two points given the possibility of a
       * toroidal environment. On a torus axis, the second point is also
       * considered shifted by one environment size in both directions of that
       * axis, and the smallest distance is kept.
       * @param x1 the starting x-axis coordinate.
       * @param y1 the starting y-axis coordinate.
       * @param x2 the arrival x-axis coordinate.
       * @param y2 the arrival y-axis coordinate.
       * @return the distance between those two points.
       */
    private double distance(double x1, double y1, double x2, double y2) {
        // Direct distance, used when no axis is a torus and as the starting minimum otherwise.
        double min = Math.sqrt((x2-x1)*(x2-x1)+(y2-y1)*(y2-y1));

        if (isXAxisTorus() && !isYAxisTorus()) {
            for (int i = 0; i <=1 ; i++) {
                // (2*i-1) takes the values -1 and +1, so the second point is also compared one
                // environment width to the left and to the right.
                double shiftedX =  x2 + (2*i-1)*width;
                double shiftedY =  y2;
                min = Math.min(min,Math.sqrt((shiftedX-x1)*(shiftedX-x1)+(shiftedY-y1)*(shiftedY-y1)));
            }
        } else if (!isXAxisTorus() && isYAxisTorus()) {
            for (int i = 0; i <=1 ; i++) {
                double shiftedX =  x2;
                double shiftedY =  y2 + (2*i-1)*height;
                min = Math.min(min,Math.sqrt((shiftedX-x1)*(shiftedX-x1)+(shiftedY-y1)*(shiftedY-y1)));
            }
        } else if (isXAxisTorus() && isYAxisTorus()) {
            for (int i = -1; i <=1 ; i++) {
                for (int j = -1; j <=1 ; j++) {
                    // Each combination of -1, 0 and +1 on both axes is tried, which gives the
                    // eight shifted copies of the second point (and the unshifted one).
                    double shiftedX =  x2 + i*width;
                    double shiftedY =  y2 + j*height;
                    min = Math.min(min,Math.sqrt((shiftedX-x1)*(shiftedX-x1)+(shiftedY-y1)*(shiftedY-y1)));
                }
            }
        }
        return min;
    }

   /** Computes the distance between two physical surfaces in the environment
        * without considering the torus.
        * @param x1 the x-axis coordinate of the first surface.
        * @param y1 the y-axis coordinate of the first surface.
        * @param width1 the width of the first surface. That may be equals to 0.
        * @param height1 the height of the first surface. That may be equals to 0.
        * @param x2 the x-axis coordinate of the second surface.
        * @param y2 the y-axis coordinate of the second surface.
        * @param width2 the width of the second surface. That may be equals to 0.
        * @param height2 the height of the second surface. That may be equals to 0.
        * @return the distance between the two surfaces in the environment.
        */
    protected double noTorusDistance(double x1,
                                    double y1,
                                    double width1,
                                    double height1,
                                    double x2,
                                    double y2,
                                    double width2,
                                    double height2){

        double dx,dy;
        // Gap along x between the two surfaces, measured from the end of the one that starts
        // first. Example: x1 = 0, width1 = 2, x2 = 5 gives 5 - 2 = 3; x2 = 1 overlaps and gives 0.
        if (Math.min(x1,x2)==x1){
            dx=Math.max(x1,x2);
            if (dx<Math.min(x1,x2)+width1) dx=0.0;
            else dx=dx-(Math.min(x1,x2)+width1);

        } else {
            dx=Math.max(x1,x2);
            if (dx<Math.min(x1,x2)+width2) dx=0.0;
            else dx=dx-(Math.min(x1,x2)+width2);
        }

        if (Math.min(y1,y2)==y1){
            dy=Math.max(y1,y2);
            if (dy<Math.min(y1,y2)+height1) dy=0.0;
            else dy=dy-(Math.min(y1,y2)+height1);

        } else {
            dy=Math.max(y1,y2);
            if (dy<Math.min(y1,y2)+height2) dy=0.0;
            else dy=dy-(Math.min(y1,y2)+height2);

        }

        // When one gap is 0 the other one is the distance, so the square root is skipped.
        if (dx==0.0) return dy;
        if (dy==0.0) return dx;
        return Math.sqrt(dx*dx+dy*dy);

    }

    /** Computes the distance between two physical surfaces in the environment.
        * @param x1 the x-axis coordinate of the first surface.
        * @param y1 the y-axis coordinate of the first surface.
        * @param width1 the width of the first surface. That may be equals to 0.
        * @param height1 the height of the first surface. That may be equals to 0.
        * @param x2 the x-axis coordinate of the second surface.
        * @param y2 the y-axis coordinate of the second surface.
        * @param width2 the width of the second surface. That may be equals to 0.
        * @param height2 the height of the second surface. That may be equals to 0.
        * @return the distance between the two surfaces in the environment.
        */
    protected double distance(double x1,
                                    double y1,
                                    double width1,
                                    double height1,
                                    double x2,
                                    double y2,
                                    double width2,
                                    double height2){
        double minimumDistance = noTorusDistance( x1,
                                                              y1,
                                                              width1,
                                                              height1,
                                                              x2,
                                                              y2,
                                                              width2,
                                                              height2);

        if( !isXAxisTorus() && !isYAxisTorus()){
            return minimumDistance;
        }else {
            if (isXAxisTorus() && !isYAxisTorus()){
                for(int i = -1; i<=1; i+=2){
                    minimumDistance = Math.min(minimumDistance,
                                               noTorusDistance(x1,
                                                               y1,
                                                               width1,
                                                               height1,
                                                               x2+i*getWidth(),
                                                               y2,
                                                               width2,
                                                               height2));
                }
            }else {
               if (!isXAxisTorus() && isYAxisTorus()){
                   for(int i = -1; i<=1; i+=2){
                       minimumDistance = Math.min(minimumDistance,
                                                  noTorusDistance(x1,
                                                                  y1,
                                                                  width1,
                                                                  height1,
                                                                  x2,
                                                                  y2+i*getHeight(),
                                                                  width2,
                                                                  height2));
                   }
               }else {
                  // Both axes are tori: the second surface is tried in its eight neighbouring
                  // copies; (0;0) is skipped because it is the unshifted case already computed.
                  for(int i = -1; i<=1; i++){
                      for(int j = -1; j<=1;j++){
                          if(i!=0 || j !=0){
                              minimumDistance = Math.min(minimumDistance,
                                                         noTorusDistance(x1,
                                                                         y1,
                                                                         width1,
                                                                         height1,
                                                                         x2+i*getWidth(),
                                                                         y2+j*getHeight(),
                                                                         width2,
                                                                         height2));
                          }
                      }
                  }
               }
            }

        }

        return minimumDistance;
    }

    /** Computes the distance between a physical surface and a point in the
        * environment without considering the torus.
        * @param x the x-axis coordinate of the surface.
        * @param y the y-axis coordinate of the surface.
        * @param width the width of the surface. That may be equals to 0.
        * @param height the height of the surface. That may be equals to 0.
        * @param pointX the x-axis coordinate of the point.
        * @param pointY the y-axis coordinate of the point.
        * @return the distance between the surface and the point.
        */
    public double noTorusDistance(double x,
                                    double y,
                                    double width,
                                    double height,
                                    double pointX,
                                    double pointY) {

        double dx,dy;
        // Gap between the point and the surface along x. Example: x = 2, width = 3: pointX = 6
        // gives 1, pointX = 4 gives 0, pointX = 1 gives 1.
        if (x < pointX){
            if (pointX < x+width) dx=0.0; else dx=pointX-(x+width);
        } else {
            dx=x-pointX;
        }

        if (y < pointY){
            if (pointY < y+height) dy=0.0; else dy=pointY-(y+height);
        } else {
            dy=y-pointY;
        }

        if (dx==0.0) return dy;
        if (dy==0.0) return dx;

        return Math.sqrt(dx*dx+dy*dy);

    }


    /** Computes the distance between a physical surface and a point in the
        * environment.
        * @param x the x-axis coordinate of the surface.
        * @param y the y-axis coordinate of the surface.
        * @param width the width of the surface. That may be equals to 0.
        * @param height the height of the surface. That may be equals to 0.
        * @param pointX the x-axis coordinate of the point.
        * @param pointY the y-axis coordinate of the point.
        * @return the distance between the surface and the point.
        */
    public double distance(double x,
                                    double y,
                                    double width,
                                    double height,
                                    double pointX,
                                    double pointY) {

       double minimalDistance = noTorusDistance(x,
                                                              y,
                                                              width,
                                                              height,
                                                              pointX,
                                                              pointY);

       if( !isXAxisTorus() && !isYAxisTorus()){
           return noTorusDistance(x,
                                    y,
                                    width,
                                    height,
                                    pointX,
                                    pointY);
       }else {
           if (isXAxisTorus() && !isYAxisTorus()){
               // Only the point is shifted, by one environment size, to the left and to the right
               // of its position.
               for(int i = -1; i<=1; i+=2){
                   minimalDistance = Math.min(minimalDistance,
                                              noTorusDistance(x,
                                                              y,
                                                              width,
                                                              height,
                                                              pointX+i*getWidth(),
                                                              pointY));
               }
           }else {
              if (!isXAxisTorus() && isYAxisTorus()){
                  for(int i = -1; i<=1; i+=2){
                      minimalDistance = Math.min(minimalDistance,
                                                 noTorusDistance(x,
                                                                 y,
                                                                 width,
                                                                 height,
                                                                 pointX,
                                                                 pointY+i*getHeight()));
                  }
              }else {
                 for(int i = -1; i<=1; i++){
                     for(int j = -1; j<=1;j++){
                         if(i!=0 || j !=0){
                             minimalDistance = Math.min(minimalDistance,
                                                        noTorusDistance(x,
                                                                        y,
                                                                        width,
                                                                        height,
                                                                        pointX+i*getWidth(),
                                                                        pointY+j*getHeight()));
                         }
                     }
                 }
              }
           }

       }

       return minimalDistance;
    }

    /** Computes the distance between two agents in the environment.
     * @param agent1 the first agent to consider.
     * @param agent2 the second agent to consider.
     * @return the distance between the two agents.
     */
    public double distance(Agent agent1, Agent agent2){

       // An agent with zero width and height is measured from its position; any other agent is
       // measured from its surface rectangle, taken as spanning x to x + width and y to y +
       // height.
       boolean agent1IsPoint = agent1.getWidth() == 0 && agent1.getHeight() == 0;
       boolean agent2IsPoint = agent2.getWidth() == 0 && agent2.getHeight() == 0;
       if( agent1IsPoint && agent2IsPoint){
           return distance(agent1.getXPosition(),
                           agent1.getYPosition(),
                           agent2.getXPosition(),
                           agent2.getYPosition());
       }else {
           if (agent1IsPoint && !agent2IsPoint){
               // The surface agent is passed first and the point agent second, whichever of the
               // two was given first.
               return distance(agent2.getSurface().getX(),
                               agent2.getSurface().getY(),
                               agent2.getSurface().getWidth(),
                               agent2.getSurface().getHeight(),
                               agent1.getXPosition(),
                               agent1.getYPosition());
           }else {
              if (!agent1IsPoint && agent2IsPoint){
                  return distance(agent1.getSurface().getX(),
                                  agent1.getSurface().getY(),
                                  agent1.getSurface().getWidth(),
                                  agent1.getSurface().getHeight(),
                                  agent2.getXPosition(),
                                  agent2.getYPosition());
              }else {
                  return distance(agent1.getSurface().getX(),
                                  agent1.getSurface().getY(),
                                  agent1.getSurface().getWidth(),
                                  agent1.getSurface().getHeight(),
                                  agent2.getSurface().getX(),
                                  agent2.getSurface().getY(),
                                  agent2.getSurface().getWidth(),
                                  agent2.getSurface().getHeight());

              }
           }

       }
    }


    /** Gets all the neighborhood of an agent given its halo in the environment.
     * The perception is delegated to the halo, which adds the agents it
     * perceives to the <tt>neighborhood</tt> set.
     * @param the_agent the agent for which the method has to retort the neighborhood.
     * @param the_halo the halo used to perceive the neighborhood.
     * @param neighborhood the set in which the agents in the halo are added.
     */
    public void getNeighborhoodInHalo( Agent the_agent,  PhysicalHalo the_halo, Set<Agent> neighborhood) {
        // neighborhood is not cleared here; the halo adds to whatever it already holds.
        the_halo.perceive(this,the_agent,neighborhood);
    }

    /** Puts an agent in the environment at the coordinates <tt>(x;y)</tt>.
      * All the parameters of the agent are not touched (grain, direction,
      * halo).
      * @param the_agent the agent to add to the environment.
      * @throws IllegalArgumentException If the agent cannot be put at the
      * position, if it is already in the environment or if the first
      * parameter is <code>null</code>.
      */
    public void putAgent(Agent the_agent, double x, double y) throws IllegalArgumentException{

        if(the_agent == null){
            throw new IllegalArgumentException("The first parameter of Environment#putAgent cannot be null.");
        }

        if(the_agent.isInEnvironment()){
            throw new IllegalArgumentException("Cannot call Environment#putAgent(Agent,double,double) if the agent is already in the environment. In such a case, please use Environment#moveToPosition(Agent,double,double).");
        }

        // The flag is set before placement and reset in the catch below, so a failed put leaves
        // the agent marked as outside the environment. allAgents and the population counters are
        // updated only after placement succeeds.
        the_agent.setInEnvironment(true);

        // Puts the agent in the environment
        try{
            placeAgentInNewPosition(the_agent, x, y);

            // Maintaining consistency of the environment
            allAgents.add(the_agent);

            // Indicates that this new agent will have to add a correct line in the
            // interaction matrix at the next time step of the simulation.
            if(the_agent.getInteractionMatrixLine() != null &&
               the_agent.getInteractionMatrixLine().canBehave()){
                // Only agents whose line can behave go to the buffer; removeAgent uses the same
                // test, so additions and removals stay matched.
                activeAgentsToAdd.add(the_agent);
            }

            // Maintaining agents population
            agentsPopulation.incrementPopulation(the_agent.getClass());
        }catch(IllegalArgumentException error){
            the_agent.setInEnvironment(false);
            throw new IllegalArgumentException("Agent " + the_agent + " cannot be put at position " +
                                         "(" + x + ";" + y + ").\n" +
                                         "Please use the Environment#putAgent method only if the Environment#canBePutAt() method returns true.");
        }

    }

     /** Determines if the surface of an agent intersects the rectangle.
       * Degenerated surfaces (null width or height) are considered as points.
       * @param the_rectangle the rectangle to test.
       * @param the_agent the agent.
       * @return
       * <br> <code>true</code>: if the two surfaces are intersecting.
       * <br> <code>false</code>: otherwise.
       */
     private boolean areAgentSurfacesIntersecting(Rectangle2D.Double the_rectangle, Agent the_agent){

         Rectangle2D.Double agentSurface = the_agent.getSurface();

         // Rectangle2D.intersects and Rectangle2D.contains return false for a rectangle with zero
         // width or height, so degenerate surfaces are handled separately. A line is reduced to
         // its corner point.
         if( (the_rectangle.width != 0 && the_rectangle.height != 0) &&
             (agentSurface.width != 0 && agentSurface.height != 0)){
             return the_rectangle.intersects( agentSurface);
         }

         if( (the_rectangle.width != 0 && the_rectangle.height != 0) &&
             (agentSurface.width == 0 || agentSurface.height == 0)){
             // Rectangle2D.contains is half-open: a point on the right or bottom edge of the
             // rectangle is not inside.
             return the_rectangle.contains(agentSurface.x, agentSurface.y);
         }

         if( (the_rectangle.width == 0 || the_rectangle.height == 0) &&
             (agentSurface.width != 0 && agentSurface.height != 0)){
             return agentSurface.contains(the_rectangle.x, the_rectangle.y);
         }

         // Both surfaces are degenerate: they meet only when their corner points are exactly
         // equal.
         return (the_rectangle.x == agentSurface.x) && (the_rectangle.y == agentSurface.y);
     }


    /** Adds the agent to every cell covered by its surface centered on
      * <tt>(x;y)</tt> and sets its position. On failure, the cells already
      * filled are rolled back.
      */
    private void placeAgentInNewPosition(Agent a, double x, double y)
                                                             throws IllegalArgumentException{

       Rectangle2D.Double collisionBox = new Rectangle2D.Double();
       collisionBox.setRect(a.getSurface());

       if (isXAxisTorus())
           x = (((x%width)+width)%width );
       if (isYAxisTorus())
           y = (((y%height)+height)%height );


       // put agent in the right positions (to make sure than torus stuff work correctly)
       collisionBox.x = x - collisionBox.width/2;
       collisionBox.y = y - collisionBox.height/2;

       boolean agentSurfaceIsAVerticalLine = (collisionBox.width == 0);
       boolean agentSurfaceIsAHorizontalLine = (collisionBox.height == 0);


       if( agentSurfaceIsAVerticalLine && agentSurfaceIsAHorizontalLine ){
           try{
               getCellAt(x,y).addAgent(a);
           }catch(NullPointerException error){
               throw new IllegalArgumentException();
           }
       }else if(agentSurfaceIsAVerticalLine){
           // Example: a box from y = 1 to y = 3 covers cells 1 and 2; floor(3) equals 3, so maxY
           // drops to 2.
           int maxY = (int) Math.floor( collisionBox.getMaxY());
           // A surface ending exactly on a cell border does not cover the next cell.
           if( maxY == collisionBox.getMaxY()){
               maxY--;
           }
           for (int i = (int) Math.floor( collisionBox.getMinY());
                i <= maxY;
                i++) {
               try{
                   // x is a double and i an int, so the double overload is chosen and x is floored
                   // there; the same holds for the horizontal case with y.
                   getCellAt(x,i).addAgent(a);
               }catch(NullPointerException error){
                   for(int j = (int) Math.floor( collisionBox.getMinY());
                       j < i;
                       j++){
                       getCellAt(x,j).removeAgent(a);
                   }
                   throw new IllegalArgumentException();
               }
           }
       }else if( agentSurfaceIsAHorizontalLine) {
           int maxX = (int) Math.floor( collisionBox.getMaxX());
           // A surface ending exactly on a cell border does not cover the next cell.
           if( maxX == collisionBox.getMaxX()){
               maxX--;
           }

           for (int i = (int) Math.floor( collisionBox.getMinX());
               i <= maxX;
               i++) {
               try{
                   getCellAt(i,y).addAgent(a);
               }catch(NullPointerException error){
                   for(int j = (int) Math.floor( collisionBox.getMinX());
                       j < i;
                       j++){
                       getCellAt(j,y).removeAgent(a);
                   }
                   throw new IllegalArgumentException();
               }
           }
       }else {
           int maxY = (int) Math.floor( collisionBox.getMaxY());
           // A surface ending exactly on a cell border does not cover the next cell.
           if( maxY == collisionBox.getMaxY()){
               maxY--;
           }
           int maxX = (int) Math.floor( collisionBox.getMaxX());
           // A surface ending exactly on a cell border does not cover the next cell.
           if( maxX == collisionBox.getMaxX()){
               maxX--;
           }
           for(int i = (int) Math.floor( collisionBox.getMinX());
               i <= maxX;
               i++){
               for(int j = (int) Math.floor( collisionBox.getMinY());
                   j <= maxY;
                   j++){
                   try{
                        getCellAt(i,j ).addAgent(a);
                   }catch(NullPointerException error){
                         // Rolls back every cell filled before (i;j): all rows of the earlier
                         // columns, then the rows of column i that come before j.
                         for(int k = (int) Math.floor( collisionBox.getMinX());
                             k <= i;
                             k++){
                             for(int l = (int) Math.floor( collisionBox.getMinY());
                                 l <= maxY && !(k==i && l == j);
                                 l++){
                                 getCellAt(k, l).removeAgent(a);
                             }
                         }
                         System.err.println("Illegal Index : (" + i + ";" + j + ")");
                         throw new IllegalArgumentException();
                   }
               }
           }
       }

       // The position is set only after every cell accepted the agent, so a failed placement keeps
       // the previous position.
       a.setPosition(x, y);
    }


    /** Removes an agent from the environment. This method has no effect if the
      * agent does not exist in the environment.
      * @param the_agent the agent to remove.
      */
    public void removeAgent(Agent the_agent){

        if(the_agent.isInEnvironment()){

            // Removes the agent from the cells only; the agent's own list of cells is not emptied
            // here.
            for (EnvironmentCell cell : the_agent.getLocatedOnCells()) {
                cell.removeAgent(the_agent);
            }


            allAgents.remove(the_agent);
            // Indicates that this agent won't have to be in the interaction matrix
            // anymore given it has been destroyed.
            if(the_agent.getInteractionMatrixLine() != null &&
               the_agent.getInteractionMatrixLine().canBehave()){
                // Same test as in putAgent: only agents that were buffered as active on entry are
                // buffered for removal.
                passiveAgentsToRemove.add(the_agent);
            }

            the_agent.setInEnvironment(false);

            // Maintaining agents population
            agentsPopulation.decrementPopulation(the_agent.getClass());
        }

    }

     /** Determines if an agent can be put at position at coordinates <tt>(x,y)</tt>.
       * <p>The position and the whole surface of the agent must belong to the
       * environment, otherwise false is returned.
       * <p>This method should be called before <code>putAgent(...)</code> in
       * order to forbid agents to be located in areas covered with obstacles:
       *  <br> <code>if (env.canBePutAt(agent, x, y)) { </code>
       *  <br> <code>    env.putAgent(agent, x, y); </code>
       *  <br> <code>}</code>
       * <br>
       * <br>Warning, this method checks if an agent which is sensitive to obstacles
       * is not dropped in an obstacle zone.
       * @param the_agent the agent which may be locate at the position.
       * @param x The coordinatex position to test.
       * @param y The coordinatey position to test.
       * @return the boolean value (<code>true</code> or <code>false</code>) of the condition.
       */
    public boolean canBePutAt(Agent the_agent, double x, double y){

       Rectangle2D.Double collisionBox =  new Rectangle2D.Double();

       /*
        * Verify if the agent location belongs to the environment
        */
       if(!contains(x, y)){
           return false;
       }


       collisionBox.setRect(the_agent.getSurface());
       // No torus wrapping is needed here: on a torus axis contains accepts any value and
       // getCellAt wraps each cell index.
       collisionBox.x = x - collisionBox.getWidth()/2;
       collisionBox.y = y - collisionBox.getHeight()/2;

       boolean agentSurfaceIsAVerticalLine = (collisionBox.width == 0);
       boolean agentSurfaceIsAHorizontalLine = (collisionBox.height == 0);

       /*
        * Verify if agent can be fitted on the environment surface
        */
       if(!contains(collisionBox.getMaxX(), collisionBox.getMinY()) ||
          !contains(collisionBox.getMinX(), collisionBox.getMaxY()) ){
           return false;
       }

       // Agents that are not sensitive to obstacles only need their surface to lie inside the
       // environment.
       if(the_agent.isSensitiveToObstacles()){

           /*
            * Looks in every cell covered by the surface of the agent for an
            * obstacle intersecting this surface.
            */
           if( agentSurfaceIsAVerticalLine && agentSurfaceIsAHorizontalLine ){
               for (Agent tmp : getCellAt(x,y).getAgents()) {
                   // The agent itself is skipped, since while it moves it still occupies its old
                   // cells and may be an obstacle itself.
                   if(tmp != the_agent && tmp.isObstacle() &&
                      areAgentSurfacesIntersecting(collisionBox, tmp)){
                       return false;
                   }
               }
           }else if(agentSurfaceIsAVerticalLine){
               int maxY = (int) Math.floor( collisionBox.getMaxY());
               // A surface ending exactly on a cell border does not cover the next cell.
               if( maxY == collisionBox.getMaxY()){
                   maxY--;
               }
               for (int i = (int) Math.floor( collisionBox.getMinY());
                    i <= maxY;
                    i++) {
                   for( Agent tmp : getCellAt(x,i).getAgents()) {
                       if(tmp != the_agent && tmp.isObstacle() &&
                          areAgentSurfacesIntersecting(collisionBox, tmp)){
                           return false;
                       }
                   }
               }
           }else if( agentSurfaceIsAHorizontalLine) {
               int maxX = (int) Math.floor( collisionBox.getMaxX());
               // A surface ending exactly on a cell border does not cover the next cell.
               if( maxX == collisionBox.getMaxX()){
                   maxX--;
               }
               for (int i = (int) Math.floor( collisionBox.getMinX());
                    i <= maxX;
                    i++) {
                   for( Agent tmp : getCellAt(i,y).getAgents()) {
                       if(tmp != the_agent && tmp.isObstacle() &&
                          areAgentSurfacesIntersecting(collisionBox, tmp)){
                           return false;
                       }
                   }
               }
           }else {
               int maxY = (int) Math.floor( collisionBox.getMaxY());
               // A surface ending exactly on a cell border does not cover the next cell.
               if( maxY == collisionBox.getMaxY()){
                   maxY--;
               }
               int maxX = (int) Math.floor( collisionBox.getMaxX());
               // A surface ending exactly on a cell border does not cover the next cell.
               if( maxX == collisionBox.getMaxX()){
                   maxX--;
               }

               for (int i = (int) Math.floor( collisionBox.getMinX());
                    i <= maxX;
                    i++) {
                   for (int j = (int) Math.floor( collisionBox.getMinY());
                        j <= maxY;
                        j++) {
                       for( Agent tmp : getCellAt(i,j).getAgents()) {
                           if(tmp != the_agent && tmp.isObstacle() &&
                              areAgentSurfacesIntersecting(collisionBox, tmp)){
                               return false;
                           }
                       }
                   }
               }
           }
       }

       return true;
    }

    /** Make an agent turn right.
      * This method is similar to the <code>turnLeft(agent, theta)</code> and uses it
      * in the following way (cf. its source code):
      * <br> <code>turnLeft(agent, -theta)</code>
      * @param agent The agent which turns right.
      * @param theta The rotation angle in degree.
      * <br> <code>theta</code> may be positive or negative.
      */
    public void turnRight(Agent agent, double theta){
        // A right turn is a left turn by the opposite angle, so the halo is rotated the same way.
        turnLeft(agent, -theta);
    }

    /** Make an agent turn left.
      * @param agent The agent which turns left.
      * @param theta The rotation angle in degree.
      * <br> <code>theta</code> may be positive or negative.
      */
    public void turnLeft(Agent agent, double theta){
        agent.setDirection(agent.getDirection()+theta);
        // The halo is rotated by the same angle, so it stays aligned with the agent; agents
        // without a halo only change direction.
        if (agent.getHalo() != null)
            agent.getHalo().rotate(theta);
    }

    /** Turns an agent so that its direction becomes <code>angle</code>.
      * @param agent The agent to turn.
      * @param angle The new direction of the agent in degree.
      */
    public void headTowards(Agent agent, double angle) {
        // Example: direction 30 and angle 90 give a left turn of 60.
        turnLeft(agent,  angle - agent.getDirection());
    }


    /** Checks if <code>agent</code> can move in the environment on a position
      * that is at least <code>distance</code> units away from the position of
      * <code>other</code>.
      * <br> <code>distance</code> may be negative.
      * @param agent The agent that has to move in the environment.
      * @param other The agent to get closer to.
      * @param distance The distance to travel to try to get closer to the other agent.
      * @return <code>true</code> if <code>agent</code> may move towards <code>other</code>.
      */
    public boolean canMoveTowards(Agent agent, Agent other, double distance){

        double theta;
        double dx;
        double dy;
        double rho;
        Point2D.Double target;

        if( agent != null && other != null &&
            agent.isInEnvironment()  && other.isInEnvironment() &&
            distance(agent, other) != 0 ){

            dx = (other.getXPosition() - agent.getXPosition());
            dy = (other.getYPosition() - agent.getYPosition());
            rho = Math.sqrt(dx*dx+dy*dy);

            theta = 0.0;
            if (other.getXPosition() < agent.getXPosition()){
                // acos(dy/rho) is the angle, in 0..180 degrees, between the +y axis and the line
                // to other; it carries no left/right sign, so the sign is chosen by which side of
                // the agent other lies on.
                theta=theta-Math.toDegrees( Math.acos((other.getYPosition() - agent.getYPosition())/rho));
            } else {
                theta=theta + Math.toDegrees( Math.acos((other.getYPosition() - agent.getYPosition())/rho));
            }

            // A new point is used here instead of the shared point field.
            target = new Point2D.Double();
            // The heading is -theta, whatever the agent's current direction. With other straight
            // along +x, dy is 0, acos(0) gives 90 and the heading is -90; getDestination then
            // gives x - sin(-90)*d = x + d, so the agent moves towards other.
            getDestination(agent.getXPosition(), agent.getYPosition(), -theta, distance, target);

            return canBePutAt(agent,target.x,target.y);

        }else {
            return false;
        }
    }

    /** Try to move <code>agent</code> in the environment on a position that is
      * at least <code>distance</code> units away from the position of <code>
      * other</code>.
      * <br> <code>distance</code> may be negative.
      * @param agent The agent that has to move in the environment.
      * @param other The agent to get closer to.
      * @param distance The distance to travel to try to get closer to the other agent.
      * @throws IllegalArgumentException if any argument is <code>null</code>, if
      * an agent is not in the environment previously or if the move fails.
      */
    public void moveTowards(Agent agent, Agent other, double distance) throws IllegalArgumentException{

        double theta;
        double dx;
        double dy;
        double rho;

        if( agent != null && other != null){
            if (!agent.isInEnvironment() ||
                !other.isInEnvironment()){
                // Both agents must be in the environment; no move or turn happens before these
                // checks pass.
                throw new IllegalArgumentException(
                        "The two agent parameters of " +
                        "Environment#moveTowards(Agent, Agent, double) " +
                        "have to be put in the environment previously.");
            }
        }else{
            throw new IllegalArgumentException(
                    "The first and second parameter of " +
                    "Environment#moveTowards(Agent, Agent, double) " +
                    "cannot be null.");
        }


        dx = (other.getXPosition() - agent.getXPosition());
        dy = (other.getYPosition() - agent.getYPosition());
        rho = Math.sqrt(dx*dx+dy*dy);

        theta = agent.getDirection();
        if (other.getXPosition() < agent.getXPosition()){
            theta= theta - Math.toDegrees( Math.acos((other.getYPosition() - agent.getYPosition())/rho));
        } else {
            theta= theta + Math.toDegrees( Math.acos((other.getYPosition() - agent.getYPosition())/rho));
        }

        // theta holds the current direction plus the bearing to other, so turning right by theta
        // leaves the agent facing minus the bearing, the same absolute heading canMoveTowards
        // passes to getDestination. For example, with direction 30 and other straight along +x the
        // bearing is 90, theta is 120 and the new direction is 30 - 120 = -90.
        turnRight(agent, theta);
        try{
            moveForward(agent,distance);
        }catch(IllegalArgumentException error){
            // When moveForward throws it has already removed the agent from the environment, so
            // only the direction is restored here: turning left by theta brings it back to its
            // previous value (30 in the example above).
            turnLeft(agent, theta);
            throw new IllegalArgumentException(
                    "Agent " + agent + " cannot move towards agent "
                    + other + " at a distance " + distance + ".\n" +
                    "Please use the Environment#moveTowards method only " +
                    "if the Environment#canMoveTowards() method returns true.");
        }
    }

    /** This method puts the agent <code>agent</code> in the environment at
      * the coordinates <code>(x;y)</code>.
      * This method has to be used by an agent only if it is already in the
      * environment and if it wants to change of position.
      * @param agent the agent to move in the environment.
      * @param x the new x-axis position of <code>agent</code> in the environment.
      * @param y the new y-axis position of <code>agent</code> in the environment.
      * @throws IllegalArgumentException if an agent is not in the environment
      * previously or if it cannot be put at the position.
      */
    public void moveToPosition(Agent agent, double x, double y) throws IllegalArgumentException{
        if(agent == null){
            throw new IllegalArgumentException(
                "The first parameter of Environment#moveToPosition cannot be null.");
        }
        if (!agent.isInEnvironment()) {
            throw new IllegalArgumentException("Agent " + agent + " cannot be moved to position " +
                                         "(" + x + ";" + y + ").\n" +
                                         "Please use the Environment#moveToPosition method only if the Environment#canBePutAt() method returns true.");
        }

        // The agent is taken out of all its cells and its list is emptied before placement, so its
        // set of cells is rebuilt from scratch at the new position.
        for (EnvironmentCell cell : agent.getLocatedOnCells()) {
            cell.removeAgent(agent);
        }
        agent.getLocatedOnCells().clear();


        try{
            placeAgentInNewPosition(agent, x, y);
        }catch(IllegalArgumentException error){
            // On failure the agent is in none of its old cells and is removed from the
            // environment, its buffers and its population.
            removeAgent(agent);
            throw new IllegalArgumentException("Agent " + agent + " cannot be moved to position " +
                                         "(" + x + ";" + y + ").\n" +
                                         "Please use the Environment#moveToPosition method only if the Environment#canBePutAt() method returns true.");
        }

    }


    /** Retourne the coordinates of the destination point if an agent located at
       * coordinates <tt>(x;y)</tt> with direction <tt>direction</tt> moves
       * forward a distance <tt>distance</tt> units.
       * <p>Warning, the coordinates <tt>(x;y)</tt> must belong to the
       * environment otherwise false is returned.
       * <p>Warning, the length of the displacement (distance traversed by the
       * agent during a step time) <code>distance</code> must be greater or
       * egual to <code>0</code> otherwise false is returned.
       * <br>Note that direction is a heading with 0<sup>o</sup> that match
       * the north, 90<sup>o</sup> the west ...(right handed rule).
       * @param x The horizontal coordinate from where the agent has to move.
       * @param y The vertical coordinate from where the agent has to move.
       * @param direction The angle of movement of the agent in degree.
       * @param distance The distance to travel.
       * @param destination The point receiving the destination coordinates.
       * @Return <code>true</code> if the destination point belongs to the
       * environment.
       */
    public boolean getDestination(double x, double y, double direction,
                                                double distance, Point2D.Double destination)
                                                         throws IllegalArgumentException{
      double tmpDirection;
      if( destination == null ||
          distance < 0 ||
          !contains(x,y)){
          // A null destination, a negative distance or a start point outside the environment all
          // give false, and the destination is left unchanged.
          return false;
      }else {
          destination.x = x;
          destination.y = y;
          // Zero distance is always accepted, and the destination equals the start point.
          if (distance==0) return true;

          tmpDirection = Math.toRadians(direction );

          double cosDirection = Math.cos(tmpDirection);
          // Heading convention: direction 0 moves towards +y and 90 towards -x. With direction 90
          // and distance 2 from (5;5), the destination is (3;5).
          destination.x = x - (Math.sin(tmpDirection)*distance);
          destination.y = y + (cosDirection*distance);

          // On a torus axis contains accepts any value, so the destination may lie outside [0,
          // width); placeAgentInNewPosition wraps it later.
          if (this.contains(destination.x, destination.y)) return true;
          else {
              // Restores the start point, so on false the destination never holds a point outside
              // the environment.
              destination.x = x;
              destination.y = y;
              return false;
          }
      }
    }


    /** Moves an agent forward in its direction. If the move fails, the agent
        * is removed from the environment.
        * @param agent the agent to move.
        * @param distance the distance to travel.
        * @throws IllegalArgumentException if the agent is <code>null</code>,
        * not in the environment or cannot move forward.
        */

    public void moveForward(Agent agent, double distance)  throws IllegalArgumentException {
       if( agent != null){
           if (!agent.isInEnvironment()) {
               throw new IllegalArgumentException("The agent parameter of " +
                       "Environment#moveForward has to be in the environment.");
           }
       }else{
            throw new IllegalArgumentException(
            "The first parameter of Environment#moveForward cannot be null.");
       }


       if( getDestination(agent.getXPosition(),
                          agent.getYPosition(),
                          agent.getDirection(),
                          distance,
                          point)){
           try{
               moveToPosition(agent,point.x,point.y);
          }catch(IllegalArgumentException error){
               // Any failure removes the agent from the environment before throwing, whether the
               // destination or the placement is rejected.
               removeAgent(agent);
               throw new IllegalArgumentException("The agent " + agent + ", which direction is " +
                                                  agent.getDirection() + " cannot move forward in " +
                                                  distance + " units.\n" +
                                                  "Please use the Environment#moveForward method only if the Environment#canMoveForward() method returns true.");
           }
       }else {
          removeAgent(agent);
          throw new IllegalArgumentException("The agent " + agent + ", which direction is " +
                                             agent.getDirection() + " cannot move forward in " +
                                             distance + " units.\n" +
                                             "Please use the Environment#moveForward method only if the Environment#canMoveForward() method returns true.");
       }

    }

    /** Determines if an <code>Agent</code> can move forward.
      * @param agent The agent to move in the environment.
      * @param the_distance The forward distance.
      * @return <code>true</code> if <code>agent</code> can move forward.
      */
    public boolean canMoveForward(Agent agent, double the_distance) {

       if( agent == null){
           return false;
       }

       if( getDestination( agent.getXPosition(),
                           agent.getYPosition(),
                           agent.getDirection(),
                           the_distance,
                           point)){
           // point was just filled by getDestination; canBePutAt does not write it.
           return canBePutAt(agent,point.x,point.y);
       }else {
           return false;
       }
    }

    /** Determines if an <code>Agent</code> can move a distance
         * <tt>distance</tt> in the direction it is facing turned by
         * <tt>theta</tt> degrees.
         * <p>Warning, the length of the displacement <code>distance</code>
         * must be greater or egual to <code>0</code> otherwise false is returned.
         * @param agent The agent which moves.
         * @param theta The rotation angle added to the agent direction, in degree.
         * <br> <code>theta</code> may be positive or negative.
         * @param distance The distance to travel.
         * @return <code>true</code> if the move is possible, <code>false</code>
         * otherwise.
        */
    public boolean canMoveForward(Agent agent,  double theta, double distance) {

        if( agent == null){
            return false;
        }

        if( getDestination(agent.getXPosition(),
                           agent.getYPosition(),
                           agent.getDirection() + theta,
                           distance,
                           point)){
            return canBePutAt(agent,point.x,point.y);
        }else {
            return false;
        }
    }


    //////
    //////
    ////// Clearing the environment
    //////
    //////

    /** Removes all the elements in the environment data structures except the
      * theGrid structure itself. As a consequence, individuals
      * and resources are no longer located in the cells of the theGrid
      * structure thereby avoiding effects like the <i>ghost</i> agents.
      */
    public void clear(){

        for (Iterator<Agent> agentsIt = getAllAgents().iterator(); agentsIt.hasNext();) {
            Agent curAgent = agentsIt.next();
            for (EnvironmentCell cell : curAgent.getLocatedOnCells()){
                cell.removeAgent(curAgent);
            }
            // The agents' own lists of cells are not emptied, and the two time-step buffers are
            // not touched here.
            curAgent.setInEnvironment(false);
            // Removing through the iterator avoids a ConcurrentModificationException on allAgents
            // during the loop.
            agentsIt.remove();
        }

        // Counters are reset as a whole, rather than decremented per agent as in removeAgent.
        agentsPopulation.clear();
    }


    //////
    //////
    ////// Agents update methods
    //////
    //////

        /** Records an observed agent as active or passive depending on whether
          * its interaction matrix line can behave.
          */
        public void update(Observable the_observable, Object arg) {

            // arg is cast to Agent and its interaction matrix line is read without a null check,
            // so observables must pass an Agent whose line is set.
            Agent tmp = (Agent) arg;

               // An agent whose line can behave is buffered for addition; any other is buffered
               // for removal, whether or not it was active before.
               if(tmp.getInteractionMatrixLine().canBehave()){
                   activeAgentsToAdd.add(tmp);
               }else {
                   passiveAgentsToRemove.add(tmp);
               }


        }

    //////
    //////
    ////// Inner class
    //////
    //////

    /** One cell of the grid. This class is only usefull per se to manage the
      * environment: a series of instances are created according to the size
      * given as a parameter to the environment class. This class also allows
      * to manage the notion of <i>Halo</i> of an agent. Indeed, it holds, at
      * this time of the simulation, the agents located in a same cell.
      * <br>
      * <br>All the cells of the grid have the same width and the same height.
      */

    public class EnvironmentCell {

        /** The coordinates position of the cell in the grid.
          */
        protected Point position;

        /** The environment to which the cell is associated to.
          */
        protected Environment environment;

        /** Set of the agents located on the cell defined by the coordinates of
          * the cell in the grid.
          */
        protected Set<Agent> theAgents;



        //////
        //////
        ////// Constructor
        //////
        //////



        public EnvironmentCell(Environment environment, int x, int y){
            this.environment = environment;
            position = new Point(x, y);
            theAgents = new HashSet<Agent>();
        }

        public Set<Agent> getAgents() {
            // Returns the set itself, and iterating over it is not synchronized with addAgent or
            // removeAgent.
            return theAgents;
        }

        public void addAgent(Agent a) {
            // Locks the cell's set so that the containment test, the update of the agent's list
            // and the insertion run as one step with respect to other adds and removes on this
            // cell.
            synchronized (theAgents) {
                // The check keeps the agent's list of cells from getting this cell twice when the
                // agent is added again.
                if (!theAgents.contains(a)) {
                    a.getLocatedOnCells().add(this);
                    theAgents.add(a);
                }
            }
        }

        public void removeAgent(Agent a) {
            synchronized (theAgents) {
                if (theAgents.contains(a)) {
                    // Only the cell's set changes; the agent's list of cells keeps this cell.
                    theAgents.remove(a);
                }
            }
        }

        public Point getPosition() {
            return position;
        }
    }


  }
