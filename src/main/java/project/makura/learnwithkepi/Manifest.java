/*
 * Holds the package-scoped C2D_MESSAGE permission name as a compile-time constant.
 */
package project.makura.learnwithkepi;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "project.makura.learnwithkepi.permission.C2D_MESSAGE";
	}
}
