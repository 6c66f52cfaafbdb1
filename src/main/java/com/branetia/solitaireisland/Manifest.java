/*
 * Holds the package's C2D_MESSAGE permission name, the permission that guards the activity's
 * receiver before API 33.
 */
package com.branetia.solitaireisland;

public final class Manifest {
	
    public static final class permission {
        public static final String C2D_MESSAGE="com.branetia.solitaireisland.permission.C2D_MESSAGE";
    }
}
