/*
 * Plain holder for one update offer: the package to point to, its version text, three lines of
 * notes and two int flags, each reached through a getter and setter pair.
 */
package com.briveno.clipping.clipcut.videomaker.videopro.other;

/**
 * The "AppUpdate" entry of the remote config: which package to offer, its version and notes, and
 * whether the update is offered (update == 1) and compulsory (compulsory == 1).
 */
public class AppUpdateInfo {
    private String pkg_name;
    private String version;
    private String about1;
    private String about2;
    private String about3;
    /**
     * This is an int, not a boolean, so it stays 0 until setCompulsory is called; an entry that
     * never sets it counts as not compulsory.
     */
    private int compulsory;
    /**
     * This also defaults to 0, so an entry without the flag reads as no update offered.
     */
    private int update;

    public String getPkg_name() {
        return pkg_name;
    }

    public void setPkg_name(String pkg_name) {
        this.pkg_name = pkg_name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAbout1() {
        return about1;
    }

    public void setAbout1(String about1) {
        this.about1 = about1;
    }

    public String getAbout2() {
        return about2;
    }

    public void setAbout2(String about2) {
        this.about2 = about2;
    }

    public String getAbout3() {
        return about3;
    }

    public void setAbout3(String about3) {
        this.about3 = about3;
    }

    public int getCompulsory() {
        return compulsory;
    }

    public void setCompulsory(int compulsory) {
        this.compulsory = compulsory;
    }

    public int getUpdate() {
        return update;
    }

    public void setUpdate(int update) {
        this.update = update;
    }
}
