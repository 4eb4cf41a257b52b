package com.dorvetec.ohbike.staticinfo;

/**
 * Id of the page the H5 side shows now; 1 is the main page.
 */
public class NowShowPage {
    /**
     * A single static value for the whole process, which any code may overwrite.
     */
    public static int nowPageId = 1;
}
