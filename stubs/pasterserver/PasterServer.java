package pasterserver;

import NS_MOBILE_PHOTO.ShowPaster;
import NS_MOBILE_PHOTO.get_paster_req;
import NS_MOBILE_PHOTO.get_paster_rsp;
import ZALSAFEN.CustomFileInfo;
import ZALSAFEN.PasterCategory;
import ZALSAFEN.PasterSet;
import ZALSAFEN.PasterView;
import ZALSAFEN.mobile_paster_cate_get_req;
import ZALSAFEN.mobile_paster_cate_get_rsp;
import ZALSAFEN.mobile_paster_cate_list_get_req;
import ZALSAFEN.mobile_paster_cate_list_get_rsp;

import com.obdevio.util.WupUtil;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the paster server, which the program asks for its paster categories, their sets and
 * the recommended pasters, and downloads their images and set zips from. It listens on loopback
 * only, at the port handed to start (0 takes a free one); the program finds it through the system
 * property obdevio.server (QZoneBusinessLooper.SERVER_PROPERTY) set to getUrl(). Every answer is
 * worked out from the request and the catalog shipped beside this class (catalog.json):
 * <ul>
 * <li>POST: a packet as QZoneBusinessLooper sends it (WupUtil framing, the command, the request
 * struct under its key), answered with the answer struct under the same key.
 * Custom.getPasterCateList: every category with its first page of sets, each one's next-page
 * cursor and version; Custom.getPasterCate: the page of a category's sets at the cursor
 * (strAttachInfo, "" for the first page); asy_photo.getPasterList: the page of recommended pasters
 * at the cursor. A list or category whose version the caller already has is answered "not
 * modified" (iCode -14304).</li>
 * <li>GET thumb/&lt;file&gt; and paster/&lt;file&gt;: a solid square PNG in the paster's colour;
 * zip/&lt;name&gt;: the set's paster images at the zip's root. Both are made when asked.</li>
 * </ul>
 * By hand: {@code java -cp target/classes:<android-all jar> pasterserver.PasterServer [port]}.
 */
public class PasterServer {
    static final int NOT_MODIFIED = -14304;
    static final int THUMB_SIZE = 96;
    static final int PASTER_SIZE = 256;

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final String url;
    private final JSONObject catalog;
    private final Map<String, Integer> colors = new HashMap<>(); // image file -> RGB
    private final Map<String, JSONObject> zips = new HashMap<>(); // zip name -> set

