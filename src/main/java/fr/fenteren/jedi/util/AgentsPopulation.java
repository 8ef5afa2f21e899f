package fr.fenteren.jedi.util;

import fr.fenteren.jedi.model.Agent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Count and manage information about agent population.<br />
 * Representation of agent family tree :
 * Agent
 *   `-- LeafAgent (e.g. LeafAgent1, LeafAgent2, LeafAgent3...)
 * Agent
 *   `-- CoreAgent1
 *         `-- LeafAgent
 * Agent
 *   `-- CoreAgent2
 *         `-- LeafAgent
 * @see fr.fenteren.jedi.model.Agent
 *
 */
public class AgentsPopulation {

        /**
         * agent class ==> population number.<br />
         * Number of agent populations,
         * identified by the Agent class population.
         */
        private Map<Class<? extends Agent>, Integer> populations;

        /**
         * agent class ==> list of sub agent class<br />
         * Tree representation of agent classes. There are "virtual"
         * populations, that is to say populations without any instance,
         * but useful for high level statistics.
         */
        private Map<Class<? extends Agent>, List<Class<? extends Agent>>> inheritanceTree =
                new HashMap<Class<? extends Agent>, List<Class<? extends Agent>>>();

        /**
         * Default and only constructor.
         */
        public AgentsPopulation() {
                // The root family is created up front so that the recursion in incrementPopulation
                // always stops on a class that already has a child list; clear installs the same
                // root.
                this.inheritanceTree.put(
                        Agent.class,
                        new ArrayList<Class<? extends Agent>>()
                );
                this.populations = new HashMap<Class<? extends Agent>, Integer>();
                this.populations.put(Agent.class, 0);
        }

        /**
         * Increments the population of the given class and all
         * population of parent classes,
         * if the class is a new population, a new family is created upon.
         * @param agentClass Class of the agent to increment population.
         */
        @SuppressWarnings("unchecked")
        public void incrementPopulation(Class<? extends Agent> agentClass) {
                /* For each parent class, increments the population. */
                if (agentClass != Agent.class) {
                        // Parents are counted first, so when agentClass is new its superclass
                        // already has a list in inheritanceTree for the add below. Starting empty
                        // with LeafAgent under CoreAgent1 gives Agent 1, CoreAgent1 1, LeafAgent
                        // 1.
                        this.incrementPopulation(
                                (Class<? extends Agent>) agentClass.getSuperclass()
                        );
                }
                // The first instance of a class registers it under its direct superclass and opens
                // an empty sub-family list for its own subclasses.
                if (!this.populations.containsKey(agentClass)) {
                        this.populations.put(agentClass, 1);
                        // Adds a new family for this agent class
                        this.inheritanceTree.get(agentClass.getSuperclass())
                                .add(agentClass);
                        this.inheritanceTree.put(
                                agentClass,
                                new ArrayList<Class<? extends Agent>>()
                        );
                }
                else {
                        this.populations.put(
                                agentClass,
                                this.populations.get(agentClass).intValue() + 1
                        );
                }
        }

        /**
         * Decrements the population of the given class and all
         * population of parent classes.
         * <br />Top level families are not deleted even if the population
         * is reduced to 0.
         * @param agentClass Class of the agent to decrement population.
         */
        @SuppressWarnings("unchecked")
        public void decrementPopulation(Class<? extends Agent> agentClass) {
                Integer population;
                // An unknown class leaves every count untouched, parents included.
                population = this.populations.get(agentClass);
                /* Starts the rewind with the actual class */
                if (population != null) {
                        // Entries are never removed here, so a family that drops to 0 stays in
                        // both maps and in its parent's list.
                        this.populations.put(agentClass, population.intValue() - 1);
                        // The walk up stops at Agent, whose superclass is outside the tree.
                        if (agentClass != Agent.class) {
                                decrementPopulation(
                                        (Class<? extends Agent>) agentClass.getSuperclass()
                                );
                        }
                }
        }

        /**
         * Gives the total agent population of a given agent family.
         * @param agentClass Class of the agent population.
         * @return 0 if the agent family is unknown, population total otherwise.
         */
        public int getPopulation(Class<? extends Agent> agentClass) {
                // Unknown classes read as 0 rather than null.
                Integer population = this.populations.get(agentClass);
                if (population == null) {
                        population = 0;
                }
                return population;
        }

        /**
         * Return the class leaves from an agent node.
         * @param agentClass Class of the parent node.
         * @return Class leaves from an agent node.
         */
        public List<Class<? extends Agent>> getSubFamiliesOf(Class<? extends Agent> agentClass) {
                // This is the list held by the tree itself, so changes to it change the tree; an
                // unknown class gives null.
                return this.inheritanceTree.get(agentClass);
        }

        /**
         * @return Class of the root agent.
         */
        public Class<? extends Agent> getRootAgentClass() {
                return Agent.class;
        }

        /**
         * Restore AgentsPopulation to its empty
         * initial state.
         */
        public void clear() {
                // Without the root entries, the next increment of a direct Agent subclass would
                // look up the list of Object, get null and throw.
                this.inheritanceTree.clear();
                this.inheritanceTree.put(
                        Agent.class,
                        new ArrayList<Class<? extends Agent>>()
                );
                this.populations.clear();
                this.populations.put(Agent.class, 0);
        }

}
