/*
 * Stand-in for the GGFW helper library's GGFWUtil (not served by any registry): only the members
 * the chat SDK calls.
 */
package com.prineria.ggfw.utils;

import java.net.MalformedURLException;
import java.net.URL;

public final class GGFWUtil {

    private GGFWUtil() { }

    /** True for an absolute http or https URL with a host, e.g. "https://host/a.png"; false for null or a local path. */
    public static boolean isValidURL(String url) {
        if (url == null) return false;
        try {
            URL u = new URL(url.trim());
            return (u.getProtocol().equals("http") || u.getProtocol().equals("https")) && !u.getHost().isEmpty();
        } catch (MalformedURLException e) {
            return false;
        }
    }
}