    private PasterServer(int port) throws IOException, JSONException {
        try (InputStream in = PasterServer.class.getResourceAsStream("catalog.json")) {
            catalog = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
        JSONArray categories = catalog.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONArray sets = categories.getJSONObject(i).getJSONArray("sets");
            for (int j = 0; j < sets.length(); j++) {
                zips.put(sets.getJSONObject(j).getString("zip"), sets.getJSONObject(j));
                addColors(sets.getJSONObject(j).getJSONArray("pasters"));
            }
        }
        addColors(catalog.getJSONArray("recommend"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public static PasterServer start(int port) throws IOException {
        try {
            return new PasterServer(port);
        } catch (JSONException e) {
            throw new IOException("bad catalog", e);
        }
    }

    public static void main(String[] args) throws IOException {
        PasterServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("paster server at " + server.getUrl() + " (run the program with -Dobdevio.server="
                + server.getUrl() + ")");
    }

    public String getUrl() {
        return url;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private void addColors(JSONArray pasters) throws JSONException {
        for (int i = 0; i < pasters.length(); i++) {
            colors.put(pasters.getJSONObject(i).getString("file"),
                    Integer.parseInt(pasters.getJSONObject(i).getString("color"), 16));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        try {
            body = "POST".equals(exchange.getRequestMethod()) ? answer(readAll(exchange.getRequestBody()))
                    : file(exchange.getRequestURI().getPath());
            if (body == null) {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The answer packet to a request packet; null for an unknown command or category. */
    private byte[] answer(byte[] packet) throws JSONException {
        JceInputStream in = new JceInputStream(WupUtil.removeLengthPrefix(packet));
        String cmd = in.readString(0, true);
        JceStruct prototype = "Custom.getPasterCateList".equals(cmd) ? new mobile_paster_cate_list_get_req()
                : "Custom.getPasterCate".equals(cmd) ? new mobile_paster_cate_get_req()
                : "asy_photo.getPasterList".equals(cmd) ? new get_paster_req() : null;
        if (prototype == null) {
            return null;
        }
        Map<?, ?> structs = (Map<?, ?>) in.read(Collections.singletonMap("", prototype), 1, true);
        Map.Entry<?, ?> request = structs.entrySet().iterator().next();
        Object req = request.getValue();
        JceStruct rsp = req instanceof mobile_paster_cate_list_get_req ? categoryList((mobile_paster_cate_list_get_req) req)
                : req instanceof mobile_paster_cate_get_req ? category((mobile_paster_cate_get_req) req)
                : recommended((get_paster_req) req);
        if (rsp == null) {
            return null;
        }
        JceOutputStream out = new JceOutputStream();
        out.write(Collections.singletonMap(request.getKey(), rsp), 0);
        return WupUtil.addLengthPrefix(out.toByteArray());
    }

    private mobile_paster_cate_list_get_rsp categoryList(mobile_paster_cate_list_get_req req) throws JSONException {
        mobile_paster_cate_list_get_rsp rsp = new mobile_paster_cate_list_get_rsp();
        rsp.uiSettleTime = catalog.getLong("version");
        if (req.uiSettleTime == rsp.uiSettleTime) {
            rsp.iCode = NOT_MODIFIED;
            return rsp;
        }
        rsp.vecPasterCate = new ArrayList<>();
        rsp.mapAttachInfo = new HashMap<>();
        rsp.mapSettleTime = new HashMap<>();
        JSONArray categories = catalog.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            rsp.vecPasterCate.add(page(category, 0));
            rsp.mapAttachInfo.put(category.getString("id"), cursorAfter(category, 0));
            rsp.mapSettleTime.put(category.getString("id"), category.getLong("version"));
        }
        return rsp;
    }

    private mobile_paster_cate_get_rsp category(mobile_paster_cate_get_req req) throws JSONException {
        JSONObject category = null;
        JSONArray categories = catalog.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            if (categories.getJSONObject(i).getString("id").equals(req.strCategoryId)) {
                category = categories.getJSONObject(i);
            }
        }
        if (category == null) {
            return null;
        }
        boolean firstPage = req.strAttachInfo == null || req.strAttachInfo.isEmpty();
        int from = firstPage ? 0 : Integer.parseInt(req.strAttachInfo);
        mobile_paster_cate_get_rsp rsp = new mobile_paster_cate_get_rsp();
        rsp.uiSettleTime = category.getLong("version");
        if (req.uiSettleTime == rsp.uiSettleTime) {
            // the caller holds this version up to its cursor: more comes if the cursor points at a page
            rsp.iCode = NOT_MODIFIED;
            rsp.iHasMore = !firstPage && from < category.getJSONArray("sets").length() ? 1 : 0;
            return rsp;
        }
        rsp.stPasterCate = page(category, from);
        rsp.strAttachInfo = cursorAfter(category, from);
        rsp.iHasMore = rsp.strAttachInfo.isEmpty() ? 0 : 1;
        return rsp;
    }

    private get_paster_rsp recommended(get_paster_req req) throws JSONException {
        JSONArray pasters = catalog.getJSONArray("recommend");
        int from = req.attach_info == null || req.attach_info.isEmpty() ? 0 : Integer.parseInt(req.attach_info);
        int to = Math.min(pasters.length(), from + catalog.getInt("recommendPageSize"));
        get_paster_rsp rsp = new get_paster_rsp();
        rsp.photo_pasters = new ArrayList<>();
        for (int i = from; i < to; i++) {
            String file = pasters.getJSONObject(i).getString("file");
            ShowPaster paster = new ShowPaster();
            paster.paster_id = file.substring(0, file.lastIndexOf('.'));
            paster.show_url = url + "thumb/" + file;
            paster.paster_url = url + "paster/" + file;
            rsp.photo_pasters.add(paster);
        }
        rsp.strAttachInfo = to < pasters.length() ? String.valueOf(to) : "";
        rsp.total = pasters.length();
        return rsp;
    }

    /** The category with its page of sets that starts at index from. */
    private PasterCategory page(JSONObject category, int from) throws JSONException {
        JSONArray sets = category.getJSONArray("sets");
        PasterCategory page = new PasterCategory();
        page.strCategoryId = category.getString("id");
        page.strName = category.getString("name");
        page.strDescription = category.getString("description");
        page.iTotalCount = sets.length();
        page.vecPaster = new ArrayList<>();
        for (int i = from; i < Math.min(sets.length(), from + catalog.getInt("pageSize")); i++) {
            page.vecPaster.add(set(sets.getJSONObject(i)));
        }
        page.iShowCount = page.vecPaster.size();
        return page;
    }

    private String cursorAfter(JSONObject category, int from) throws JSONException {
        int next = from + catalog.getInt("pageSize");
        return next < category.getJSONArray("sets").length() ? String.valueOf(next) : "";
    }

    private PasterSet set(JSONObject json) throws JSONException {
        PasterSet set = new PasterSet();
        set.strPasterSetId = json.getString("id");
        set.strPasterName = json.getString("name");
        set.stPasterZip = file(url + "zip/" + json.getString("zip"), 0);
        set.vecView = new ArrayList<>();
        JSONArray pasters = json.getJSONArray("pasters");
        for (int i = 0; i < pasters.length(); i++) {
            String file = pasters.getJSONObject(i).getString("file");
            PasterView view = new PasterView();
            view.strPasterId = file.substring(0, file.lastIndexOf('.'));
            view.stFileInfo = file(url + "thumb/" + file, THUMB_SIZE);
            view.stLargeFileName = file;
            view.strLargeFileUrl = url + "paster/" + file;
            set.vecView.add(view);
        }
        set.strThumbUrl = set.vecView.get(0).stFileInfo.strFileUrl;
        return set;
    }

    private static CustomFileInfo file(String url, int size) {
        CustomFileInfo file = new CustomFileInfo();
        file.strFileUrl = url;
        file.iImageWidth = size;
        file.iImageHeight = size;
        return file;
    }

    /** The bytes served at a path; null when the catalog names no such file. */
    private byte[] file(String path) throws IOException, JSONException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        Integer color = colors.get(name);
        if (path.equals("/thumb/" + name) && color != null) {
            return png(color, THUMB_SIZE);
        }
        if (path.equals("/paster/" + name) && color != null) {
            return png(color, PASTER_SIZE);
        }
        JSONObject set = zips.get(name);
        if (!path.equals("/zip/" + name) || set == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            JSONArray pasters = set.getJSONArray("pasters");
            for (int i = 0; i < pasters.length(); i++) {
                String file = pasters.getJSONObject(i).getString("file");
                zip.putNextEntry(new ZipEntry(file));
                zip.write(png(colors.get(file), PASTER_SIZE));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static byte[] png(int rgb, int size) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
