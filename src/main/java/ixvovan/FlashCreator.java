/*
 * Builds an ActionScript class that stacks the given image or SWF files as layers, compiles it
 * with the Flex OEM compiler into a SWF, and removes the temporary source. Callers set files, each
 * with a fileName and a non-null colors_map, and outputFile, then call start or Generate. Generate
 * sorts the files by layer, reads each file's pixel size to size the stage, writes FirstLogo.as to
 * the working directory with one embedded class per file, plus start colours and print types, and
 * builds it into output/outputFile. The notifier is told when work starts and ends.
 */
package ixvovan;

import com.flagstone.transform.FSMovie;

import flex2.tools.oem.Application;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/***  Class FlashCreator for generating a flash file from the specified parts images.
 */
public class FlashCreator extends Thread  {

    /**
     * Gets WorkStarted at the start of Generate and WorkCompleted at its end, even when writing or
     * compiling failed, because those errors are caught and printed.
     */
    private INotifier notifier;
    
    public FlashCreator(INotifier notifier) {
        this.notifier = notifier;
    }

    public static String newline = System.getProperty("line.separator");
    /**
     * Sorted in place by Generate, so the caller's list order changes.
     */
    public ArrayList<FileInfo> files;
    /**
     * A file name resolved under the output directory in user.dir.
     */
    public String outputFile;

    public class LayerComparator implements Comparator<FileInfo> {
        public LayerComparator() {
        }

        /**
         * Ascending by layer; Collections.sort is stable, so files with equal layers keep their
         * input order.
         */
        public int compare(FileInfo fsx, FileInfo fsy) {
            if (fsx.layer > fsy.layer)
                return 1;
            if (fsx.layer < fsy.layer)
                return -1;
            return 0;
        }
    }

    /**
     * One entry per file whose size could be read, appended in sort order; only the maxima are
     * used.
     */
    ArrayList<Integer> img_widths = new ArrayList<Integer>();
    ArrayList<Integer>img_heights = new ArrayList<Integer>();
    
    /**
     * Reads the width and height of image 0 with the first ImageIO reader for the file; if no
     * reader matches, next() throws, and the file adds no size.
     */
    protected void getImageSize(String filename)
        {
            try {
                File f = new File(filename);
                ImageInputStream iis = ImageIO.createImageInputStream(f);

                Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
                ImageReader reader = readers.next();
                reader.setInput(iis, true);        

                img_widths.add(reader.getWidth(0));
                img_heights.add(reader.getHeight(0));
                reader.dispose();
                iis.close();
               
            }
            catch(Exception ex) {
                System.out.println(ex.getMessage());
            }
        }

