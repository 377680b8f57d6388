package com.obdevio.common.business;

import com.obdevio.common.business.task.ObdevioTask;
import com.obdevio.common.business.thread.QzoneHandlerThreadFactory;
import com.obdevio.common.protocol.request.ObdevioRequest;
import com.obdevio.util.WupUtil;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

/**
 * Runs the services' tasks, one after the other, on the business thread: each request is sent to
 * the server and its answer decoded into the request's rsp, then the task's service gets it
 * (onTaskResponse), also when the request failed.
 * <p>
 * Transport: an HTTP POST to the server's address, which the system property
 * {@value #SERVER_PROPERTY} gives (for example http://127.0.0.1:8080/; there is no default). The
 * body is a packet framed by WupUtil: the command (tag 0) and a map from the request's uniKey to
 * its struct (tag 1). The answer is framed the same way: a map (tag 0) holding the answer struct
 * under the same key.
 */
public class QZoneBusinessLooper {
    public static final String SERVER_PROPERTY = "obdevio.server";
    private static final QZoneBusinessLooper sInstance = new QZoneBusinessLooper();

    public static QZoneBusinessLooper getInstance() {
        return sInstance;
    }

    /**
     * Every task goes to the one "Business_HandlerThread", so tasks run in the order posted. The
     * listener is called after send whatever its outcome.
     */
    public void runTask(final ObdevioTask task) {
        QzoneHandlerThreadFactory.getHandlerThread("Business_HandlerThread").post(new Runnable() {
            @Override
            public void run() {
                send(task);
                if (task.getListener() != null) {
                    task.getListener().onTaskResponse(task);
                }
            }
        });
    }

    private static void send(ObdevioTask task) {
        ObdevioRequest request = task.mRequest;
        // The property is read on every send, so it may be set or changed while the program runs.
        String server = System.getProperty(SERVER_PROPERTY);
        // The request is checked before the server, so a missing request is reported first. Both
        // cases return before any connection is made.
        if (request == null || request.req == null) {
            task.setFailMessage("no request");
            return;
        }
        if (server == null || server.isEmpty()) {
            task.setFailMessage("no server address: the system property " + SERVER_PROPERTY + " is not set");
            return;
        }
        HttpURLConnection connection = null;
        try {
            JceOutputStream packet = new JceOutputStream();
            // The command goes under tag 0, and a one-entry map from uniKey to req goes under tag
            // 1.
            packet.write(request.getCmdString(), 0);
            packet.write(Collections.singletonMap(request.uniKey(), request.req), 1);

            connection = (HttpURLConnection) new URL(server).openConnection();
            // 10 s to connect and 30 s to read. A timeout lands in the catch as a failure.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(WupUtil.addLengthPrefix(packet.toByteArray()));
            out.close();
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                task.setFailMessage(request.getCmdString() + ": HTTP " + status + " " + connection.getResponseMessage());
                return;
            }
            byte[] answer = WupUtil.removeLengthPrefix(readAll(connection.getInputStream()));

            // Pairs the answer class by name: "NS_MOBILE_PHOTO.get_paster_req" becomes
            // "NS_MOBILE_PHOTO.get_paster_rsp". Only a trailing "_req" is replaced, and the class
            // needs a no-argument constructor.
            String rspClass = request.req.getClass().getName().replaceFirst("_req$", "_rsp");
            JceStruct prototype = (JceStruct) Class.forName(rspClass).getDeclaredConstructor().newInstance();
            // The singleton map tells the reader to decode string keys and values of the
            // prototype's type. Tag 0 is required, so an answer without it throws and becomes a
            // failure.
            Map<?, ?> structs = (Map<?, ?>) new JceInputStream(answer)
                    .read(Collections.singletonMap("", prototype), 0, true);
            request.rsp = structs.get(request.uniKey());
            if (request.rsp == null) {
                task.setFailMessage(request.getCmdString() + ": no answer under " + request.uniKey());
            }
        } catch (Exception e) {
            task.setFailMessage(request.getCmdString() + ": " + e);
        } finally {
            // Runs on every path, including the early return on a non-200 status.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // Reads to the end of the stream and closes it. The 8192-byte buffer only sets the chunk
        // size.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
