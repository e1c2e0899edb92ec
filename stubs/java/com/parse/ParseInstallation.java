/*
 * Stand-in for the Parse SDK's installation record of this device. Saving sends nothing: there is
 * no back-end; it only marks the record as saved.
 */
package com.parse;

public class ParseInstallation {

    private static final ParseInstallation currentInstallation = new ParseInstallation();
    private boolean saved;

    public static ParseInstallation getCurrentInstallation() {
        return currentInstallation;
    }

    public void saveInBackground() {
        saved = true;
    }
}
