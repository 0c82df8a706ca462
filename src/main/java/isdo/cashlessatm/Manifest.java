/*
 * Holds one custom app permission name as a string constant for code to use.
 */
package isdo.cashlessatm;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "isdo.cashlessatm.permission.C2D_MESSAGE";
    }
}
