// Stand-in for Java PathFinder 6's MJIEnv: what a native peer method is handed.
package gov.nasa.jpf.jvm;

import java.util.ArrayList;
import java.util.List;

public class MJIEnv {

	final ThreadInfo threadInfo = new ThreadInfo();
	final SystemState systemState = new SystemState();
	final List<Object> objects = new ArrayList<Object>();
	boolean repeat;

	int getReference(Object o) {
		objects.add(o);
		return objects.size() - 1;
	}

	public double[] getDoubleArrayObject(int ref) {
		return (double[]) objects.get(ref);
	}

	public ThreadInfo getThreadInfo() {
		return threadInfo;
	}

	public SystemState getSystemState() {
		return systemState;
	}

	public void repeatInvocation() {
		repeat = true;
	}
}
