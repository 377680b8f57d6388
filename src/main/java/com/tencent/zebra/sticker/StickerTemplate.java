/*
 * Sticker templates locate a thumbnail, an image and a JSON description, and turn that JSON into a
 * TextEntity that describes how text is laid out on the sticker. The instance parseSticker() reads
 * the JSON through convertStreamToString, from the app assets when type is TYPE_ASSETS and from
 * the file system via getStringFromFile otherwise. It then hands the text to the static
 * parseSticker(String), which fills every field from a key or from a default. That method returns
 * null when the text is empty or a value cannot be parsed. compareTo orders templates so that a
 * higher priority comes first.
 */
package com.tencent.zebra.sticker;

import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.text.TextUtils;

import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.QLog;
import com.tencent.zebra.text.TextEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class StickerTemplate implements Comparable<StickerTemplate> {
    public String id;
    public String path;
    public String thumbPath;
    public int version;
    public int priority;
    public int type;
    public String jsonPath;

    /**
     * TYPE_ASSETS is the only value that parseSticker() checks; it makes jsonPath be read from the
     * assets, and any other type reads it as a file path.
     */
    public static final int TYPE_ASSETS = -1;//from assets
    public static final int TYPE_BASIC = 0;
    public static final int TYPE_NORMAL = 1;


    public StickerTemplate(String id, String thumbPath, String path, int version, int priority, int type, String jsonPath) {
        this.id = id;
        this.thumbPath = thumbPath;
        this.path = path;
        this.version = version;
        this.priority = priority;
        this.type = type;
        this.jsonPath = jsonPath;
    }

    /**
     * Derives all three paths from the id under "stickers/<id>/", for example id "x" gives
     * "stickers/x/x_thumb.png", "stickers/x/x.png" and "stickers/x/x.json", with version and
     * priority both 0.
     */
    public static StickerTemplate newStickerTemplateFromAssets(String id) {
        return new StickerTemplate(id,
                "stickers/" + id + "/" + id + "_thumb.png",
                "stickers/" + id + "/" +  id + ".png",
                0,
                0,
                TYPE_ASSETS,
                "stickers/" + id + "/"+ id + ".json"
        );
    }

    @Override
    public int compareTo(StickerTemplate stickerTemplate) {
        // A null argument makes this template compare as smaller than it.
        if (stickerTemplate == null) return -1;
        // The comparison is reversed, so a lower priority gives 1 and sorting places priorities 5,
        // 2 in that order; equal priorities give 0.
        if(priority < stickerTemplate.priority) {
            return 1;
        } else if(priority == stickerTemplate.priority) {
            return 0;
        } else {
            return -1;
        }
    }


    /****************************************  static area **********************************************/

    public static final float MIN_SIZE_IN_PIXEL = 0.0f;

    public static final String TAG = "StickerTemplate";
    public static TextEntity parseSticker(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr))
        {
            JSONTokener tokener = new JSONTokener(jsonStr);
            try
            {
                // nextValue returns whatever the top-level JSON value is; a non-object value makes
                // this cast throw ClassCastException, which is caught below.
                JSONObject jsonObject = (JSONObject) tokener.nextValue();

                TextEntity textEntity = new TextEntity();
                // The scale is read as a string so a JSON number or string both work, since
                // optString turns 0.6 into "0.6", which parses to 0.6f; text that is not a number
                // keeps 0.54.
                String initScaleStr = jsonObject.optString("initScale", "0.54");
                float initScale = 0.54f;
                try {
                    initScale = Float.parseFloat(initScaleStr);
                } catch (NumberFormatException e){
                    // keep the default scale
                }
                textEntity.initScale = initScale;
                // A non-integer margin throws NumberFormatException, a subclass of
                // IllegalArgumentException, so it is caught below and the whole parse gives null.
                parseTextMargin(jsonObject, textEntity);
                textEntity.textDefault = jsonObject.optString("textDefault", "");
                // Color.parseColor throws IllegalArgumentException for an unrecognised colour
                // string; it is caught below and the parse gives null.
                textEntity.textColor = Color.parseColor(jsonObject.optString("textColor", "#FFFFFFFF"));
                textEntity.fontName = jsonObject.optInt("fontName", 0);
                textEntity.fontSize = jsonObject.optInt("fontSize", 50);
                textEntity.angle = (float) jsonObject.optDouble("angle", 0);
                textEntity.vertical = jsonObject.optBoolean("vertical", false);
                textEntity.vSpace = (float)jsonObject.optDouble("vSpace",0);
                textEntity.hSpace = (float)jsonObject.optDouble("hSpace",0);
                textEntity.textPathMaxLen = jsonObject.optInt("maxLen",0);
                textEntity.stickerPosition = jsonObject.optInt("stickersPosition", -1);
                textEntity.stickerScale = (float) jsonObject.optDouble("stickersScale", 1.0f);

                //offset
                String tmpStr = jsonObject.optString("stickersOffset", ",");
                // The default "," splits into an empty array because split drops trailing empty
                // strings, so a missing key, like any value without exactly two parts, stores
                // Float.MAX_VALUE in both offsets, as a bad number does.
                String[] tempStrs = tmpStr.split(",");
                if (tempStrs.length == 2) {
                    try{
                        textEntity.stickerOffset_x = Float.parseFloat(tempStrs[0].trim());
                        textEntity.stickerOffset_y = Float.parseFloat(tempStrs[1].trim());
                    }
                    catch(NumberFormatException e){

                        textEntity.stickerOffset_x = Float.MAX_VALUE;
                        textEntity.stickerOffset_y = Float.MAX_VALUE;
                    }

                }else{
                    textEntity.stickerOffset_x = Float.MAX_VALUE;
                    textEntity.stickerOffset_y = Float.MAX_VALUE;
                }
                // The default string is "0.0", the text form of MIN_SIZE_IN_PIXEL.
                String minWidth = jsonObject.optString("minWidth", "" + MIN_SIZE_IN_PIXEL);
                try {
                    textEntity.minWidth = Float.parseFloat(minWidth);
                } catch (NumberFormatException e) {
                    textEntity.minWidth = MIN_SIZE_IN_PIXEL;
                }
                // The default "35, 45" has a space that trim removes; a wrong count or a
                // non-integer falls back to the same pair 35 and 45.
                tmpStr = jsonObject.optString("stickersAnglePivot", "35, 45");
                tempStrs = tmpStr.split(",");
                if (tempStrs.length == 2) {
                    try{
                        textEntity.anglePivot1 = Integer.parseInt(tempStrs[0].trim());
                        textEntity.anglePivot2 = Integer.parseInt(tempStrs[1].trim());
                    }
                    catch(NumberFormatException e){
                        textEntity.anglePivot1 = 35;
                        textEntity.anglePivot2 = 45;
                    }

                }else{
                    textEntity.anglePivot1 = 35;
                    textEntity.anglePivot2 = 45;
                }


                // The presence of a stroke object alone sets hasStroke; a missing or unparseable
                // width leaves strokeWidth as TextEntity sets it, while a bad colour ends the
                // parse with null.
                JSONObject stroke = jsonObject.optJSONObject("stroke");
                if(stroke != null) {
                    textEntity.hasStroke = true;
                    String widthValue = stroke.optString("width");
                    if(!TextUtils.isEmpty(widthValue)) {
                        try {
                            textEntity.strokeWidth = Float.parseFloat(widthValue);
                        } catch (NumberFormatException e) {
                            // keep the default stroke width
                        }
                    }
                    textEntity.strokeColor = Color.parseColor(stroke.optString("color", "#FFFFFFFF"));
                }

                // Without a textPath object the entity is returned with textPath as TextEntity
                // initialises it.
                JSONObject textpathobj = jsonObject.optJSONObject("textPath");
                if (textpathobj == null)
                    return textEntity;
                // Integer.parseInt below has no fallback, so a non-numeric coordinate makes the
                // whole parse give null, unlike the other fields parsed with fallbacks.
                String pointTmp = textpathobj.optString("point0", "0,0");
                // Each point is "x,y"; a value that does not split into exactly two parts is
                // skipped, while a missing key counts as the point 0,0.
                String[] pointArray = pointTmp.split(",");
                ArrayList<Point> pArr = new ArrayList<Point>();
                if (pointArray.length == 2){
                    Point point = new Point();
                    point.x = Integer.parseInt(pointArray[0].trim());
                    point.y = Integer.parseInt(pointArray[1].trim());
                    pArr.add(point);
                }

                pointTmp = textpathobj.optString("point1", "0,0");
                pointArray = pointTmp.split(",");
                if (pointArray.length == 2){
                    Point point = new Point();
                    point.x = Integer.parseInt(pointArray[0].trim());
                    point.y = Integer.parseInt(pointArray[1].trim());
                    pArr.add(point);
                }

                pointTmp = textpathobj.optString("point2", "0,0");
                pointArray = pointTmp.split(",");
                if (pointArray.length == 2){
                    Point point = new Point();
                    point.x = Integer.parseInt(pointArray[0].trim());
                    point.y = Integer.parseInt(pointArray[1].trim());
                    pArr.add(point);
                }

                pointTmp = textpathobj.optString("point3", "0,0");
                pointArray = pointTmp.split(",");
                if (pointArray.length == 2){
                    Point point = new Point();
                    point.x = Integer.parseInt(pointArray[0].trim());
                    point.y = Integer.parseInt(pointArray[1].trim());
                    pArr.add(point);
                }
                // The path is built only when all four points were added: a cubic Bezier curve
                // from point0, with point1 and point2 as control points, ending at point3.
                if (pArr.size() == 4){
                    textEntity.textPath = new Path();
                    textEntity.textPath.moveTo(pArr.get(0).x, pArr.get(0).y);
                    textEntity.textPath.cubicTo(pArr.get(1).x,pArr.get(1).y
                            ,pArr.get(2).x,pArr.get(2).y
                            ,pArr.get(3).x,pArr.get(3).y);
                }
                return textEntity;
            }
            catch (JSONException | IllegalArgumentException | ClassCastException e)
            {
                // After the stack trace, control falls through to the null return below.
                e.printStackTrace();
            }

        }

        // Reached for an empty or null string, for malformed JSON and for a value that does not
        // parse (colour, margin or point).
        return null;
    }

    /**
     * Expects four comma-separated integers for left, top, right and bottom, such as "4, 8, 4, 8";
     * any other count leaves the paddings unchanged, and a non-integer throws to the caller.
     */
    private static void parseTextMargin(JSONObject obj, TextEntity textEntity) {
        String tmpStr = obj.optString("textMargin", "0,0,0,0");
        String[] tempStrs = tmpStr.split(",");
        if (tempStrs.length == 4){
            textEntity.paddingLeft = Integer.parseInt(tempStrs[0].trim());
            textEntity.paddingTop = Integer.parseInt(tempStrs[1].trim());
            textEntity.paddingRight = Integer.parseInt(tempStrs[2].trim());
            textEntity.paddingButtom = Integer.parseInt(tempStrs[3].trim());
        }
    }

    /**
     * Reads the template's JSON from its source and delegates to the static parser, so any read
     * failure ends as a null json and therefore a null result.
     */
    public TextEntity parseSticker() {
        // jsonPath is a file system path, or for TYPE_ASSETS templates a relative assets path such
        // as "stickers/<id>/<id>.json".
        if (TextUtils.isEmpty(jsonPath)) return null;
        String json = null;
        if (type == TYPE_ASSETS) {
            try {
                // On IOException json stays null; the error is logged only when colour-level
                // logging is on.
                json = convertStreamToString(BaseApplication.getContext().getAssets().open(jsonPath));
            } catch (IOException e) {
                if (QLog.isColorLevel()) {
                    QLog.e(TAG, 2, e);
                }
            }
        } else {
            // getStringFromFile returns null when the file cannot be opened or read.
            json = getStringFromFile(jsonPath);
        }
        // The raw JSON, or null, is logged before parsing.
        if (QLog.isColorLevel()) {
            QLog.d(TAG, 2, "[parseSticker]: " + json);
        }
        return parseSticker(json);
    }

    /**
     * Reads line by line and appends "\n" after each line, so "a\r\nb" becomes "a\nb\n"; the
     * reader uses the platform default charset.
     */
    public static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            // An exception partway through the loop is swallowed and the text read up to that
            // point is returned.
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (Exception e) {
            // return what has been read so far
        } finally {
            try {
                // Closing the reader also closes the stream passed in, so callers get the stream
                // back closed.
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * get string content from file path. This function do not check if file exists
     */
    public static String getStringFromFile(String filePath) {
        // A missing file makes the FileInputStream constructor throw, which is caught below,
        // leaving ret null.
        File fl = new File(filePath);
        String ret = null;
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(fl);
            ret = convertStreamToString(fin);
        }catch (Exception e) {
            if (QLog.isColorLevel()) {
                QLog.e(TAG, 2, e);
            }
        } finally {
            // Make sure the InputStream is closed after the app is
            // finished using it.
            if (fin != null){
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }


}
