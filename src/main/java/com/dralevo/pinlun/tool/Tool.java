/*
 * Holds one shared, changeable string: a site's base address.
 */
package com.dralevo.pinlun.tool;

public class Tool {

    public static String base = "http://www.news-site.example";

}
