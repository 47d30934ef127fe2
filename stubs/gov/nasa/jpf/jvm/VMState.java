// Stand-in for Java PathFinder 6's VMState: a stored state, kept as the choices that lead to it.
package gov.nasa.jpf.jvm;

public class VMState {

	final int id;
	final VMState parent;
	final int[] path;
	final ChoiceGenerator<?> next;
	int taken;

	VMState(int id, VMState parent, int[] path, ChoiceGenerator<?> next) {
		this.id = id;
		this.parent = parent;
		this.path = path;
		this.next = next;
	}
}
