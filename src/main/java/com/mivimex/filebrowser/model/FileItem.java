/*
 * Holds one row of the browser: the file, a display name, a size text, an icon resource and a
 * selected flag. The size text starts empty. Once setSpaceLoaded(true) is called, it becomes the
 * usable and total space of the file's volume as two formatted sizes joined by a slash. formatSize
 * picks the largest unit whose constant fits into the value and appends up to two leading digits
 * of the remainder.
 */
package com.mivimex.filebrowser.model;

import android.util.Log;

import java.io.File;
import java.math.BigInteger;

public class FileItem {

    private File file;
    /**
     * Display name, set separately from the file; it stays null until setName is called.
     */
    private String name;
    private String sizeInfo="";
    private int iconRes;
    private boolean spaceLoaded=false;
    private boolean selected=false;

    public File getFile() {
        return file;
    }

    public String getName() {
        return name;
    }

    public FileItem(File file) {
        this.file = file;
    }


    public String getSizeInfo() {
        return sizeInfo;
    }
    public int getIconRes() {
        return iconRes;
    }
    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }


    public void setSizeInfo(String sizeInfo) {
        this.sizeInfo = sizeInfo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSpaceLoaded(boolean spaceLoaded) {
        // Logs the usable and total space at error level on every call, whichever flag is passed.
        Log.e("TAG", " file.getAbsoluteFile().getUsableSpace()=" + file.getAbsoluteFile().getUsableSpace() + " getTotalSpace=" + file.getAbsoluteFile().getTotalSpace());
        this.spaceLoaded = spaceLoaded;
        if(spaceLoaded) {
            // Passing false leaves the existing size text in place.
            setSizeInfo(formatSize(BigInteger.valueOf(file.getAbsoluteFile().getUsableSpace()))+"/"+formatSize(BigInteger.valueOf(file.getAbsoluteFile().getTotalSpace())));
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String formatSize(BigInteger size) {

        BigInteger exaByte = new BigInteger("1152921504606800000");

        BigInteger petaByte = new BigInteger("1125899906842600");

        BigInteger teraByte = new BigInteger("1099511627776");

        BigInteger gigaByte = new BigInteger("1073741824");

        BigInteger megaByte = new BigInteger("1048576");

        BigInteger kiloByte = new BigInteger("1024");

        // Tiers are tested from largest to smallest, so the first constant that fits into the
        // value at least once picks the unit.
        if (size.divide(exaByte).compareTo(BigInteger.ZERO) > 0) {
            return String.valueOf(size.divide(exaByte)) + formatExtension(String.valueOf(size.remainder(exaByte))) + " EB";
        } else if (size.divide(petaByte).compareTo(BigInteger.ZERO) > 0) {
            return String.valueOf(size.divide(petaByte)) + formatExtension(String.valueOf(size.remainder(petaByte))) + " PB";
        } else if (size.divide(teraByte).compareTo(BigInteger.ZERO) > 0) {
            return String.valueOf(size.divide(teraByte)) + formatExtension(String.valueOf(size.remainder(teraByte))) + " TB";
        } else if (size.divide(gigaByte).compareTo(BigInteger.ZERO) > 0) {
            return String.valueOf(size.divide(gigaByte)) + formatExtension(String.valueOf(size.remainder(gigaByte))) + " GB";
        } else if (size.divide(megaByte).compareTo(BigInteger.ZERO) > 0) {
            return String.valueOf(size.divide(megaByte)) + formatExtension(String.valueOf(size.remainder(megaByte))) + " MB";
        } else if (size.divide(kiloByte).compareTo(BigInteger.ZERO) > 0) {
            return String.valueOf(size.divide(kiloByte)) + formatExtension(String.valueOf(size.remainder(kiloByte))) + " KB";
        } else {
            // Values below 1024, zero included, print as a plain count, such as "0 bytes".
            return String.valueOf(size) + " bytes";
        }
    }
    public String formatExtension(String extension){
        // Uses the remainder's decimal digits, not a fraction of the unit: 1536 bytes gives
        // quotient 1 and remainder 512, shown as "1.51 KB", while a remainder of 5 gives ".5".
        return extension.length()<=2?"."+extension:"."+extension.substring(0,2);
    }
}
