// Stand-in for Java PathFinder 6's ThreadInfo: whether a native call is re-executed at its choice point.
package gov.nasa.jpf.jvm;

public class ThreadInfo {

	boolean firstStepInsn;

	public boolean isFirstStepInsn() {
		return firstStepInsn;
	}
}
