/*
 * Holds one static boolean, statusUser, initially false.
 */
package selvano.fresnel;

public class config {

    public static boolean statusUser = false;

}
