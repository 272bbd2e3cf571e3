/*
 * Carries an ad version number together with a response code and message.
 */
package com.cyvarix.publisher.rest.model;

public class AdVersion {

    public int ad_version;

    public int code;
    public String msg;
}
