package com.wm.app.b2b.client;

import com.wm.lang.ns.NSName;
import com.wm.util.Values;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * A session with the integration server. Each invoke is an HTTP POST of the
 * serialized pipeline to /invoke/ followed by the service name, with the user
 * and password as basic authentication; the answer is the serialized output
 * pipeline, or an error status with the message as text.
 */
public class Context {
    private String url;
    private String auth;

    /** Connects to "host:port" as the user. */
    public void connect(String server, String user, String password) {
        url = "http://" + server + "/invoke/";
        auth = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    public Values invoke(NSName service, Values input) throws ServiceException {
        if (url == null)
            throw new ServiceException("Not connected");
        try {
            HttpURLConnection c = (HttpURLConnection) URI.create(url + service.getFullName()).toURL().openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Authorization", auth);
            ObjectOutputStream out = new ObjectOutputStream(c.getOutputStream());
            out.writeObject(input);
            out.close();
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new ServiceException(new String(c.getErrorStream().readAllBytes(), StandardCharsets.UTF_8));
            ObjectInputStream in = new ObjectInputStream(c.getInputStream());
            try {
                return (Values) in.readObject();
            } finally {
                in.close();
            }
        } catch (ServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new ServiceException(e.toString());
        }
    }

    public void disconnect() {
        url = null;
    }
}
