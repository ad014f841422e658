package cn.quarivan.stubs;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the fingerprint service (not part of this project) on UDP 127.0.0.1:17020. It is
 * asked "SysID=wssvr;Finger=FP;" and answers "Finger=SCORE,USERNAME;" for a fingerprint given at
 * its start as FP=SCORE,USERNAME, and "Finger=0,;" for any other.
 * <p>
 * java -cp "stubs/target/stubs.jar:svr/lib/*" cn.quarivan.stubs.FingerprintStub FP=SCORE,USERNAME ...
 */
public class FingerprintStub implements Runnable {
	private final DatagramSocket socket;
	private final Map<String, String> prints = new HashMap<>();

	public FingerprintStub(String... fingerprints) throws Exception {
		for (String fp : fingerprints) {
			int i = fp.lastIndexOf('=');
			prints.put(fp.substring(0, i), fp.substring(i + 1));
		}
		socket = new DatagramSocket(17020, InetAddress.getByName("127.0.0.1"));
	}

	public static void main(String[] args) throws Exception {
		new FingerprintStub(args).run();
	}

	public void close() {
		socket.close();
	}

	@Override
	public void run() {
		byte[] buf = new byte[1024];
		while (!socket.isClosed()) {
			try {
				DatagramPacket req = new DatagramPacket(buf, buf.length);
				socket.receive(req);
				String s = new String(req.getData(), 0, req.getLength(), StandardCharsets.UTF_8);
				int i = s.indexOf("Finger=");
				String fp = (i < 0) ? "" : s.substring(i + 7, Math.max(i + 7, s.indexOf(';', i)));
				byte[] ans = ("Finger=" + prints.getOrDefault(fp, "0,") + ";").getBytes(StandardCharsets.UTF_8);
				socket.send(new DatagramPacket(ans, ans.length, req.getSocketAddress()));
			} catch (Exception e) {
				if (!socket.isClosed())
					System.out.println("FingerprintStub: " + e.getMessage());
			}
		}
	}
}
