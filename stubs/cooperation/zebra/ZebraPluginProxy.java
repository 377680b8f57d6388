package cooperation.zebra;

import android.app.Activity;
import android.content.Intent;

import java.security.MessageDigest;
import java.util.ArrayList;

/**
 * Stand-in for the host's plug-in proxy (cooperation.zebra.ZebraPluginProxy). The host would take the edited
 * pictures and go on with them; here they go back to whoever started the screen, as the activity's result.
 */
public class ZebraPluginProxy {
    /** The saved pictures' paths in the result intent. */
    public static final String EXTRA_PATHS = "paths";

    /** Hands the saved pictures to the host: the paths in the intent, as the activity's OK result. */
    public static void sendPhotoForObdeVio(Activity activity, Intent intent, ArrayList<String> paths) {
        Intent result = intent == null ? new Intent() : new Intent(intent);
        result.putStringArrayListExtra(EXTRA_PATHS, paths);
        activity.setResult(Activity.RESULT_OK, result);
    }

    /** Goes back to the host's photo screen with nothing edited: the activity's cancelled result. */
    public static void backToPhoto(Intent intent, Activity activity) {
        activity.setResult(Activity.RESULT_CANCELED, intent);
    }

    /** The host's click report; analytics are not rebuilt here. */
    public static void reportController_reportClickEvent(String appid, String con1, String con2, String uin,
            String uin2, int con3, int con4, String con5, String con6, String con7, String con8) {
    }

    /** MD5 of the string's UTF-8 bytes, in lower-case hex. */
    public static String md5_toMD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
