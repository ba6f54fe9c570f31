/*
 * Computes a request signature string from a parameter map; build() just returns a fresh instance,
 * so no state is shared between calls.
 */
package com.mm.txh.http;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class Sign {

    public static Sign build() {
        return new Sign();
    }

    // All entries but "sign", sorted by key, joined as key=value with &, MD5 as lowercase hex.
    public String makeSign(Map map) {
        // A TreeMap orders keys by String's natural order, so {b=2, a=1} gives "a=1&b=2" whatever
        // the input map's order; a null key or value becomes the text "null".
        TreeMap<String, Object> sorted = new TreeMap<>();
        for (Object key : map.keySet()) {
            if (!"sign".equals(key)) sorted.put(String.valueOf(key), map.get(key));
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : sorted.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(entry.getKey()).append('=').append(String.valueOf(entry.getValue()));
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the digest positive, and %032x pads with leading zeros, so the result
            // is 32 characters even when the digest starts with zero bytes.
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            // A missing MD5 provider becomes an unchecked exception, so callers need no try block.
            throw new RuntimeException(e);
        }
    }
}
