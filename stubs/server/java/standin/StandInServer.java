package standin;

import android.content.Context;

import com.brivetor.smartx2.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the operator's server, used by the tests and the start command. It listens on a
 * free port of 127.0.0.1 and works from the sample catalogues in stubs/server/data, where
 * "{base}" becomes base(), "{t:S}" half an hour before the server started plus S seconds (epoch
 * seconds: a run of under half an hour sees the same programmes on air) and "{day:D}"
 * the date D days from today (yyyy-MM-dd), each time a file is served.
 *
 * /check.php?login=&uid=&type=ip|epg|mov|ser|rad&ne=  encrypted {"data":[{link, update(, hash)}]}
 * /archive/getall_NAME.tar.gz                          the catalogue NAME (live, epg, mov, ser, radio)
 * /vbb/vbb.php?channel=VBB                             plain {"vbb":[...]}: the ended EPG programmes
 * /al.php?login=&uid=                                  encrypted adult list (adult.json)
 * /activation.php?login=&uid=                          encrypted refusal, always
 * /stream/..., /trailer/...  a one-second WAV tone (ten seconds under .../long/, /stream/movies/: see movie()); /logo/... a small PNG; /speed/... 300 KB
 */
public class StandInServer {

	private static final Pattern TOKEN = Pattern.compile("\\{(base|t:|day:)(-?\\d*)\\}");
	private static final byte[] WAV = wav(1);
	private static final byte[] LONG_WAV = wav(10);
	private static final byte[] MOVIE = movie(20);

	private final SecretKeySpec key;
	private final File data;
	private final List<String> requests = new CopyOnWriteArrayList<>();
	private final long timeBase = System.currentTimeMillis() / 1000 - 1800;
	private HttpServer server;
	private ExecutorService executor;

	public StandInServer(Context context) {
		this(context, new File(System.getProperty("standin.data", "stubs/server/data")));
	}

	public StandInServer(Context context, File data) {
		this.data = data;
		String pass = new String(Base64.getMimeDecoder().decode(context.getString(R.string.server_key)), StandardCharsets.UTF_8);
		key = new SecretKeySpec(digest("SHA-256", pass.getBytes(StandardCharsets.UTF_8)), "AES");
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/", this::handle);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.start();
	}

	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Every path asked for so far, with its query, in order. */
	public List<String> requests() {
		return new ArrayList<>(requests);
	}

