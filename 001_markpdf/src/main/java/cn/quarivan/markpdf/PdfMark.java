/*
 * Stamps barcodes, text and images onto the pages of a PDF or multi-page TIFF, optionally
 * repeating the pages for several copies and padding odd page counts for duplex printing. main
 * takes the parameters inline or from a file and passes them to AddStamp. AddStamp first builds an
 * intermediate PDF holding every copy when needed, then walks each copy and page with a PdfStamper
 * and hands each parameter to createBarcode, addText or getImage. A barcode's position is passed
 * to the text calls that follow it on the same page, so parameter order matters.
 */
package cn.quarivan.markpdf;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BarcodePDF417;
import com.itextpdf.text.pdf.BarcodeQRCode;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfGState;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.RandomAccessFileOrArray;
import com.itextpdf.text.pdf.codec.TiffImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class PdfMark
{

	static String sCurPath = System.getProperty("user.dir");
	/**
	 * Font file path set by a "font:" parameter and read by every addText call; as static state it
	 * keeps its last value across AddStamp calls.
	 */
	static String sFontPath = null;

	/**
	 * Expects source path, destination path and a parameter string whose items are separated by a
	 * comma and a space; any exception is printed to standard output, not thrown.
	 */
	public static void main(String[] args)
	{

		if (args.length < 3)
		{
			System.out.println("markPdf c:\\src.pdf d:\\dst.pdf params");
			return;
		}

		if (!sCurPath.endsWith("/") && !sCurPath.endsWith("\\"))
		{
			sCurPath += "/";
		}

		String sParams = args[2];
		try
		{
			// A third argument containing "txtparams" is read as the path of a UTF-8 file holding
			// the parameter string; an empty or missing file stops the run.
			if (args[2].indexOf("txtparams") >= 0)
			{
				// 从配置文件读取参数
				File file = new File(args[2]);
				int flen = (int) file.length();
				if (flen == 0)
				{
					System.out.println("cannot find txtparams");
					return;
				}
				FileInputStream fis = new FileInputStream(file);
				byte[] btext = new byte[flen];
				fis.read(btext);
				fis.close();
				sParams = new String(btext, "UTF-8");
			}

			AddStamp(args[0], args[1], sParams.split(", "));
		}
		catch (Exception e)
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			e.printStackTrace(new PrintStream(baos));
			System.out.println(baos.toString());
		}
	}

	/**
	 * Returns the number of pages stamped per copy, after clamping the "pg:" value to the source
	 * page count.
	 */
	public static int AddStamp(String sSrcFile, String sDstFile, String[] saParams) throws Exception
	{
		PdfReader reader;

		int nPage = 0, nCopy = 1, nDuplex = 0;
		String sPageSize = "A4";
		String sFmt = sSrcFile;

		for (String sParam : saParams)
		{
			if (sParam.startsWith("font:"))
				sFontPath = sParam.substring(5);
			if (sParam.equals("duplex:1"))
				nDuplex = 1;
			if (sParam.startsWith("cp:"))
				nCopy = Integer.parseInt(sParam.substring(3));
			if (sParam.startsWith("pg:"))
				nPage = Integer.parseInt(sParam.substring(3));
			if (sParam.startsWith("ps:"))
				sPageSize = sParam.substring(3);
			if (sParam.startsWith("sfname:"))
				sFmt = sParam.substring(7);
		}

		String sTmpFile = null;
		// Intermediate file holding the copied or converted pages; it is deleted at the end, and
		// the check there covers runs that never create it.
		String sDstTmp = sDstFile + "cl";
		// 每份在临时文件中占用的页数（双面打印时可能补一页空白）
		int nPageStep;

		if (sSrcFile.endsWith("tif"))
		{
			RandomAccessFileOrArray ra = new RandomAccessFileOrArray(sSrcFile);
			int nTiffPage = TiffImage.getNumberOfPages(ra);
			// A "pg:" of 0, or one beyond the frame count, means all frames.
			if (nPage == 0 || nPage > nTiffPage)
				nPage = nTiffPage;
			nPageStep = nPage;

			// Unknown "ps:" values fall back to A4; the size is turned to landscape when the first
			// frame is wider than it is tall.
			Rectangle psize = PageSize.A4;
			if (sPageSize.equals("A3"))
				psize = PageSize.A3;
			else if (sPageSize.equals("A5"))
				psize = PageSize.A5;
			else if (sPageSize.equals("Letter"))
				psize = PageSize.LETTER;
			else if (sPageSize.equals("B5"))
				psize = PageSize.B5;
			else if (sPageSize.equals("Legal"))
				psize = PageSize.LEGAL;
			Image img1 = TiffImage.getTiffImage(ra, 1);
			if (img1.getWidth() > img1.getHeight())
				psize = psize.rotate();
			Document document = new Document(psize);
			PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(sDstTmp));
			document.open();

			PdfContentByte cb = writer.getDirectContent();
			for (int i = 1; i <= nCopy; i++)
			{
				for (int j = 1; j <= nPage; j++)
				{
					img1 = TiffImage.getTiffImage(ra, j);
					// Scaling by 7200/dpi percent maps one inch of pixels to 72 points; at 300 dpi
					// the scale is 24%, so 300 pixels become 72 points. Frames are placed at the
					// origin and are not fitted to the page.
					float fScaleX = 7200f / img1.getDpiX();
					float fScaleY = 7200f / img1.getDpiY();
					img1.scalePercent(fScaleX, fScaleY);
					img1.setAbsolutePosition(0, 0);
					cb.addImage(img1);
					document.newPage();
				}

				// With duplex on and an odd page count, each copy gets one extra page so the next
				// copy starts on a new sheet, and nPageStep becomes nPage + 1.
				if (nDuplex != 0 && (nPage % 2) > 0)
				{
					cb.moveTo(10, 10);
					cb.lineTo(100, 10);
					document.newPage();
					nPageStep = nPage + 1;
				}
			}
			ra.close();

			document.close();
			reader = new PdfReader(sDstTmp);
		}
		else
		{
			PdfReader srcReader = new PdfReader(sSrcFile);
			int nSrcPage = srcReader.getNumberOfPages();
			if (nPage == 0 || nPage > nSrcPage)
				nPage = nSrcPage;
			nPageStep = nPage;
			// The intermediate file is only needed for several copies or a page subset; otherwise
			// the source is stamped directly.
			if (nCopy > 1 || nPage != nSrcPage)
			{
				// 挑几页
				Document document = new Document(srcReader.getPageSize(1));
				PdfCopy copy = new PdfCopy(document, new FileOutputStream(sDstTmp));
				document.open();

				for (int j = 1; j <= nCopy; j++)
				{
					for (int i = 1; i <= nPage; i++)
					{
						document.newPage();
						PdfImportedPage page = copy.getImportedPage(srcReader, i);
						copy.addPage(page);
					}
					if (nDuplex != 0 && (nPage % 2) > 0)
					{
						document.newPage();
						// Adds an empty page sized like the source's first page as duplex padding.
						copy.addPage(srcReader.getPageSizeWithRotation(1), 0);
						nPageStep = nPage + 1;
					}
				}
				document.close();
				reader = new PdfReader(sDstTmp);
			}
			else
			{
				reader = new PdfReader(sSrcFile);
				nPage = reader.getNumberOfPages();
				nPageStep = nPage;
			}
			srcReader.close();
		}

		// Stamping goes to the final destination, reading from either the intermediate file or the
		// source.
		PdfStamper stamp = new PdfStamper(reader, new FileOutputStream(sDstFile));
		// 打印自定义数字串,打印份数,打印页码,总页数
		for (int j = 1; j <= nCopy; j++)
		{
			for (int i = 1; i <= nPage; i++)
			{
				float fBCX = 0, fBCY = 0;
				Rectangle pagesize = reader.getPageSizeWithRotation(i);
				// Pages of copy j start after j-1 strides; with 3 pages plus duplex padding the
				// stride is 4, so copy 2 page 1 is page 5 and padding pages are never stamped.
				PdfContentByte over = stamp.getOverContent((j - 1) * nPageStep + i);
				// Copy number, copy count, page number and page count, space-joined so addText can
				// split them back into its placeholders.
				String sCountPN = j + " " + nCopy + " " + i + " " + nPage;
				for (int m = 0; m < saParams.length; m++)
				{
					// 打印条码，sFmt不含'|'时在后面追加份数和页码
					if (saParams[m].startsWith("bc:1 "))
					{
						String sCurFmt = sFmt;
						// Without a '|' the barcode content gets copy and page appended, e.g.
						// "doc.pdf|2|3"; sFmt defaults to the source path unless "sfname:" is
						// given.
						if (sFmt.indexOf("|") < 0)
							sCurFmt += "|" + j + "|" + i;
						Image bc = createBarcode(saParams[m].substring(3), sCurFmt, pagesize);
						if (bc != null)
						{
							over.addImage(bc);
							// 上一个条码的位置作为基准，方便后面打印的内容跟在其后面
							fBCX = bc.getAbsoluteX();
							fBCY = bc.getAbsoluteY();
						}
					}
					if (saParams[m].startsWith("bt:1 "))
					{
						// Text with "bt:" uses the barcode position from earlier in this page's
						// loop, or 0,0 when no barcode preceded it; "wm:" text always uses
						// absolute placement.
						addText(saParams[m].substring(3), sCountPN, over, pagesize, fBCX, fBCY);
					}
					if (saParams[m].startsWith("wm:1 "))
					{
						addText(saParams[m].substring(3), sCountPN, over, pagesize, 0, 0);
					}
					if (saParams[m].startsWith("im:1 "))
					{
						Image im = getImage(saParams[m].substring(3));
						if (im != null)
							over.addImage(im);
					}
				}
			}
		}
		stamp.close();
		reader.close();

		File file = new File(sDstTmp);
		if (file.exists())
		{
			file.delete();
		}
		return nPage;
	}

	/**
	 * Expects "1 x y path" with the position in points; any load or parse failure prints the trace
	 * and returns null so no image is added.
	 */
	private static Image getImage(String s) {
		String[] sa = s.split(" ");
		if (s.length() < 6)
			return null;
		Image image = null;
		try {
			image = Image.getInstance(sa[3]);
			image.setAbsolutePosition(Integer.parseInt(sa[1]), Integer.parseInt(sa[2]));
		} catch (Exception e) {
			e.printStackTrace();
			image = null;
		}
		return image;
	}

	/**
	 * Expects "1 type width height anchor offsetX offsetY", sizes and offsets in millimetres; type
	 * "Q" gives a QR code, anything else PDF417.
	 */
	private static Image createBarcode(String s, String sContent, Rectangle pagesize) throws BadElementException
	{
		Image image = null;
		String[] sa = s.split(" ");
		// With fewer than 7 characters this returns null, and the caller adds no barcode.
		if (s.length() < 7)
			return null;
		int boxw = Integer.parseInt(sa[2]);
		int boxh = Integer.parseInt(sa[3]);
		int offsetX = Integer.parseInt(sa[5]);
		int offsetY = Integer.parseInt(sa[6]);
		BarcodeQRCode qrcode;
		BarcodePDF417 pdf417;
		float realX, realY;
		if (sa[1].equals("Q"))
		{
			// width * 720 / 254 converts millimetres to points in integer arithmetic, truncating;
			// 20 mm gives 56 points.
			qrcode = new BarcodeQRCode(sContent, boxw * 720 / 254, boxh * 720 / 254, null);
			image = qrcode.getImage();
		}
		else
		{
			pdf417 = new BarcodePDF417();
			pdf417.setText(sContent);
			image = pdf417.getImage();
			image.scaleAbsolute(boxw * 720 / 254, boxh * 720 / 254);
		}
		// 毫米转换为点
		float realOffsetX = offsetX * 72 / 25.4f;
		float realOffsetY = offsetY * 72 / 25.4f;
		// First anchor character picks the horizontal edge (M centre, R right, else left), the
		// second the vertical one (M centre, B bottom, else top); e.g. "RB" places the code at the
		// bottom right.
		if (sa[4].charAt(0) == 'M')
			realX = (pagesize.getWidth() - boxw * 720 / 254) / 2;
		else if (sa[4].charAt(0) == 'R')
			realX = pagesize.getWidth() - boxw * 720 / 254;
		else
			realX = 0;
		if (sa[4].charAt(1) == 'M')
			realY = (pagesize.getHeight() - boxh * 720 / 254) / 2;
		else if (sa[4].charAt(1) == 'B')
			realY = 0;
		else
			realY = pagesize.getHeight() - boxh * 720 / 254;
		// 坐标原点在页面的左下角。X向右增加，Y向上增加
		image.setAbsolutePosition(realX + realOffsetX, realY - realOffsetY);
		return image;
	}

	/**
	 * Expects "1 x y colour angle _ size flag|text"; the text is everything after the first '|',
	 * with placeholders [iCopy], [nCopy], [iPage], [nPage] and counter markers ending in "+iCopy]"
	 * or "+iPage]".
	 */
	private static void addText(String s, String sCountPN, PdfContentByte over, Rectangle pagesize, float fBCX, float fBCY) throws Exception
	{
		String[] sa = s.split(" ");
		if (s.length() < 8)
			return;
		BaseFont bf = BaseFont.createFont(sFontPath, BaseFont.IDENTITY_H, false);
		int angle = Integer.parseInt(sa[4]);
		int nBar = sa[7].indexOf('|');
		int optFlag = Integer.parseInt(sa[7].substring(0, nBar));
		String sFmt = s.substring(s.indexOf('|') + 1);
		String[] saTmp = sCountPN.split(" ");
		sFmt = sFmt.replace("[iCopy]", saTmp[0]).replace("[nCopy]", saTmp[1])
				.replace("[iPage]", saTmp[2]).replace("[nPage]", saTmp[3]);
		if (sFmt.indexOf("+iCopy]") >= 0)
			sFmt = IncreaseNumStr(sFmt, "+iCopy]", Integer.valueOf(saTmp[0]));
		if (sFmt.indexOf("+iPage]") >= 0)
			sFmt = IncreaseNumStr(sFmt, "+iPage]", Integer.valueOf(saTmp[2]));
		// 透明度等图形状态只用于本段文字
		over.saveState();
		over.beginText();
		// Reads the colour as hex pairs after its first character, so "#FF8000" gives 255, 128, 0.
		int r = Integer.valueOf(sa[3].substring(1, 3), 16);
		int g = Integer.valueOf(sa[3].substring(3, 5), 16);
		int b = Integer.valueOf(sa[3].substring(5, 7), 16);
		over.setColorFill(new BaseColor(r, g, b));
		int fontSize = Integer.parseInt(sa[6]);
		over.setFontAndSize(bf, fontSize);

		int hh = fontSize;
		int nHalfWidths = 0;// 可能中英混排，自己计算字串长度
		for (int i = 0; i < sFmt.length(); i++)
		{
			if (sFmt.charAt(i) >= 0x80)
				nHalfWidths += 2;
			else
				nHalfWidths++;
		}

		// For example, 4 ASCII and 2 wide characters at size 10 give nHalfWidths 8 and ww 40 points.
		int ww = (nHalfWidths * fontSize) / 2;

		float realX = 0, realY = 0;
		// Offsets here are millimetres from the barcode's lower-left corner; 10 mm adds about
		// 28.35 points.
		if (fBCX > 0 || fBCY > 0)
		{
			// 有二维码作为参考位
			realX = fBCX + Integer.parseInt(sa[1]) * 72 / 25.4f;
			realY = fBCY + Integer.parseInt(sa[2]) * 72 / 25.4f;
		}

		float fPosX = Integer.parseInt(sa[1]), fPosY = Integer.parseInt(sa[2]);
		if (angle > 0)
		{
			// 需要旋转的angle
			// 坐标为千分比，以文字中心为基准，使用旋转矩阵
			// 原点是左下角
			double nAnglePI = angle * Math.PI / 180;
			float rSin = (float) Math.sin(nAnglePI);
			float rCos = (float) Math.cos(nAnglePI);
			// The position is per mille of the page and marks the text centre, so half of the
			// rotated box is subtracted; at 90 degrees this is x + hh/2 and y - ww/2, and any
			// barcode-based position is ignored.
			realX = pagesize.getWidth() * fPosX / 1000f - (ww * rCos - hh * rSin) / 2;
			realY = pagesize.getHeight() * fPosY / 1000f - (ww * rSin + hh * rCos) / 2;

			over.setTextMatrix(rCos, rSin, -rSin, rCos, realX, realY);
		}
		else
		{
			if (fBCX > 0 || fBCY > 0)
			{
				// 使用上面以二维码为参考计算的坐标
				;
			}
			else if ((optFlag & 8) > 0)
			{
				// 需要逻辑计算坐标
				realX = pagesize.getWidth() * fPosX / 1000f;
				realY = pagesize.getHeight() * fPosY / 1000f;
			}
			else
			{
				// 根据千分比计算坐标
				realX = (pagesize.getWidth() - ww) * fPosX / 1000;
				realY = (pagesize.getHeight() - hh) * fPosY / 1000;
			}
			over.setTextMatrix(realX, realY);
		}

		// 需要有透明度
		if ((optFlag & 4) > 0)
		{
			PdfGState gstate = new PdfGState();
			// Flag bit 4 lowers fill opacity to 25%; bit 8 above anchors the text's corner at the
			// per-mille point instead of scaling over the free space.
			gstate.setFillOpacity(0.25f);
			over.setGState(gstate);
		}

		// 如果有换行符
		if (sFmt.indexOf("&#10;") >= 0)
		{
			String[] fm = sFmt.split("&#10;");
			for (int m = 0; m < fm.length; m++)
			{
				// 在文字坐标系中下移一行，旋转的文字也沿其方向换行
				if (m > 0)
					over.moveText(0, -fontSize);
				over.showText(fm[m]);
			}
		}
		else
		{
			over.showText(sFmt);
		}
		over.endText();
		over.restoreState();
	}

	/**
	 * Replaces the first "[...symbol" marker with its digit field increased by nBase - 1; e.g.
	 * "[A000123+iPage]" on page 3 becomes "A000125", and a marker with no '[' before it is
	 * returned unchanged.
	 */
	private static String IncreaseNumStr(String sFmt, String sSymbol, int nBase)
	{
		int endPos = sFmt.indexOf(sSymbol);
		int bgnPos = sFmt.lastIndexOf('[', endPos);
		if (bgnPos < 0)
			return sFmt;
		String sOld = sFmt.substring(bgnPos, endPos + sSymbol.length());
		String tmpFmt = sFmt.substring(bgnPos + 1, endPos);

		int bitSize = 0, nPosIdx = 0;
		int nEndIdx;
		// 是否有自定义的数字位：格式为 ..._起始位置_位数，否则取末尾6位
		int nLenSep = tmpFmt.lastIndexOf('_');
		// With a suffix, "[X12345_1_3+iCopy]" takes 3 digits from index 1, so "123" on copy 2
		// gives "X12445"; with no suffix the last 6 characters are the counter.
		if (nLenSep > 0)
		{
			int nPosSep = tmpFmt.lastIndexOf('_', nLenSep - 1);
			nPosIdx = Integer.valueOf(tmpFmt.substring(nPosSep + 1, nLenSep));
			bitSize = Integer.valueOf(tmpFmt.substring(nLenSep + 1));
			nEndIdx = nPosSep;
		}
		else
		{
			nEndIdx = tmpFmt.length();
			bitSize = 6;
			nPosIdx = tmpFmt.length() - bitSize;
		}

		// If the digit field does not fit before the "_pos_len" suffix, the marker is left in the
		// text unchanged.
		if (nPosIdx + bitSize > nEndIdx)
			return sFmt;
		String sHead = tmpFmt.substring(0, nPosIdx);
		String sTail = tmpFmt.substring(nPosIdx + bitSize, nEndIdx);
		String currBasestr = tmpFmt.substring(nPosIdx, nPosIdx + bitSize);

		int num = Integer.valueOf(currBasestr);
		num += nBase - 1;// 从1开始的，这里相当于也是一个基数。
		// Builds a zero-padding format of the field width, "%06d" for 6 digits, so the counter
		// keeps its width until it grows past it.
		String sNewFmt = String.format("%%%02dd", bitSize);
		sNewFmt = sHead + String.format(sNewFmt, num) + sTail;
		return sFmt.replace(sOld, sNewFmt);
	}

}
