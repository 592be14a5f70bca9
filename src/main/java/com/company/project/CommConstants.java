/*
 * Holds the intent-extra key shared between screens that open a web page.
 */
package com.company.project;

public class CommConstants {
    /** Intent extra that carries the address of the page that WebViewActivity shows. */
    public static final String WEB_URL = "web_url";
}
