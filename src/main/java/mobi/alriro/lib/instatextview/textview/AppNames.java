/*
 * Maps an application package identifier to a human-readable display title by comparing it against
 * a fixed set of identifiers, one exact, case-sensitive match at a time. The public constants hold
 * most of the titles returned. The class keeps no state, so calls need no particular order.
 */
package mobi.alriro.lib.instatextview.textview;

public class AppNames {

    public static final String FotoCollage = "Photo Collage";
    public static final String SquickQuick = "Square Quick";
    public static final String QuickSquare = "Insta Square";
    public static final String QuickGrid = "Quick Grid";
    public static final String MyCollage = "MyCollage";
    public static final String CollageMaker = "Collage Maker";
    public static final String FunnyCollage = "FunnyCollage";
    public static final String Bananacam = "Look Me";
    public static final String MagoVideo = "MagoVideo";
    public static final String FoodCamera = "FoodCamera";
    public static final String MyMovie = "ClipOut";
    public static final String VlogU = "VlogU";
    public static final String CameraGo = "CameraGo";

    /**
     * Branches are tested from top to bottom and the first exact match wins. Two different
     * identifiers both yield the QuickSquare title. A null argument throws NullPointerException
     * because equals is called on it. For example, "mobi.alriro.magovideo" returns "MagoVideo".
     */
    public static String getAppName(String packagename) {
        if (packagename.equals("mobi.alriro.collagequick")) {
            return QuickGrid;
        } else if (packagename.equals("club.magicphoto.squarequicknew")) {
            return SquickQuick;
        } else if (packagename.equals("club.magicphoto.bananacam")) {
            return Bananacam;
        } else if (packagename.equals("mobi.alriro.fotocollage")) {
            return FotoCollage;
        } else if (packagename.equals("club.magicphoto.quicksquare")) {
            return QuickSquare;
        } else if (packagename.equals("mobi.alriro.collagemaker")) {
            return CollageMaker;
        } else if (packagename.equals("mobi.alriro.bluevcr")) {
            return CameraGo;
        } else if (packagename.equals("com.renravo.clipcut")) {
            // This branch returns a string literal instead of one of the constants above.
            return "MyMovie";
        } else if (packagename.equals("mobi.alriro.foodcamera")) {
            return FoodCamera;
        } else if (packagename.equals("mobi.alriro.quicksquarenew")) {
            return QuickSquare;
        } else if (packagename.equals("mobi.alriro.mycollage")) {
            return MyCollage;
        } else if (packagename.equals("mobi.alriro.funcollage")) {
            return FunnyCollage;
        } else if (packagename.equals("mobi.alriro.magovideo")) {
            return MagoVideo;
        } else if (packagename.equals("videoeditor.vlogeditor.youtubevlog.vlogstar")) {
            return VlogU;
        } else {
            // Any identifier not listed here, including one that differs only in letter case, gets
            // this fixed fallback title rather than null.
            return "examplestudio";
        }
    }
}
