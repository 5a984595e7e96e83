// Part of the server stand-in (see BackendServer): the identity service (face and voiceprint registration under
// /identity-authentication/client/collect/, remote verification under /identity-authentication/restAuth/ and
// /uccp-service/CertificationAdv/AdvanAuth/). Text fields come form-encoded or multipart, the voice sample as file "file";
// the app sends the spoken code under a blank field name, and an array form-encoded as name[0], name[1], ... (android-async-http's form).
package com.pelrinex.citytoken.backend;

import static com.pelrinex.citytoken.backend.BackendServer.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class IdentityApi {

    /** The answer (JSON, or for restAuth/mobileAuth the map text the app compares) to one request. */
    @SuppressWarnings("unchecked")
    static String handle(BackendServer s, String path, String contentType, byte[] body, String query) throws IOException {
        Map<String, List<String>> f = fields(contentType, body, query);
        List<Map<String, Object>> collects = s.recs("", "collects");
        List<Map<String, Object>> codes = s.recs("", "voiceCodes");
        String code = one(f, "");
        if (path.endsWith("/client/collect/portrait/collect.json")) {
            if (one(f, "idNumber").isEmpty()) return s.gson.toJson(m("status", false, "code", -100008));
            byte[] photo = photo(one(f, "photoFlow"));
            if (photo == null) return s.gson.toJson(m("status", false, "code", -100002));
            Map<String, Object> c = m("collectId", s.id(), "idNumber", one(f, "idNumber").toUpperCase(), "name", one(f, "name"),
                    "phone", one(f, "phone"), "validated", new ArrayList<String>(), "voice", "0", "time", now());
            c.put("face", brightness(photo));
            collects.add(c);
            return s.gson.toJson(m("status", true, "data", c.get("collectId")));
        }
        if (path.endsWith("/getIsvCode.json") || path.endsWith("/AdvanAuth/getIsvCode")) {
            List<String> issued = new ArrayList<>();
            for (int i = path.contains("/client/collect/") ? 3 : 1; i > 0; i--) {
                issued.add(String.format("%08d", s.random.nextInt(100000000)));
                codes.add(m("code", issued.get(issued.size() - 1)));
            }
            if (path.endsWith("/AdvanAuth/getIsvCode")) {
                if (tokenUser(s, one(f, "token")) == null) return s.gson.toJson(m("msg", "token无效"));
                return s.gson.toJson(m("data", issued.get(0)));
            }
            return s.gson.toJson(m("status", true, "data", issued));
        }
        if (path.endsWith("/client/collect/voice/validate.json")) {
            Map<String, Object> c = collect(collects, one(f, "collectId"), one(f, "idNumber"));
            boolean ok = c != null && first(codes, "code", code) != null && wav(f);
            if (ok) ((List<String>) c.get("validated")).add(code);
            if (ok) c.put("pitch", pitch(one(f, "file")));
            return s.gson.toJson(m("status", ok));
        }
        if (path.endsWith("/client/collect/voice/register.json")) {
            Map<String, Object> c = collect(collects, one(f, "collectId"), one(f, "idNumber"));
            List<String> ids = f.containsKey("validateIds") ? f.get("validateIds") : new ArrayList<>();
            boolean ok = c != null && ids.size() == 3 && ((List<?>) c.get("validated")).containsAll(ids);
            if (ok) c.put("voice", "1");
            return s.gson.toJson(m("status", ok));
        }
        if (path.endsWith("/AdvanAuth/mobileAuth")) {
            Map<String, Object> u = tokenUser(s, one(f, "token"));
            String idNumber = u == null ? "" : str(u.get("identityNum"));
            return s.gson.toJson(m("msg", verified(collects, codes, f, idNumber, code) ? "SUCCESS" : "FAIL"));
        }
        if (path.endsWith("/restAuth/mobileAuth.json")) {
            boolean ok = verified(collects, codes, f, one(f, "idNumber"), code);
            return ok ? "{msg=认证通过, isPass=true}" : "{msg=认证未通过, isPass=false}";
        }
        return null;
    }

    /**
     * Passes for a person registered with face and all three voice samples, speaking a code handed out, in the voice
     * registered (dominant frequency within a tenth), with a photo of the face registered (mean brightness within 16).
     */
    private static boolean verified(List<Map<String, Object>> collects, List<Map<String, Object>> codes,
                                    Map<String, List<String>> f, String idNumber, String code) {
        Map<String, Object> reg = null;
        for (Map<String, Object> c : collects) {
            if ("1".equals(c.get("voice")) && !idNumber.isEmpty() && idNumber.equalsIgnoreCase(str(c.get("idNumber")))) reg = c;
        }
        Map<String, Object> issued = first(codes, "code", code);
        byte[] photo = photo(one(f, "photoFlow"));
        if (reg == null || issued == null || photo == null || !wav(f)) return false;
        double face = brightness(photo), regFace = num(reg.get("face")), regPitch = num(reg.get("pitch"));
        if (face < 0 || regFace < 0 || Math.abs(face - regFace) > 16) return false;
        if (Math.abs(pitch(one(f, "file")) - regPitch) > regPitch / 10) return false;
        codes.remove(issued);
        return true;
    }

    private static Map<String, Object> tokenUser(BackendServer s, String token) {
        for (Map<String, Object> u : s.users.values()) if (!token.isEmpty() && token.equals(u.get("token"))) return u;
        return null;
    }

    private static Map<String, Object> collect(List<Map<String, Object>> collects, String collectId, String idNumber) {
        Map<String, Object> c = first(collects, "collectId", collectId);
        return c != null && idNumber.equalsIgnoreCase(str(c.get("idNumber"))) ? c : null;
    }

    private static byte[] photo(String base64) {
        try {
            byte[] b = Base64.getMimeDecoder().decode(base64);
            return b.length > 0 ? b : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** A recorded sample: a RIFF/WAVE file with sound data after its 44-byte header. */
    private static boolean wav(Map<String, List<String>> f) {
        String w = one(f, "file");
        return w.length() > 44 && w.startsWith("RIFF") && w.startsWith("WAVE", 8);
    }

    /** The sample's dominant frequency in Hz, from the zero crossings of its 16-bit mono PCM. */
    private static double pitch(String wav) {
        int rate = wav.charAt(24) | wav.charAt(25) << 8 | wav.charAt(26) << 16, n = Math.max(1, (wav.length() - 44) / 2), crossings = 0;
        for (int i = 1; i < n; i++) {
            if ((sample(wav, i) < 0) != (sample(wav, i - 1) < 0)) crossings++;
        }
        return crossings / 2.0 * rate / n;
    }

    private static short sample(String wav, int i) {
        return (short) (wav.charAt(44 + 2 * i) | wav.charAt(45 + 2 * i) << 8);
    }

    /** The photo's mean brightness (0-255), or -1 when it is no image. */
    private static double brightness(byte[] image) {
        try {
            BufferedImage img = image == null ? null : ImageIO.read(new ByteArrayInputStream(image));
            if (img == null) return -1;
            long sum = 0;
            for (int y = 0; y < img.getHeight(); y++) {
                for (int x = 0; x < img.getWidth(); x++) {
                    int rgb = img.getRGB(x, y);
                    sum += ((rgb >> 16 & 255) + (rgb >> 8 & 255) + (rgb & 255)) / 3;
                }
            }
            return (double) sum / (img.getWidth() * img.getHeight());
        } catch (IOException e) {
            return -1;
        }
    }

    private static String one(Map<String, List<String>> f, String k) {
        List<String> v = f.get(k);
        return v == null || v.isEmpty() ? "" : v.get(v.size() - 1);
    }

    /** Form fields (an index [i] dropped from the name), multipart parts (file contents kept as ISO-8859-1 text) or query pairs, each name with all its values. */
    private static Map<String, List<String>> fields(String contentType, byte[] body, String query) throws IOException {
        Map<String, List<String>> f = new HashMap<>();
        String ct = contentType == null ? "" : contentType;
        if (ct.startsWith("multipart/form-data")) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9);
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                int n = part.indexOf("name=\"");
                if (head < 0 || n < 0 || n > head) continue;
                String name = new String(part.substring(n + 6, part.indexOf('"', n + 6)).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                String value = part.substring(head + 4, part.length() - 2);
                if (!part.substring(0, head).contains("filename=")) {
                    value = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                }
                f.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            }
            return f;
        }
        String form = new String(body, StandardCharsets.UTF_8) + "&" + (query == null ? "" : query);
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            if (i >= 0) {
                f.computeIfAbsent(URLDecoder.decode(pair.substring(0, i), "UTF-8").replaceFirst("\\[\\d+]$", ""), k -> new ArrayList<>())
                        .add(URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return f;
    }
}
