/*
 * Exposes the app-specific C2D_MESSAGE permission name as a string constant.
 */
package mx.zalbevo.onway_movil;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="mx.zalbevo.onway_movil.permission.C2D_MESSAGE";
    }
}
