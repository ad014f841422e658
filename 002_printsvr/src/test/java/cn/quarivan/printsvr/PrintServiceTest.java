/*
 * Drives the print service end to end against the database named in svr/Config.xml and the CUPS
 * queue TestEnv.PRINTER. startMonitors points SvcMain's static paths and server ids at this
 * machine and starts one PrinterListMonitor. It waits until the queue appears in Printers, then
 * marks it monitored and allows the levels 公开 and 秘密. Every test shares that running monitor, db
 * and the class-level temporary folder. Tests insert PrintProcTask or CopyProcTask rows through
 * TestEnv.addTask and poll them with waitDone. They then check the final states, the stamped
 * "<name>1.pdf" files, ReceiptNumberString rows and completed CUPS jobs.
 */
package cn.quarivan.printsvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.quarivan.secutil.DBHelper;
import cn.quarivan.secutil.Misc;
import cn.quarivan.secutil.Util;

import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** jobs 6 and 7 behind the licence: the test sets curServerID as an accepted licence would */
public class PrintServiceTest {
	/**
	 * The folder is class-wide because it is also SvcMain.tmpPath: stamped outputs and the
	 * printer's json must outlive single tests.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static DBHelper db;
	static PrinterListMonitor monAgent;
	static String dir;

	@BeforeClass
	public static void startMonitors() throws Exception {
		db = TestEnv.open();
		dir = tmp.getRoot().getPath();
		SvcMain.svrPath = TestEnv.SVR;
		SvcMain.tmpPath = dir;
		// Setting both ids to the same row makes this service the main server, which the takeover
		// test needs.
		SvcMain.curServerID = SvcMain.mainServerID = TestEnv.serverRow(db, "ps-local");
		// Deleting the queue's row makes the monitor find it as new, so the loop below can see it
		// being added.
		db.execSql("DELETE FROM Printers WHERE PrinterName=?", TestEnv.PRINTER);
		// keep the stamped files: PrinterMonitor reads <TmpPath>/<printer>.json
		Files.write(new File(dir, TestEnv.PRINTER + ".json").toPath(), "{\"Debug\":1}".getBytes());
		monAgent = PrinterListMonitor.getInstance(TestEnv.CONF[1], TestEnv.CONF[2], null);
		monAgent.start();
		String[] row = null;
		// Polls at most 40 × 500 ms = 20 s.
		for (int i = 0; i < 40 && row == null; i++) {
			Thread.sleep(500);
			row = db.queryBySql("SELECT ServerID,IsMonitored FROM Printers WHERE PrinterName=?", 0, TestEnv.PRINTER);
		}
		assertNotNull("the CUPS queue is added to Printers", row);
		// The new row must belong to this server and not yet be monitored.
		assertEquals(SvcMain.curServerID + " N 1", String.join(" ", row));
		// From here on the printer is monitored and takes 公开 and 秘密. A 机密 task is refused, as the
		// level check later shows.
		db.execSql("UPDATE Printers SET IsMonitored='Y',PrinterModel='公开,秘密' WHERE PrinterName=?", TestEnv.PRINTER);
	}

	@AfterClass
	public static void stopMonitors() throws Exception {
		// join waits at most 30 s for the monitor thread to end.
		monAgent.setStop();
		monAgent.join(30000);
	}

	/**
	 * Unlike the markpdf helper, this counts any XObject dictionary, even an empty one.
	 */
	private static boolean hasImage(PdfReader r, int page) {
		return r.getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT) != null;
	}

	/** the ids of the CUPS queue's completed jobs */
	private static List<Integer> completedJobs() {
		// Matches the "SecuPrn-<id> " job names in lpstat's list of completed jobs. Comparing the
		// ids against a baseline counts the jobs a test added.
		Matcher m = Pattern.compile(TestEnv.PRINTER + "-(\\d+) ").matcher(
				Util.getCmdOutput(new String[]{"lpstat", "-W", "completed", "-o", TestEnv.PRINTER}));
		List<Integer> ids = new ArrayList<>();
		while (m.find())
			ids.add(Integer.parseInt(m.group(1)));
		return ids;
	}

	@Test
	public void printTasksAreStampedPrintedAndFinished() throws Exception {
		String u = "pu" + TestEnv.SUFFIX, nowm = "pn" + TestEnv.SUFFIX;
		TestEnv.addUser(db, u, 0);
		TestEnv.addUser(db, nowm, 2);
		String pdf = dir + "/a.pdf", open = dir + "/open.pdf", nowmPdf = dir + "/nowm.pdf", plain = dir + "/b.pdf";
		for (String f : new String[]{pdf, open, nowmPdf, plain})
			TestEnv.makePdf(f, 2);
		// The encoded copy must be made without error (return 0) before it is queued as the enc
		// task.
		assertEquals(0, Misc.sparseCodec(plain, dir + "/c.enc", "step=32,codec=E", "CODEC_KEY_PLACEHOLDER"));
		// a .tfe is a little-endian TIFF whose "II" is hidden: a 16x16 white page at 200 dpi
		ByteBuffer b = ByteBuffer.allocate(194).order(ByteOrder.LITTLE_ENDIAN);
		b.put("XX".getBytes()).putShort((short) 42).putInt(8).putShort((short) 11);
		int[][] tags = {{256, 3, 16}, {257, 3, 16}, {258, 3, 1}, {259, 3, 1}, {262, 3, 0}, {273, 4, 162},
				{278, 3, 16}, {279, 4, 32}, {282, 5, 146}, {283, 5, 154}, {296, 3, 2}};
		// Each entry carries a single value: a type-3 value takes two bytes plus two zero bytes,
		// and the other types write four bytes.
		for (int[] t : tags) {
			b.putShort((short) t[0]).putShort((short) t[1]).putInt(1);
			if (t[1] == 3)
				b.putShort((short) t[2]).putShort((short) 0);
			else
				b.putInt(t[2]);
		}
		b.putInt(0).putInt(200).putInt(1).putInt(200).putInt(1);
		Files.write(new File(dir + "/scan.tfe").toPath(), b.array());

		// The highest completed job id before this test's tasks, or 0 when the queue has none.
		int last = completedJobs().stream().max(Integer::compare).orElse(0);
		// The ok task prints 2 copies; the other tasks print one each.
		int ok = TestEnv.addTask(db, 0, SvcMain.curServerID, u, pdf, "秘密", 2);
		int pub = TestEnv.addTask(db, 0, SvcMain.curServerID, u, open, "公开", 1);
		int noWm = TestEnv.addTask(db, 0, SvcMain.curServerID, nowm, nowmPdf, "秘密", 1);
		int enc = TestEnv.addTask(db, 0, SvcMain.curServerID, u, dir + "/c.enc", "秘密", 1);
		int tfe = TestEnv.addTask(db, 0, SvcMain.curServerID, u, dir + "/scan.tfe", "秘密", 1);
		int level = TestEnv.addTask(db, 0, SvcMain.curServerID, u, dir + "/d.pdf", "机密", 1);
		// The file is absent, so addTask stores a null FileMD5 for this task.
		int missing = TestEnv.addTask(db, 0, SvcMain.curServerID, u, dir + "/none.pdf", "秘密", 1);
		// The seven tasks share one 120-s deadline inside waitDone.
		TestEnv.waitDone(db, 0, ok, pub, noWm, enc, tfe, level, missing);

		assertEquals(512, TestEnv.state(db, 0, ok));
		assertEquals("a secret level the printer does not allow", 516, TestEnv.state(db, 0, level));
		assertEquals("the task's file is missing", 530, TestEnv.state(db, 0, missing));
		assertEquals(512, TestEnv.state(db, 0, enc));
		assertTrue("decoded and stamped", new File(dir + "/c1.pdf").exists());
		assertEquals(512, TestEnv.state(db, 0, tfe));
		assertTrue("a .tfe is made a .tif and turned into a stamped PDF", new File(dir + "/scan.pdf").exists());

		String[] sn = db.queryBySql("SELECT NumberString FROM ReceiptNumberString WHERE SPLFileName=? ORDER BY CopiesIndex", 0, pdf);
		assertEquals("2", sn[2]);
		// With Debug set in the printer's json, the stamped file stays as the source name plus
		// "1".
		PdfReader r = new PdfReader(dir + "/a1.pdf");
		assertEquals("2 copies of 2 pages", 4, r.getNumberOfPages());
		String p3 = PdfTextExtractor.getTextFromPage(r, 3);
		// Page 3 is the first page of copy 2, stamped with that copy's number string and "<user>
		// 秘密".
		assertTrue(p3, p3.contains(sn[1]) && p3.contains(u + " 秘密"));
		assertTrue(hasImage(r, 1));

		assertEquals(512, TestEnv.state(db, 0, pub));
		// No open1.pdf is made, so the 公开 file went to the queue unstamped.
		assertFalse("公开 has no barcode or watermark: printed as it is", new File(dir + "/open1.pdf").exists());
		assertEquals(512, TestEnv.state(db, 0, noWm));
		r = new PdfReader(dir + "/nowm1.pdf");
		// The nowm user's group was created with SpecialOpt 2. The barcode image remains while the
		// user-and-level watermark text is gone.
		assertTrue("the group's option bit 2 turns the watermark off", hasImage(r, 1));
		assertFalse(PdfTextExtractor.getTextFromPage(r, 1).contains(nowm + " 秘密"));

		// The five tasks ok, pub, noWm, enc and tfe end in 512. The 秘密 copies (2 + 1 + 1 + 1) add
		// five receipts, giving 10 new jobs.
		assertEquals("5 tasks and a receipt for each copy of 秘密★", 5 + 5, completedJobs().stream().filter(id -> id > last).count());
	}

	@Test
	public void mainServerTakesOverIdlePrintersOfOtherServersOnly() throws Exception {
		// A second server row owns printers that this main server may take over.
		int other = TestEnv.serverRow(db, "ps-other");
		// INSERT IGNORE leaves an existing PrinterID 1 untouched, so the test also runs against a
		// database that already has one.
		db.execSql("INSERT IGNORE INTO Printers(PrinterID,ServerID,PrinterName,IsMonitored) VALUES(1,?,'first','N')", other);
		// The snapshot is taken before the idle printer exists, so it covers only the printers
		// that must keep their server.
		String[] before = db.queryBySql("SELECT PrinterID,ServerID FROM Printers ORDER BY PrinterID");
		// UpdateTime one hour in the past makes this printer look idle.
		db.execSql("INSERT INTO Printers(ServerID,PrinterName,IsMonitored,UpdateTime) VALUES(?,?,'Y',NOW()-INTERVAL 1 HOUR)",
				other, "idle" + TestEnv.SUFFIX);
		String idle = db.queryBySql("SELECT PrinterID FROM Printers WHERE PrinterName=?", 0, "idle" + TestEnv.SUFFIX)[0];
		// With MultiServer on, the main server takes over printers; Interval 4 sets how often it
		// checks.
		db.setSysSetting("PrintSvrConfig", "{\"MultiServer\":true,\"Interval\":4}");
		try {
			String[] s = null;
			// Polls up to 60 × 500 ms until the idle printer's ServerID becomes this server's.
			for (int i = 0; i < 60 && !String.valueOf(SvcMain.curServerID).equals(s == null ? null : s[0]); i++) {
				Thread.sleep(500);
				s = db.queryBySql("SELECT ServerID FROM Printers WHERE PrinterID=?", 0, Integer.parseInt(idle));
			}
			assertEquals(String.valueOf(SvcMain.curServerID), s[0]);
		} finally {
			// MultiServer is switched off in finally so the other tests keep their printer
			// assignments even if the wait fails.
			db.setSysSetting("PrintSvrConfig", "{\"MultiServer\":false,\"Interval\":4}");
		}
		String[] after = db.queryBySql("SELECT PrinterID,ServerID FROM Printers WHERE PrinterID<>? ORDER BY PrinterID", 0, Integer.parseInt(idle));
		assertEquals("no other printer changes server", String.join(" ", before).replaceAll(" \\d+$", ""),
				String.join(" ", after).replaceAll(" \\d+$", ""));
	}

	@Test
	public void receiptTaskPrintsEarlierCopiesAndCopyTaskGoesTheSameWay() throws Exception {
		String u = "pr" + TestEnv.SUFFIX;
		TestEnv.addUser(db, u, 0);
		db.execSql("INSERT INTO CopiesDetail(DocumentName,NumberString,Pages,SecretLevelName,SecretLevelNote,TableName) VALUES(?,?,5,'秘密','秘密★','CDWriterLogs')",
				"载体" + u, "N" + u);
		int rec = TestEnv.addTask(db, 0, SvcMain.curServerID, u, "receipt- N" + u, "秘密", 1);
		int unknown = TestEnv.addTask(db, 0, SvcMain.curServerID, u, "receipt- X" + u, "秘密", 1);
		TestEnv.waitDone(db, 0, rec, unknown);
		assertEquals(512, TestEnv.state(db, 0, rec));
		assertEquals("a number string with no CopiesDetail row", 530, TestEnv.state(db, 0, unknown));
		String text = PdfTextExtractor.getTextFromPage(new PdfReader(dir + "/" + rec + "-receipt.pdf"), 1);
		assertTrue(text, text.contains("载体" + u + " / N" + u + " / 5 / 1 / 秘密 / 光盘"));

		// A second monitor that reads CopyProcTask. Its fields are set before start, so its thread
		// sees them from the first pass.
		PrinterMonitor copier = new PrinterMonitor(TestEnv.CONF[1], TestEnv.CONF[2], null);
		copier.printerName = TestEnv.PRINTER;
		copier.secLevels = "公开,秘密";
		// Copy tasks start in state 653 (see addTask) and end here in 705.
		copier.isMonitorCopyTask = true;
		copier.start();
		String pdf = dir + "/copy.pdf";
		TestEnv.makePdf(pdf, 1);
		int id = TestEnv.addTask(db, 1, SvcMain.curServerID, u, pdf, "秘密", 1);
		TestEnv.waitDone(db, 1, id);
		copier.setStop();
		assertEquals(705, TestEnv.state(db, 1, id));
		assertTrue(PdfTextExtractor.getTextFromPage(new PdfReader(dir + "/copy1.pdf"), 1).contains(
				db.queryBySql("SELECT NumberString FROM ReceiptNumberString WHERE SPLFileName=?", 0, pdf)[0]));

		// without the Debug option: a task printed as it is keeps its own file; the paper size is one lp option
		File json = new File(dir, TestEnv.PRINTER + ".json");
		// The Debug json is saved and then deleted, so this copier runs without it; the finally
		// block below writes it back for later tests.
		byte[] debug = Files.readAllBytes(json.toPath());
		json.delete();
		String own = dir + "/own.pdf";
		TestEnv.makePdf(own, 1);
		id = TestEnv.addTask(db, 1, SvcMain.curServerID, u, own, "公开", 1);
		// The paper size is given in its long form, which is sent to lp as one option.
		db.execSql("UPDATE CopyProcTask SET PaperSize='A4 (210 x 297 mm)' WHERE TaskId=?", id);
		copier = new PrinterMonitor(TestEnv.CONF[1], TestEnv.CONF[2], null);
		copier.printerName = TestEnv.PRINTER;
		copier.secLevels = "公开";
		copier.isMonitorCopyTask = true;
		copier.start();
		try {
			TestEnv.waitDone(db, 1, id);
		} finally {
			copier.setStop();
			Files.write(json.toPath(), debug);
		}
		assertEquals(705, TestEnv.state(db, 1, id));
		// Without Debug, an unstamped 公开 task leaves its own source file in place.
		assertTrue(new File(own).exists());
	}

	@Test
	public void printerSwitchedOffAndOnIsMonitoredAgain() throws Exception {
		String u = "po" + TestEnv.SUFFIX, pdf = dir + "/again.pdf";
		TestEnv.addUser(db, u, 0);
		TestEnv.makePdf(pdf, 1);
		// Monitoring is switched off long enough for the list monitor to stop the printer. The
		// finally block switches it back on so the other tests can print.
		db.execSql("UPDATE Printers SET IsMonitored='N' WHERE PrinterName=?", TestEnv.PRINTER);
		try {
			// one refresh of the printer list (every 20 ticks) stops the printer's monitor
			Thread.sleep(25000);
		} finally {
			db.execSql("UPDATE Printers SET IsMonitored='Y' WHERE PrinterName=?", TestEnv.PRINTER);
		}
		// A task finishing with 512 shows that the printer was monitored again after being
		// switched back on.
		int id = TestEnv.addTask(db, 0, SvcMain.curServerID, u, pdf, "公开", 1);
		TestEnv.waitDone(db, 0, id);
		assertEquals(512, TestEnv.state(db, 0, id));
	}
}
