// Stand-in for the app's API server (the real server can't be had here): HTTP on 127.0.0.1:18765 —
// POST /api (methods in Api), the web pages the app opens, the speed-test download and small images.
package stubs.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public final class ApiServer {
    public static final int PORT = 18765;
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";
    static final int SPEEDTEST_BYTES = 2 * 1024 * 1024;

    private static HttpServer server;
    private static ExecutorService pool;
    private static byte[] speedFile;

    private ApiServer() {}

    public static synchronized String start() {
        if (server != null) return BASE;
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
            s.createContext("/api", ApiServer::api);
            s.createContext("/page/", ApiServer::page);
            s.createContext("/speedtest/file.bin", ApiServer::speedTest);
            s.createContext("/img/", ApiServer::image);
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "api-stand-in");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(pool);
            s.start();
            server = s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return BASE;
    }

    /** Takes the server off the network, as when the phone is offline; start() brings it back. */
    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdown();
        server = null;
    }

    public static void reset() { Api.reset(); }
    public static void setDayOffset(int days) { Api.dayOffset = days; }
    /** The config's closed tabs (BtShowState names, comma-separated), as an operator would set them. */
    public static void setCloseButtons(String names) { Api.CAT.config.closeButtons = names; }
    public static String lastSmsCode(String phone) { return Api.lastSmsCode(phone); }
    /** The text of the image captcha last shown for that number (null when none is pending). */
    public static String lastCaptchaText(String phone) { return Api.lastCaptcha(phone); }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) try (OutputStream o = ex.getResponseBody()) { o.write(body); }
        ex.close();
    }

    static String session(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) for (String line : cookies) for (String c : line.split(";")) {
            String t = c.trim();
            if (t.startsWith("app_session_id=")) return t.substring("app_session_id=".length());
        }
        return null;
    }

    private static void api(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, "text/plain; charset=utf-8", "POST only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        send(ex, 200, "application/json; charset=utf-8", Api.handle(body, session(ex)).getBytes(StandardCharsets.UTF_8));
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    private static void page(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/page/".length());
        String out;
        switch (name) {
            case "user-policy.html":
                out = html("用户协议", "<p>使用本应用的清理、加速和金币功能即表示您同意本协议。</p><p>金币仅用于本应用内的活动。</p>");
                break;
            case "privacy-policy.html":
                out = html("隐私政策", "<p>本应用仅为清理文件读取存储空间，设备标识仅用于匿名登录。</p><p>手机号、微信仅在您主动绑定时保存。</p>");
                break;
            case "rules.html": out = html("活动规则", rules()); break;
            case "news.html":
                out = html("资讯", "<ul><li><a href=\"" + BASE + "page/download.html\">清理小技巧：如何释放手机空间</a></li>"
                        + "<li><a href=\"jdq://app/open?from=news\">打开合作应用</a></li></ul>");
                break;
            case "download.html":
                out = html("下载", "<p>扫码或点击下载最新版本。</p><p><a href=\"" + BASE + "page/download.html\">" + BASE + "page/download.html</a></p>");
                break;
            case "withdraw.html": out = html("提现", withdraw(session(ex))); break;
            default:
                send(ex, 404, "text/html; charset=utf-8", html("404", "<p>not found</p>").getBytes(StandardCharsets.UTF_8));
                return;
        }
        send(ex, 200, "text/html; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
    }

    private static String rules() {
        Api.Catalogue c = Api.CAT;
        StringBuilder b = new StringBuilder("<p>连续签到7天为一轮，中断后从第1天重新开始：</p><ol>");
        for (int i = 0; i < 7; i++)
            b.append("<li>第").append(i + 1).append("天：").append(c.checkin.gold[i]).append("金币")
                    .append(c.checkin.fragments[i] > 0 ? "，" + c.checkin.fragments[i] + "个碎片" : "").append("</li>");
        b.append("</ol><p>免费领碎片每天").append(c.config.fragmentQuestionsPerDay).append("次，每次")
                .append(c.config.fragmentsPerQuestion).append("个。集齐奖品的全部碎片即可兑换：</p><ul>");
        for (Api.Prize p : c.prizes) {
            b.append("<li>").append(p.name).append("：");
            for (Api.Frag f : p.fragments) b.append(f.name).append("×").append(f.mustCount).append(" ");
            b.append("</li>");
        }
        return b.append("</ul><p>").append(c.config.goldPerYuan).append("金币=1元。</p>").toString();
    }

    private static String withdraw(String session) {
        Api.User u = Api.user(session);
        String links = "<p><a href=\"app://openWx\">绑定微信提现</a></p><p><a href=\"app://closeWebview\">返回</a></p>";
        if (u == null) return "<p>未登录 (not logged in)</p>" + links;
        synchronized (Api.class) {
            return "<p>用户：" + u.name + "</p><p>金币：" + u.gold + "</p><p>可提现金额：<b id=\"amount\">" + Api.yuan(u.gold)
                    + "</b> 元</p><p>微信：" + (u.wxCode != null ? "已绑定" : "未绑定") + "</p>" + links;
        }
    }

    private static void speedTest(HttpExchange ex) throws IOException {
        synchronized (ApiServer.class) {
            if (speedFile == null) {
                speedFile = new byte[SPEEDTEST_BYTES];
                for (int i = 0; i < speedFile.length; i++) speedFile[i] = (byte) (i * 31 + (i >>> 11));
            }
        }
        send(ex, 200, "application/octet-stream", speedFile);
    }

    private static void image(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/img/".length());
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xFFFF) / 65535f, 0.5f, 0.9f));
        g.fillRect(0, 0, 96, 96);
        g.setColor(Color.WHITE);
        g.fillOval(24, 24, 48, 48);
        g.dispose();
        send(ex, 200, "image/png", png(img));
    }

    private static byte[] png(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new UncheckedIOException(e); }
        return out.toByteArray();
    }

    // 5x7 digit glyphs, one hex byte per row (low 5 bits)
    private static final String[] DIGITS = {"0E11131519110E", "040C040404040E", "0E11010204081F", "1F02040201110E",
            "02060A121F0202", "1F101E0101110E", "0608101E11110E", "1F010204080808", "0E11110E11110E", "0E11110F01020C"};

    static byte[] captchaPng(String text) {
        int scale = 5, w = text.length() * 6 * scale + 20, h = 7 * scale + 16;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        Random r = new Random();
        g.setColor(new Color(235, 240, 250));
        g.fillRect(0, 0, w, h);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(r.nextInt(200), r.nextInt(200), r.nextInt(200)));
            g.drawLine(r.nextInt(w), r.nextInt(h), r.nextInt(w), r.nextInt(h));
        }
        for (int k = 0; k < text.length(); k++) {
            String glyph = DIGITS[text.charAt(k) - '0'];
            int x0 = 10 + k * 6 * scale, y0 = 8 + r.nextInt(5) - 2;
            g.setColor(new Color(20 + r.nextInt(80), 20 + r.nextInt(80), 60 + r.nextInt(120)));
            for (int row = 0; row < 7; row++) {
                int bits = Integer.parseInt(glyph.substring(row * 2, row * 2 + 2), 16);
                for (int col = 0; col < 5; col++)
                    if ((bits >> (4 - col) & 1) != 0) g.fillRect(x0 + col * scale, y0 + row * scale, scale, scale);
            }
        }
        g.dispose();
        return png(img);
    }
}
