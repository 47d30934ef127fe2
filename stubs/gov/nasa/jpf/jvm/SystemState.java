// Stand-in for Java PathFinder 6's SystemState: the current and the next choice generator.
package gov.nasa.jpf.jvm;

public class SystemState {

	ChoiceGenerator<?> current;
	ChoiceGenerator<?> next;

	public void setNextChoiceGenerator(ChoiceGenerator<?> cg) {
		next = cg;
	}

	public ChoiceGenerator<?> getChoiceGenerator() {
		return current;
	}
}
