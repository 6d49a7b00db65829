/*
 * Stand-in for the product server, which can't be had here: a small HTTP server on this
 * machine's loopback, at the address the musi.server setting names. It answers
 * /app/product/selectProductList in the envelope that ARequest reads (errorCode, errorMsg, body)
 * with the product lines it was started with, or with the error code it was given, and keeps
 * each request's form, decoded.
 */
package com.custom.musi.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProductServerStandIn {
    private final HttpServer server;
    private final List<String> forms = new ArrayList<>();

    public ProductServerStandIn(final int errorCode, String... productLines) throws IOException {
        URI root = URI.create(System.getProperty("musi.server"));
        final List<Map<String, String>> products = new ArrayList<>();
        for (String line : productLines) {
            Map<String, String> product = new LinkedHashMap<>();
            product.put("productline", line);
            products.add(product);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", root.getPort()), 0);
        server.createContext(root.getPath() + "/app/product/selectProductList", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                forms.add(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8"));
                JSONObject body = new JSONObject();
                body.put("list", products);
                JSONObject envelope = new JSONObject();
                envelope.put("errorCode", errorCode);
                envelope.put("errorMsg", errorCode == 1 ? "" : "refused");
                envelope.put("body", body);
                byte[] answer = JSON.toJSONString(envelope).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            }
        });
        server.start();
    }

    public List<String> forms() {
        return forms;
    }

    public void stop() {
        server.stop(0);
    }
}