    /**
     * SWF frame sizes are in twips, 20 to a pixel, so dividing by 20 gives pixels; for example,
     * 11000 twips gives 550.
     */
    protected void getFlashSize(String fileName) {
        try {
            FSMovie mov = new FSMovie(fileName);
            img_widths.add(mov.getFrameSize().getWidth()/20);
            img_heights.add(mov.getFrameSize().getHeight()/20);
        }
        catch(Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /***  Compile Flash file
     *
     * */
    public void Generate() {
        notifier.WorkStarted();
        
        StringBuilder sb = new StringBuilder();

        // Sorting first makes Layer numbering and addChild order follow the layer value, so lower
        // layers are added first and end up drawn underneath.
        Collections.sort(files, new LayerComparator());

        for(int i=0; i<files.size(); i++) {
            // The suffix check is case-sensitive; any other name is read as a bitmap image.
            if(files.get(i).fileName.endsWith(".swf")) {
                getFlashSize(files.get(i).fileName);
            }
            else {
                getImageSize(files.get(i).fileName);
            }
        }

        // Width and height are maxima taken separately: files of 300x100 and 150x250 give a
        // 300x250 stage; 200 is used when no size was read.
        int max_width = 200;
        if(img_widths.size() > 0)
            max_width = Collections.max(img_widths);
      
        int max_height=200;
        if(img_heights.size() > 0)
            max_height = Collections.max(img_heights);

        sb.append("package" + newline);
        sb.append("{" + newline);

        sb.append("import flash.display.Bitmap;"+newline);
        sb.append("import flash.display.BitmapData;"+newline);
        sb.append("import flash.display.DisplayObject;"+newline );
        sb.append("import flash.display.Sprite;"+newline);
        sb.append("import flash.geom.ColorTransform;"+newline);
        sb.append("import flash.system.Security;"+newline);

        // Used both as the class name and as the .as file name; the constructor name written below
        // is the literal FirstLogo, so the two must stay equal.
        String logoName = "FirstLogo";
        sb.append("[SWF(backgroundColor=\"#ffffff\", frameRate=\"24\", width=\""+max_width+"\", height=\""+max_height+"\")]"+newline);
        sb.append("public class "+logoName+" extends Sprite implements ILayeredImage"+newline+"{" + newline);
        
        for(int i=0; i<files.size(); i++) {
            // Embeds each file by its absolute URI path, with %20 turned back into spaces, under a
            // 1-based class name; for example, the third sorted file becomes Layer3.
            sb.append("[Embed(source=\""+ new File(files.get(i).fileName).toURI().getRawPath().replaceAll("%20", " ")+"\")]" + newline);
            sb.append("var Layer"+Integer.toString(i+1)+":Class;"+newline);
        }
      
        sb.append("private function init(): void{"+newline);
        sb.append("mouseChildren = false;"+newline);
        sb.append("mouseEnabled = false;"+newline);

        // The first pass declares pic and later passes reassign it; each addChild goes on top, so
        // child index i is file i.
        for(int i=0; i<files.size(); i++) {
            if(i==0) {
                sb.append("var pic : DisplayObject = new Layer1();"+newline);
            }
            else {
                sb.append("pic = new Layer"+Integer.toString(i+1)+"();"+newline);
            }
            sb.append("addChild(pic);"+newline);
        }

        // A stage-sized bitmap is added after every file layer, so it sits on top of them all.
        sb.append("var glayer:Bitmap = new Bitmap(new BitmapData("+max_width+","+max_height+",true, 0x01FFFFFF));"+newline);
        sb.append("addChild(glayer);"+newline);

        sb.append("_startColors = new Array();"+newline);
        sb.append("_startPrintTypes = new Array();"+newline);
        ArrayList<String> cols = new ArrayList<String>();
        // For each file, _startColors[i] gets every colors_map entry, and cols[i] gets the value
        // whose key equals druckart, or null when none matches, so cols stays index-aligned with
        // the files.
        for(int i=0; i<files.size(); i++) {
            FileInfo fi = files.get(i);
            boolean added = false;
            sb.append("_startColors["+i+"]=new Array();"+newline);
            for(String key: fi.colors_map.keySet()) {
                // hex_value is written unquoted, so it is emitted as a numeric literal.
                sb.append("_startColors["+i+"][\""+key+"\"]="+fi.colors_map.get(key).hex_value+";"+newline);
                if(key.equals(fi.druckart)) {
                    cols.add(fi.colors_map.get(key).hex_value);
                    added = true;
                }
            }
            if(!added)
                cols.add(null);
            // Java concatenation writes the text null when druckart is null.
            sb.append("_startPrintTypes["+i+"]=\""+files.get(i).druckart+"\";"+newline);
        }

        sb.append("}" + newline);
        sb.append("private var _layers:Array;"+newline);
        sb.append("private var _startColors:Array;"+newline);
        sb.append("private var _startPrintTypes:Array;"+newline);

        sb.append("public function get startColors():Array{ return _startColors; } "+newline);
        sb.append("public function get startPrintTypes():Array{ return _startPrintTypes; } "+newline);

        sb.append("public function get layers():Array{ return _layers }; "+newline);
        // The generated constructor runs init to add the children, then finish to collect and
        // colour them.
        sb.append("public function FirstLogo():void {"+newline);
        sb.append("init();"+newline);
        sb.append("finish();}"+newline);
        
        sb.append("public function setLayerColor(layer:DisplayObject, color:uint):void{ "+newline);
        sb.append("var colc:ColorTransform = new ColorTransform();colc.color = color;layer.transform.colorTransform = colc; } "+newline);
        
        sb.append("private function finish():void{"+newline);
        sb.append("_layers = new Array(); "+newline);
        // Stops before the last child, the bitmap from init, so _layers holds only the file
        // layers.
        sb.append("for(var i:int = 0; i<numChildren-1; i++){"+newline);
        sb.append("var l:DisplayObject = getChildAt(i);"+newline);
        sb.append("_layers.push(l);"+newline);
        sb.append("}"+newline);
        // Colours child i only where a matching colour was found; index i is file i because of the
        // add order above.
        for(int i=0; i<cols.size();i++) {
            if(cols.get(i) != null) {
                sb.append("setLayerColor(getChildAt("+i+"),"+cols.get(i)+");"+newline);
            }
        }

        // Closes finish, then the class, then the package.
        sb.append(" } } }" + newline);
        BufferedWriter bw = null;
        try {
            // If writing fails, the error is printed and compilation is still attempted.
            bw = new BufferedWriter(new FileWriter(System.getProperty("user.dir") + File.separator + logoName+".as"));
            bw.write(sb.toString());
        }
        catch(Exception ex) {
            System.out.println(ex.getMessage());
        }
        finally {
            if (bw != null) try { bw.close(); } catch (Exception ex) { System.out.println(ex.getMessage()); }
        }

        System.out.println("Compilation starting...");
        try {
            Application app = new Application(new File(System.getProperty("user.dir") + File.separator + logoName+".as"));
            app.setOutput(new File(System.getProperty("user.dir") + File.separator + "output" + File.separator + outputFile));
            app.build(true);
        }
        catch(Exception ex) {
            System.out.println(ex.getMessage());
        }
        System.out.println("Done.");
        // Success is judged only by whether the output file exists after the build.
        if(new File(System.getProperty("user.dir") + File.separator + "output" + File.separator + outputFile).exists())
            System.out.println("SWF file "+System.getProperty("user.dir") + File.separator + "output" + File.separator + outputFile+" successfully created");
        else {
            System.out.println("SWF file not created");
        }
        // The temporary source is deleted whether or not the build succeeded.
        new File(System.getProperty("user.dir") + File.separator +  logoName+".as").delete();
        notifier.WorkCompleted();
    }

    /**
     * The thread entry point; calling Generate directly runs the same work on the caller's thread.
     */
    public void run() {
        Generate();
    }
}
