/*
 * Result type handed to the registration callback: a numeric code and a message.
 */
package com.elrino.network;

public class KzResponse {
    public int responseCode;
    public String msg;
}
