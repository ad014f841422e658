/*
 * Tests the print service in remote mode, where it reaches the database only through a SOAP
 * endpoint that MainServerStub serves on a free local port. startServer starts the endpoint once
 * for the class, and stopServer stops it. The first test writes secu-dk.json with the server
 * address and launches the jar through SvcMainJarTest's helpers. The second sets the SvcMain
 * statics to a remote server and a separate main server and starts a PrinterListMonitor given only
 * the URL.
 */
package cn.quarivan.printsvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.quarivan.secutil.DBHelper;
import cn.quarivan.secutil.Util;
import cn.quarivan.stubs.MainServerStub;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.xml.ws.Endpoint;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** remote mode: the service works only through the main server's SOAP service (its stand-in here) */
public class RemotePrintTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static DBHelper db;
	static Endpoint server;
	static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		db = TestEnv.open();
		// Port 0 lets the OS pick a free port; the socket is closed at once so the endpoint can
		// bind that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		server = MainServerStub.start("http://localhost:" + port + "/service", TestEnv.CONF[1], TestEnv.CONF[2]);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void startsThroughTheServerAndGetsNoLicence() throws Exception {
		// The row is named after the host name up to its first dot, so the launched jar finds its
		// Servers row.
		TestEnv.serverRow(db, Util.getIPHost()[1].split("\\.")[0]);
		File dk = new File(TestEnv.CONF[0], "secu-dk.json");
		// The file goes into the config's TmpPath; its ServerAddress makes the jar connect to this
		// endpoint.
		Files.write(dk.toPath(), ("{\"ServerAddress\":\"localhost:" + port + "\",\"BlockSize\":128}").getBytes());
		try {
			// Output is read up to "no lic", then the process is killed. secu-dk.json is deleted
			// in finally so later jar runs start without it.
			Process p = SvcMainJarTest.start(SvcMainJarTest.JAR);
			String out = SvcMainJarTest.readUntil(p, "no lic");
			p.destroyForcibly().waitFor();
			assertTrue(out, out.contains("connect to server... http://localhost:" + port + "/service"));
			assertTrue(out, out.contains("DBClient-connect: http://wssvr.quarivan.cn/") && out.contains("no lic"));
		} finally {
			dk.delete();
		}
	}

	@Test
	public void addsPrinterAndPrintsAFileDownloadedFromTheMainServer() throws Exception {
		String dir = tmp.getRoot().getPath();
		SvcMain.svrPath = TestEnv.SVR;
		SvcMain.tmpPath = dir;
		SvcMain.curServerID = TestEnv.serverRow(db, "ps-remote");
		SvcMain.mainServerID = TestEnv.serverRow(db, "ps-main");
		SvcMain.mainServerIP = "localhost";
		SvcMain.serverPort = port;
		Files.write(new File(dir, TestEnv.PRINTER + ".json").toPath(), "{\"Debug\":1}".getBytes());
		db.execSql("DELETE FROM Printers WHERE PrinterName=?", TestEnv.PRINTER);
		// Type and connect string are null, so all database work goes through the SOAP URL.
		PrinterListMonitor monAgent = PrinterListMonitor.getInstance(null, null, "http://localhost:" + port + "/service");
		monAgent.start();
		String[] row = null;
		for (int i = 0; i < 40 && row == null; i++) {
			Thread.sleep(500);
			row = db.queryBySql("SELECT ServerID FROM Printers WHERE PrinterName=?", 0, TestEnv.PRINTER);
		}
		assertNotNull("a newly found printer is added through the server", row);
		assertEquals(String.valueOf(SvcMain.curServerID), row[0]);
		db.execSql("UPDATE Printers SET IsMonitored='Y',PrinterModel='秘密' WHERE PrinterName=?", TestEnv.PRINTER);

		String u = "rm" + TestEnv.SUFFIX;
		TestEnv.addUser(db, u, 0);
		File main = tmp.newFolder("main");
		TestEnv.makePdf(main + "/job.pdf", 1);
		// The task belongs to the main server and its file sits in the "main" folder. The output
		// is named after the task id and lands in dir.
		int id = TestEnv.addTask(db, 0, SvcMain.mainServerID, u, main + "/job.pdf", "秘密", 1);
		TestEnv.waitDone(db, 0, id);
		monAgent.setStop();
		assertEquals(512, TestEnv.state(db, 0, id));
		String sn = db.queryBySql("SELECT NumberString FROM ReceiptNumberString WHERE SPLFileName=?", 0, main + "/job.pdf")[0];
		// The stamped first page carries the number string recorded for the task's file.
		assertTrue(PdfTextExtractor.getTextFromPage(new PdfReader(dir + "/" + id + "1.pdf"), 1).contains(sn));
	}
}
