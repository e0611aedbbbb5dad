package com.zxy.bieke;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 测试用假服务器：监听 bieke.server 设置的地址，按测试给定的内容应答，并记录收到的请求。
 * 没有给定应答的路径回 503，相当于服务器故障。
 */
public class FakeServer {
    private static FakeServer instance;
    private final Map<String, byte[]> replies = new ConcurrentHashMap<>();
    /**
     * paths and params grow in step, so index i in each refers to the same request; copy-on-write
     * lists let tests read them while the server's thread appends.
     */
    final List<String> paths = new CopyOnWriteArrayList<>();
    final List<Map<String, String>> params = new CopyOnWriteArrayList<>();

    /**
     * Building the server binds its port, so it happens only on the first call; later calls only
     * clear state.
     */
    static synchronized FakeServer get() throws Exception {
        if (instance == null) {
            instance = new FakeServer();
        }
        instance.replies.clear();
        instance.paths.clear();
        instance.params.clear();
        return instance;
    }

    private FakeServer() throws Exception {
        URI base = URI.create(System.getProperty("bieke.server"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", base.getPort()), 0);
        final String prefix = base.getPath();
        server.createContext(prefix, exchange -> {
            // Also drops one trailing slash, so a request for Login.php/ maps to Login.php.
            String path = exchange.getRequestURI().getPath().substring(prefix.length()).replaceAll("/$", "");
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            Map<String, String> form = new ConcurrentHashMap<>();
            // Only key=value pairs from the body are kept; a part without = is dropped and the
            // query string is not read.
            for (String pair : body.toString("UTF-8").split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                }
            }
            // params is appended before paths, so once sent finds a path at index i, params
            // already has an entry at i.
            params.add(form);
            paths.add(path);
            byte[] reply = replies.get(path);
            // A length of -1 means no body, matching the 503 sent for a path without a reply.
            exchange.sendResponseHeaders(reply == null ? 503 : 200, reply == null ? -1 : reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (reply != null) {
                    out.write(reply);
                }
            }
        });
        server.start();
    }

    void reply(String path, String json) {
        replies.put(path, json.getBytes(StandardCharsets.UTF_8));
    }

    void reply(String path, byte[] bytes) {
        replies.put(path, bytes);
    }

    // 最后一次发往 path 的表单，没有则为 null
    Map<String, String> sent(String path) {
        // Scans from the end so that the newest matching request wins.
        for (int i = paths.size() - 1; i >= 0; i--) {
            if (paths.get(i).equals(path)) {
                return params.get(i);
            }
        }
        return null;
    }
}
