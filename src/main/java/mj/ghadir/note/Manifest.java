/*
 * Holds this package's C2D_MESSAGE permission name as a string constant.
 */
package mj.ghadir.note;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "mj.ghadir.note.permission.C2D_MESSAGE";
    }
}
