// Stand-in for Java PathFinder 6's ChoiceGenerator: the choices at one choice point, taken in turn.
package gov.nasa.jpf.jvm;

public abstract class ChoiceGenerator<T> {

	public abstract boolean hasMoreChoices();

	public abstract void advance();

	public abstract T getNextChoice();

	public abstract int getTotalNumberOfChoices();
}
