package cn.quarivan.printsvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.quarivan.secutil.DBHelper;
import cn.quarivan.secutil.Util;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** jobs 4, 5 and 8: java -jar svr/lib/printsvr.jar as a user starts it */
public class SvcMainJarTest {
	static final String JAR = TestEnv.SVR + "/lib/printsvr.jar";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static Process start(String jar, String... args) throws Exception {
		String[] cmd = new String[args.length + 3];
		cmd[0] = "java";
		cmd[1] = "-jar";
		cmd[2] = jar;
		System.arraycopy(args, 0, cmd, 3, args.length);
		return new ProcessBuilder(cmd).redirectErrorStream(true).start();
	}

	/** reads the output until a line contains text; returns all read */
	static String readUntil(Process p, String text) throws Exception {
		BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = br.readLine()) != null) {
			sb.append(line).append('\n');
			if (line.contains(text))
				break;
		}
		return sb.toString();
	}

	static String run(String jar, String... args) throws Exception {
		Process p = start(jar, args);
		String out = readUntil(p, "\u0000");
		p.waitFor(60, TimeUnit.SECONDS);
		return out;
	}

	@Test
	public void startsWithoutLicenceRefusesASecondCopyAndStopsOnSigterm() throws Exception {
		DBHelper db = TestEnv.open();
		TestEnv.serverRow(db, Util.getIPHost()[1]);
		new File(TestEnv.CONF[0], "secu-dk.json").delete();
		Process p = start(JAR);
		String out = readUntil(p, "no lic");
		assertTrue(out, out.contains("connectDB=0") && out.contains("no lic"));
		assertTrue(run(JAR).contains("printsvr.jar already running"));
		new ProcessBuilder("kill", "-TERM", Long.toString(p.pid())).start().waitFor();
		out = readUntil(p, "printsvr.jar stopped");
		assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		assertTrue(out, out.contains("printsvr.jar stopping...") && out.contains("printsvr.jar stopped"));
		assertEquals(0, p.exitValue());
	}

	@Test
	public void failsWithoutConfigXmlAndWritesTheReceipt() throws Exception {
		File lib = tmp.newFolder("home dir", "lib");
		for (File f : new File(TestEnv.SVR, "lib").listFiles())
			Files.createLink(new File(lib, f.getName()).toPath(), f.toPath());
		assertTrue(run(lib + "/printsvr.jar").contains("load Config.xml failed"));

		// a home whose path has a space
		new File(lib.getParent(), "res").mkdir();
		for (String f : new String[]{"Config.xml", "receipt.json", "receipt.pdf", "res/defaultcn.ttf"})
			Files.createLink(new File(lib.getParent(), f).toPath(), new File(TestEnv.SVR, f).toPath());
		File receipt = new File(TestEnv.CONF[0], "receipt.pdf");
		receipt.delete();
		run(lib + "/printsvr.jar", "-receipt");
		String text = PdfTextExtractor.getTextFromPage(new PdfReader(receipt.getPath()), 1);
		assertTrue(text, text.contains("打印回执") && text.contains("文件名称: [DocumentName]"));
	}
}
