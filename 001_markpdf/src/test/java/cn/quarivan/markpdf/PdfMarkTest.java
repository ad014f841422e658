/*
 * Runs the PdfMark command-line tool in the same JVM on generated PDF and TIFF files and checks
 * the stamped result with iText's reader. makePdf writes an A4 source into the per-test
 * TemporaryFolder, and run calls PdfMark.main while capturing System.out. Each test then inspects
 * page counts, extracted text, text baseline angles, raw content streams or XObject resources. The
 * tests share only the FONT parameter; each builds its own input and output paths.
 */
package cn.quarivan.markpdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.itextpdf.text.Document;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.itextpdf.text.pdf.parser.SimpleTextExtractionStrategy;
import com.itextpdf.text.pdf.parser.TextRenderInfo;
import com.itextpdf.text.pdf.parser.Vector;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PdfMarkTest {
	/**
	 * The path is resolved against the working directory, so the tests must run from a module
	 * folder that sits beside svr/.
	 */
	static final String FONT = "font:" + new File("../svr/res/defaultcn.ttf").getAbsolutePath();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * newFile throws if "src.pdf" already exists, so this can run once per test. newPage on the
	 * still-empty first page adds no blank page, so makePdf(3) gives exactly three pages, which
	 * the page-count check relies on.
	 */
	private String makePdf(int pages) throws Exception {
		File f = tmp.newFile("src.pdf");
		Document doc = new Document(PageSize.A4);
		PdfWriter.getInstance(doc, new FileOutputStream(f));
		doc.open();
		for (int i = 1; i <= pages; i++) {
			doc.newPage();
			doc.add(new Paragraph("source page " + i));
		}
		doc.close();
		return f.getPath();
	}

	/**
	 * Any XObject counts, not only images. The source pages hold only text, so a non-empty
	 * dictionary means the tool added the image or barcode.
	 */
	private static boolean hasImage(PdfReader r, int page) {
		PdfDictionary xo = r.getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
		return xo != null && xo.size() > 0;
	}

	private static String text(PdfReader r, int page) throws Exception {
		return PdfTextExtractor.getTextFromPage(r, page);
	}

	/**
	 * The finally block restores System.out even when main throws; without it, later tests would
	 * print into this buffer.
	 */
	private String run(String... args) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bo, true, "UTF-8"));
		try {
			PdfMark.main(args);
		} finally {
			System.setOut(old);
		}
		return bo.toString("UTF-8");
	}

	@Test
	public void stampsCopiesWithBarcodeTextWatermarkAndDuplexBlanks() throws Exception {
		// dst is only a path and not a created file, so the tool writes it fresh.
		String src = makePdf(3), dst = tmp.getRoot() + "/out.pdf";
		File png = tmp.newFile("logo.png");
		// A 20x20 all-black PNG for the im: item to stamp.
		ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		// In the watermark text, [iCopy]/[nCopy] and [iPage]/[nPage] become copy and page numbers,
		// and &#10; becomes a line break. The field [SN000010_2_6+iCopy] yields SN000010 on copy 1
		// and SN000011 on copy 2, as the checks below show.
		run(src, dst, "bc:1 Q 200 200 LT 10 10, bt:1 22 5 #000000 0 STSong-Light 9 0|[SN000010_2_6+iCopy], "
				+ "wm:1 500 500 #808080 45 STSong-Light 20 4|密 [iCopy]/[nCopy] 页 [iPage]/[nPage]&#10;第二行, "
				+ "im:1 100 100 " + png + ", " + FONT + ", cp:2, pg:3, duplex:1");
		PdfReader r = new PdfReader(dst);
		// 2 copies × (3 pages + 1 blank) = 8, so page 5 is the first page of copy 2.
		assertEquals("2 copies of 3 pages, each followed by a blank page", 8, r.getNumberOfPages());
		String p5 = text(r, 5);
		// On page 5 this reads copy 2 of 2 and page 1 of 3.
		assertTrue(p5, p5.contains("密 2/2 页 1/3"));
		assertTrue(p5, p5.contains("第二行"));
		StringBuilder angles = new StringBuilder();
		// For each text chunk, the strategy appends the chunk followed by its baseline angle in
		// degrees, taken from atan2 of the baseline vector. A second line rotated like the first
		// thus appears as "第二行45 ".
		new PdfReaderContentParser(r).processContent(5, new SimpleTextExtractionStrategy() {
			@Override
			public void renderText(TextRenderInfo t) {
				Vector d = t.getBaseline().getEndPoint().subtract(t.getBaseline().getStartPoint());
				angles.append(t.getText()).append(Math.round(Math.toDegrees(Math.atan2(d.get(1), d.get(0))))).append(' ');
			}
		});
		assertTrue("the second line of the watermark turns too: " + angles, angles.toString().contains("第二行45 "));
		// ISO-8859-1 maps each content byte to one char, so the indexOf positions match byte
		// offsets.
		String c = new String(r.getPageContent(1), StandardCharsets.ISO_8859_1);
		int gs = c.indexOf(" gs");
		// After the first graphics-state call (" gs"), a Q restore must come before the next " Do"
		// draw. The image is then painted outside the watermark's transparency.
		assertTrue("the watermark's opacity ends with it, before the image: " + c, gs > 0 && c.indexOf("Q", gs) < c.indexOf(" Do", gs));
		assertTrue(p5, p5.contains("SN000011"));
		assertTrue(text(r, 3).contains("SN000010"));
		assertTrue(hasImage(r, 1));
		// Page 4 is the blank that follows copy 1.
		assertEquals("the duplex blank page is not stamped", "", text(r, 4).trim());
		assertFalse(hasImage(r, 4));
		r.close();
	}

	@Test
	public void turnsTiffPagesIntoPdfOfPageSize() throws Exception {
		// The TIFF is a two-page sequence of 200x300 bilevel images.
		File tif = tmp.newFile("scan.tif");
		ImageWriter w = ImageIO.getImageWritersByFormatName("tiff").next();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(tif)) {
			w.setOutput(out);
			w.prepareWriteSequence(null);
			for (int i = 0; i < 2; i++)
				w.writeToSequence(new IIOImage(new BufferedImage(200, 300, BufferedImage.TYPE_BYTE_BINARY), null, null), null);
			w.endWriteSequence();
		}
		String dst = tmp.getRoot() + "/tif.pdf";
		// ps:A5 makes each TIFF page an A5 PDF page, and [iPage]/[nPage] on the second page reads
		// 2/2.
		run(tif.getPath(), dst, "ps:A5, wm:1 100 100 #000000 0 STSong-Light 12 8|[iPage]/[nPage], " + FONT);
		PdfReader r = new PdfReader(dst);
		assertEquals(2, r.getNumberOfPages());
		assertEquals(PageSize.A5.getWidth(), r.getPageSize(1).getWidth(), 0.1);
		assertTrue(text(r, 2).contains("2/2"));
		r.close();
	}

	@Test
	public void readsParamsFromTxtparamsFile() throws Exception {
		String src = makePdf(1), dst = tmp.getRoot() + "/p.pdf";
		File params = tmp.newFile("job.txtparams");
		// The params file exists but is still empty, and the tool reports "cannot find txtparams"
		// on stdout.
		assertTrue(run(src, dst, params.getPath()).contains("cannot find txtparams"));
		// The parameters are written as UTF-8 so the Chinese watermark text survives the round
		// trip.
		Files.write(params.toPath(), ("wm:1 100 100 #000000 0 STSong-Light 12 0|参数文件, " + FONT).getBytes(StandardCharsets.UTF_8));
		run(src, dst, params.getPath());
		assertTrue(text(new PdfReader(dst), 1).contains("参数文件"));
	}

	@Test
	public void numberFieldThatDoesNotFitIsLeftAndShortBarcodeIsSkipped() throws Exception {
		String src = makePdf(1), dst = tmp.getRoot() + "/f.pdf";
		// The tool prints nothing for either bad item. The barcode item with too few fields adds
		// no image, and the number field stays in the text unchanged.
		String out = run(src, dst, "bc:1 Q 2, wm:1 100 100 #000000 0 STSong-Light 12 0|[SN12_2_6+iCopy], " + FONT);
		assertEquals("", out);
		PdfReader r = new PdfReader(dst);
		assertTrue(text(r, 1), text(r, 1).contains("[SN12_2_6+iCopy]"));
		assertFalse(hasImage(r, 1));
	}
}
