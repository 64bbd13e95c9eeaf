/*
 * Holds one test's display texts as filled by Test.getTestText; a field stays null when its
 * resource is missing.
 */
package com.garmerex.obj;

public class TestText {
    
    public String title;
    public String what;
    public String how;
    public String shortFail;
    public String shortPass;
    public String longFail;
    public String longPass;

}
