// Stand-in for Java PathFinder 6's IntChoiceGenerator: a choice generator of int values.
package gov.nasa.jpf.jvm;

public abstract class IntChoiceGenerator extends ChoiceGenerator<Integer> {
}
