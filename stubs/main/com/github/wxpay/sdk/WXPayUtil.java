/*
 * Part of the stand-in for the WeChat Pay server SDK (see WXPayConfig): ids, nonces, the MD5
 * signature of the pay API (sorted key=value pairs joined by '&', then "&key=" and the API key,
 * upper-case hex) and the map <-> XML form of its messages.
 */
package com.github.wxpay.sdk;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

public class WXPayUtil {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A unique id of 32 hex digits (fits out_trade_no). */
    public static String j() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A random nonce of 32 letters and digits. */
    public static String c() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /** The signature of data with the API key; "sign" and empty values are left out. */
    public static String d(Map<String, String> data, String key) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(data).entrySet()) {
            if (!e.getKey().equals("sign") && e.getValue() != null && !e.getValue().trim().isEmpty()) {
                sb.append(e.getKey()).append('=').append(e.getValue().trim()).append('&');
            }
        }
        sb.append("key=").append(key);
        byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /** The map as <xml><key>value</key>...</xml>. */
    public static String n(Map<String, String> data) {
        StringBuilder sb = new StringBuilder("<xml>");
        for (Map.Entry<String, String> e : data.entrySet()) {
            String v = e.getValue() == null ? "" : e.getValue();
            sb.append('<').append(e.getKey()).append('>')
                    .append(v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                    .append("</").append(e.getKey()).append('>');
        }
        return sb.append("</xml>").toString();
    }

    /** The child elements of the XML's root, as a map of name to text. */
    public static Map<String, String> o(String xml) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        Map<String, String> data = new HashMap<>();
        NodeList nodes = doc.getDocumentElement().getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                data.put(node.getNodeName(), node.getTextContent());
            }
        }
        return data;
    }
}
