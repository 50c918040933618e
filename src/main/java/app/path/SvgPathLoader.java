/*
 * Loads the first path element of an SVG asset into an Android Path and estimates its width and
 * height by sampling points along it. The constructor only stores the context and asset name, and
 * measure() does all the parsing and measuring. getPath, getWidth and getHeight return null or
 * zero until measure() has run.
 */
package app.path;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;

import androidx.core.graphics.PathParser;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * SvgPathLoader 类
 *
 * 用于从 SVG 文件中加载路径数据并计算路径的宽度和高度。
 *
 */
public class SvgPathLoader {

    private Context context;
    private String fileName;
    private Path path;
    private float width, height;

    public SvgPathLoader(Context context, String svgName) {
        this.context = context;
        this.fileName = svgName;
    }

    /**
     * Reads the d attribute of the first path element. A parse failure is only printed and leaves
     * svgPathData null, so createPathFromPathData fails too and null is returned.
     */
    private Path parsePath(String svgFileName) {
        String svgPathData = null;
        try {
            InputStream inputStream = context.getAssets().open(
                    svgFileName);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(inputStream);
            Element docEle = doc.getDocumentElement();
            NodeList pathNodes = docEle.getElementsByTagName("path");
            svgPathData = pathNodes.item(0).getAttributes()
                    .getNamedItem("d").getNodeValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Construct the SVG path
        Path path = null;
        try {
            path = PathParser.createPathFromPathData(svgPathData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    public Path getPath() {
        return path;
    }

    public float getWidth() {
        return width;
    }


    public void measure() {
        path = parsePath(fileName);

        // Samples one point per unit of contour length, so a path 10.5 long is sampled at 0
        // through 10. Only the first contour is measured, since nextContour is never called.
        PathMeasure pathMeasure = new PathMeasure(path, true);
        float[] point = new float[2];
        pathMeasure.getPosTan(0, point, null);
        float x_min = point[0], x_max = point[0], y_min = point[1], y_max = point[1];
        for (float i = 0; i < pathMeasure.getLength(); i += 1) {
            pathMeasure.getPosTan(i, point, null);
            if (point[0] < x_min) x_min = point[0];
            if (point[0] > x_max) x_max = point[0];
            if (point[1] < y_min) y_min = point[1];
            if (point[1] > y_max) y_max = point[1];
        }
        // Width and height are the extents of the sampled box, e.g. x running from 2 to 12 gives a
        // width of 10.
        width = x_max - x_min;
        height = y_max - y_min;
    }

    public float getHeight() {
        return height;
    }

}
