// Stand-in for the MMS gateway's mms.aspx, which can't be reached from here. It reads the form that
// MmsTest.SendMms posts, checks it against the account it was started with, unpacks the content and
// answers one line of text: "ok ..." with the mobile, the subject and each file's name and size, or "error: ...".
// Run from the project root: java stubs/MmsGateway.java PORT USERID ACCOUNT PASSWORD
import com.sun.net.httpserver.HttpServer;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MmsGateway {
	public static void main(String[] args) throws Exception {
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(args[3].getBytes(StandardCharsets.UTF_8))));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/mms.aspx", ex -> {
			Map<String, String> form = new HashMap<>();
			for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			byte[] out = (answer(form, args[1], args[2], md5) + "\n").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		System.err.println("MMS gateway stand-in on http://127.0.0.1:" + args[0] + "/mms.aspx");
	}

	static String answer(Map<String, String> form, String userid, String account, String md5) {
		if (!"send".equals(form.get("action"))) return "error: unknown action";
		if (!userid.equals(form.get("userid")) || !account.equals(form.get("account"))
				|| !md5.equalsIgnoreCase(form.get("password"))) return "error: wrong userid, account or password";
		if (form.getOrDefault("mobile", "").isEmpty()) return "error: no mobile";
		// The MIME decoder skips what is not Base64, so that is refused first.
		String content = form.getOrDefault("content", "");
		if (!content.matches("[A-Za-z0-9+/=\\r\\n]*")) return "error: content is not Base64";
		List<String> files = new ArrayList<>();
		try {
			// Each entry: name, a zero byte, the length as 4 bytes low byte first, the bytes.
			byte[] all = Base64.getMimeDecoder().decode(content);
			ByteBuffer buf = ByteBuffer.wrap(all).order(ByteOrder.LITTLE_ENDIAN);
			while (buf.hasRemaining()) {
				int start = buf.position();
				while (buf.get() != 0) {}
				String name = new String(all, start, buf.position() - start - 1, StandardCharsets.US_ASCII);
				int len = buf.getInt();
				buf.position(buf.position() + len);
				files.add(name + " " + len + " bytes");
			}
		} catch (RuntimeException e) {
			return "error: content is not a packed file list";
		}
		return "ok mobile=" + form.get("mobile") + " subject=" + form.get("subject") + " files: " + String.join(", ", files);
	}
}
