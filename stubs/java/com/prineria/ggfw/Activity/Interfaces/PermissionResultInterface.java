/*
 * Stand-in for the GGFW helper library's permission callback (not served by any registry):
 * only the members the chat SDK calls.
 */
package com.prineria.ggfw.Activity.Interfaces;

/** The answer to a request for runtime permissions. */
public interface PermissionResultInterface {
    /** Every permission asked for is granted. */
    void permissionGranted();

    /** At least one permission was refused. */
    void permissionDenied();
}
