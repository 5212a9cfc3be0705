/*
 * Asks for a file name and a directory, then writes the current ImageJ image as a
 * PackBits-compressed TIFF through the ImageIO TIFF writer. run only hands off to saveActiveImage,
 * which stops quietly on a cancelled dialog or chooser and logs a message when no image is open or
 * its depth is unsupported.
 */
import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.GenericDialog;
import ij.io.DirectoryChooser;
import ij.plugin.PlugIn;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class PackBits_save_activeIMG_headless implements PlugIn  {
    int thread_num_ = 0;
    static String result_ = new String();
	
	public void run(String arg)
	{
    saveActiveImage(); 
}	
	public void saveActiveImage()
	{
        String savefile ="";
        GenericDialog gd = new GenericDialog("PackBits save");
        gd.addStringField("filename", savefile, 30); 
        gd.showDialog();
        if (gd.wasCanceled() ) return;
        savefile = gd.getNextString();        
        DirectoryChooser dc=new DirectoryChooser("Save directory");
        // A null directory means the chooser was cancelled; the name is appended directly, so
        // "/data/" plus "cells" gives "/data/cells.tif".
        String savepath=dc.getDirectory(); 
        if (savepath == null) return;
        ImagePlus imp=WindowManager.getCurrentImage();
        if (imp == null) { IJ.log("There is no image to save"); return; }
        int depth=imp.getBitDepth();
        // Only 8-bit and 24-bit RGB images continue; 16-bit and 32-bit ones are refused.
        if(depth!=8 && depth!=24)
        {
            IJ.log("The image is not 8/24bit, cannot be PackBits");
           
            return;
        }
        BufferedImage img=imp.getBufferedImage();
        // next() takes the first registered TIFF writer and throws NoSuchElementException if none
        // exists.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("TIFF").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream( new File(savepath+savefile+".tif") )) {
            writer.setOutput( out );
            ImageWriteParam param = writer.getDefaultWriteParam();
            // Explicit mode must be set before setCompressionType is accepted.
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionType("PackBits");
            writer.write(null, new IIOImage(img, null, null), param);
        } catch(IOException e) {
            e.printStackTrace();
            IJ.log("The image could not be saved: "+e.getMessage());
        }
        // Reached whether or not the write failed, so the writer's resources are released either
        // way.
        writer.dispose();
        imp.unlock();
	}
}
