import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

/**
 * Stand-in for the server-side application the applets talk to: a small HTTP server on
 * 127.0.0.1 that serves the files of a folder (pages, pictures) and answers data requests
 * (any path with '?', e.g. "/S1?@X5U3") with the next queued reply, or "TS" and "." when none is
 * left. Every request is printed and kept in requests.
 */
public class StubServer extends Thread {

	public final Vector requests = new Vector();

	private ServerSocket socket;
	private File root;
	private Vector replies = new Vector();

	public StubServer(int port, File root, File replyFile) throws IOException {
		super("StubServer");
		this.root = root;
		setDaemon(true);
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		if (replyFile != null) {
			// Replies follow one another, each ending with a line ".".
			BufferedReader in = new BufferedReader(new FileReader(replyFile));
			StringBuffer r = new StringBuffer();
			String line;
			while ((line = in.readLine()) != null) {
				r.append(line).append('\n');
				if (line.equals(".")) {
					reply(r.toString());
					r.setLength(0);
				}
			}
			in.close();
		}
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void reply(String r) {
		replies.addElement(r);
	}

	public void run() {
		while (true) {
			Socket s;
			try {
				s = socket.accept();
			} catch (IOException e) {
				return;
			}
			try {
				answer(s);
			} catch (Exception e) {
				System.out.println("StubServer: " + e);
			}
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	private void answer(Socket s) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
		String line = in.readLine();
		if (line == null || line.indexOf(' ') == -1)
			return;
		String header;
		while ((header = in.readLine()) != null && header.length() > 0)
			;
		// "GET /path?query HTTP/1.1"
		int a = line.indexOf(' ');
		int b = line.lastIndexOf(' ');
		String path = b > a ? line.substring(a + 1, b) : line.substring(a + 1);
		requests.addElement(path);
		System.out.println("StubServer: request " + path);

		OutputStream out = s.getOutputStream();
		if (path.indexOf('?') != -1) {
			String r = "TS\n.\n";
			synchronized (replies) {
				if (replies.size() > 0) {
					r = (String)replies.elementAt(0);
					replies.removeElementAt(0);
				}
			}
			send(out, "200 OK", "text/plain", r.getBytes("ISO-8859-1"));
			return;
		}
		File f = new File(root, path.substring(1));
		if (path.endsWith("/"))
			f = new File(f, "index.html");
		if (!f.isFile()) {
			send(out, "404 Not Found", "text/plain", ("not found: " + path + "\n").getBytes("ISO-8859-1"));
			return;
		}
		byte[] data = new byte[(int)f.length()];
		InputStream fin = new FileInputStream(f);
		int n = 0;
		while (n < data.length)
			n += fin.read(data, n, data.length - n);
		fin.close();
		String name = f.getName().toLowerCase();
		String type = "application/octet-stream";
		if (name.endsWith(".html") || name.endsWith(".htm"))
			type = "text/html";
		else if (name.endsWith(".gif"))
			type = "image/gif";
		else if (name.endsWith(".ico"))
			type = "image/x-icon";
		else if (name.endsWith(".txt"))
			type = "text/plain";
		send(out, "200 OK", type, data);
	}

	private void send(OutputStream out, String status, String type, byte[] body) throws IOException {
		String head = "HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: "
				+ body.length + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes("ISO-8859-1"));
		out.write(body);
		out.flush();
	}

	/** <port> <root folder> [reply file] */
	public static void main(String[] args) throws Exception {
		StubServer server = new StubServer(Integer.parseInt(args[0]), new File(args[1]),
				args.length > 2 ? new File(args[2]) : null);
		System.out.println("StubServer: serving " + args[1] + " on http://127.0.0.1:" + server.getPort() + "/");
		server.start();
		server.join();
	}
}