	/** The reverse of the answers' encryption, for tests that read an answer themselves. */
	public String decrypt(String body, String uid) throws GeneralSecurityException {
		return new String(cipher(Cipher.DECRYPT_MODE, uid).doFinal(Base64.getMimeDecoder().decode(body)), StandardCharsets.UTF_8);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		requests.add(query == null ? path : path + "?" + query);
		Map<String, String> q = parameters(query);
		String uid = q.containsKey("uid") ? q.get("uid") : "";
		byte[] body = null;
		String type = "text/plain";
		try {
			if (path.equals("/check.php")) {
				String answer = check(q.get("type"), q.get("ne"));
				body = answer == null ? null : encrypt(answer, uid);
			} else if (path.equals("/al.php")) {
				body = encrypt(text("adult"), uid);
			} else if (path.equals("/activation.php")) {
				body = encrypt(wrap(new JSONObject().put("status", "refused").put("msg",
						"Activation refused: the code " + q.get("login") + " is not active on this server.")), uid);
			} else if (path.equals("/vbb/vbb.php")) {
				body = replay(q.get("channel")).getBytes(StandardCharsets.UTF_8);
			} else if (path.matches("/archive/getall_\\w+\\.tar\\.gz")) {
				String name = path.substring("/archive/".length(), path.length() - ".tar.gz".length());
				if (new File(data, name + ".json").isFile()) {
					body = tarGz(name + ".json", bytes(name.substring("getall_".length())));
					type = "application/gzip";
				}
			} else if (path.startsWith("/stream/") || path.startsWith("/trailer/")) {
				body = path.startsWith("/stream/movies/") ? MOVIE : path.contains("/long/") ? LONG_WAV : WAV;
				type = "audio/x-wav";
			} else if (path.startsWith("/logo/")) {
				body = png(path.hashCode() & 0xFFFFFF);
				type = "image/png";
			} else if (path.startsWith("/speed/")) {
				body = new byte[300 * 1024];
				type = "application/octet-stream";
			}
		} catch (Exception e) {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
			return;
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	/** The answer to a catalogue check, or null for an unknown type. */
	private String check(String type, String ne) throws IOException, JSONException {
		String name = "ip".equals(type) ? "live" : "rad".equals(type) ? "radio" : type;
		if (name == null || !new File(data, "getall_" + name + ".json").isFile()) {
			return null;
		}
		String version = name.equals("epg") ? epgVersion() : String.valueOf(bytes(name).length);
		JSONObject answer = new JSONObject()
				.put("link", base() + "/archive/getall_" + name + ".tar.gz")
				.put("update", version.equals(ne) ? "no" : "yes");
		if (name.equals("live")) {
			answer.put("hash", epgVersion());
		}
		return wrap(answer);
	}

	/** The EPG version: MD5 of the EPG as served. */
	private String epgVersion() throws IOException {
		StringBuilder hex = new StringBuilder();
		for (byte b : digest("MD5", bytes("epg"))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/** The ended programmes of the channels whose replay id is vbb ("ch0000": none), oldest first. */
	private String replay(String vbb) throws IOException, JSONException {
		Set<String> channels = new HashSet<>();
		JSONArray live = new JSONObject(text("live")).getJSONArray("data").getJSONObject(0).getJSONArray("c_iptv");
		for (int i = 0; i < live.length(); i++) {
			if (live.getJSONObject(i).getString("vbb").equals(vbb) && !"ch0000".equals(vbb)) {
				channels.add(live.getJSONObject(i).getString("id"));
			}
		}
		JSONArray epg = new JSONObject(text("epg")).getJSONArray("epg");
		JSONArray out = new JSONArray();
		long now = System.currentTimeMillis() / 1000;
		for (int i = 0; i < epg.length(); i++) {
			JSONObject p = epg.getJSONObject(i);
			if (channels.contains(p.getString("ch")) && Long.parseLong(p.getString("endtime")) <= now) {
				out.put(new JSONObject().put("begintime", p.getString("begintime")).put("endtime", p.getString("endtime"))
						.put("title", p.getString("title"))
						.put("link", base() + "/stream/replay/xxxx/" + vbb + "/" + p.getString("begintime") + ".wav"));
			}
		}
		return new JSONObject().put("vbb", out).toString();
	}

	private static String wrap(JSONObject item) throws JSONException {
		return new JSONObject().put("data", new JSONArray().put(item)).toString();
	}

	/** getall_NAME.json (or NAME.json) with its tokens filled in. */
	private String text(String name) throws IOException {
		File file = new File(data, "getall_" + name + ".json");
		String raw = new String(Files.readAllBytes((file.isFile() ? file : new File(data, name + ".json")).toPath()), StandardCharsets.UTF_8);
		Matcher m = TOKEN.matcher(raw);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			String value;
			if (m.group(1).equals("base")) {
				value = base();
			} else if (m.group(1).equals("t:")) {
				value = String.valueOf(timeBase + Long.parseLong(m.group(2)));
			} else {
				value = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + Long.parseLong(m.group(2)) * 86400000L));
			}
			m.appendReplacement(out, Matcher.quoteReplacement(value));
		}
		m.appendTail(out);
		return out.toString();
	}

	private byte[] bytes(String name) throws IOException {
		return text(name).getBytes(StandardCharsets.UTF_8);
	}

	private byte[] encrypt(String plain, String uid) throws GeneralSecurityException {
		return Base64.getEncoder().encode(cipher(Cipher.ENCRYPT_MODE, uid).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}

	private Cipher cipher(int mode, String uid) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, key, new IvParameterSpec(digest("MD5", uid.getBytes(StandardCharsets.UTF_8))));
		return cipher;
	}

	private static byte[] digest(String algorithm, byte[] input) {
		try {
			return MessageDigest.getInstance(algorithm).digest(input);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> parameters(String query) throws IOException {
		Map<String, String> map = new HashMap<>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	private static byte[] tarGz(String name, byte[] content) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GZIPOutputStream(out))) {
			TarArchiveEntry entry = new TarArchiveEntry(name);
			entry.setSize(content.length);
			tar.putArchiveEntry(entry);
			tar.write(content);
			tar.closeArchiveEntry();
		}
		return out.toByteArray();
	}

	/** Some seconds of a 440 Hz tone, 8 kHz 16-bit mono PCM. */
	private static byte[] wav(int seconds) {
		int rate = 8000, samples = rate * seconds;
		ByteBuffer b = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
				.putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(2 * rate).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * samples);
		for (int i = 0; i < samples; i++) {
			b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
		}
		return b.array();
	}

	/** The given seconds of silence, 8 kHz 8-bit mono mu-law: a movie that prepares but that no renderer here plays. */
	private static byte[] movie(int seconds) {
		int rate = 8000, samples = rate * seconds;
		ByteBuffer b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
				.putInt(16).putShort((short) 7).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
				.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
		while (b.hasRemaining()) {
			b.put((byte) 0xFF);
		}
		return b.array();
	}

	/** A 32x32 PNG of one colour. */
	private static byte[] png(int rgb) throws IOException {
		int size = 32;
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
			for (int y = 0; y < size; y++) {
				z.write(0);
				for (int x = 0; x < size; x++) {
					z.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
				}
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[] {8, 2, 0, 0, 0}).array());
		chunk(png, "IDAT", pixels.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] content) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(content);
		DataOutputStream out = new DataOutputStream(png);
		out.writeInt(content.length);
		out.writeBytes(type);
		out.write(content);
		out.writeInt((int) crc.getValue());
	}
}
