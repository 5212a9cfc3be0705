/*
 * Checks a headless plug-in that saves the current image as a PackBits TIFF. The helper hands the
 * plug-in an image and its dialog answers, then returns the file it should write. The tests check
 * an 8-bit image round trip and that a 16-bit image is refused.
 */
import static org.junit.Assert.*;

import ij.IJ;
import ij.ImagePlus;
import ij.Macro;
import ij.WindowManager;
import ij.io.FileInfo;
import ij.process.ByteProcessor;
import ij.process.ImageProcessor;
import ij.process.ShortProcessor;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PackBits_save_activeIMG_headlessTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	// Runs the plug-in as ImageJ does, with the dialog's answers as macro options.
	File save(ImageProcessor ip) {
		WindowManager.setTempCurrentImage(new ImagePlus("in", ip));
		// ImageJ hands macro options only to threads whose name starts with "Run$".
		Thread.currentThread().setName("Run$_test");
		Macro.setOptions("filename=out save=" + dir.getRoot() + File.separator);
		new PackBits_save_activeIMG_headless().run("");
		// Clearing the options keeps them from leaking into the next test.
		Macro.setOptions(null);
		return new File(dir.getRoot(), "out.tif");
	}

	@Test
	public void writes8bitAsPackBits() throws Exception {
		ByteProcessor ip = new ByteProcessor(40, 30);
		for (int i = 0; i < 40 * 30; i++)
			ip.set(i, i < 600 ? i / 100 : i * 7);
		File out = save(ip);
		// On Linux, /proc/self/fd lists this process's open descriptors, so the written file must
		// not appear among them.
		for (File fd : new File("/proc/self/fd").listFiles())
			assertNotEquals("file left open", out.getCanonicalFile(), fd.getCanonicalFile());
		ImagePlus back = IJ.openImage(out.getPath());
		assertEquals(FileInfo.PACK_BITS, back.getOriginalFileInfo().compression);
		assertArrayEquals((byte[]) ip.getPixels(), (byte[]) back.getProcessor().getPixels());
	}

	@Test
	public void refuses16bit() {
		assertFalse(save(new ShortProcessor(8, 8)).exists());
	}
}
