/*
 * Declares the app's custom permission names as string constants in a nested permission class.
 */
package selvano.fresnel;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "selvano.fresnel.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "selvano.fresnel.permission.MAPS_RECEIVE";
    }
}
