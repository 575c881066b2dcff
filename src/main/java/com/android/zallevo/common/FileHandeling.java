/*
 * Groups file and bitmap helpers for an Activity: mapping a content URI to a file path, cutting a
 * file into 1 MB chunk files, decoding bitmaps at full or reduced size, drawing a view into a
 * bitmap, saving a bitmap to the media store, finding a party video on external storage, and
 * turning files or bitmaps into Base64 text. The Activity given to the constructor supplies the
 * content resolver and the chunk directory; the static methods need no instance. Most methods
 * catch exceptions, print the trace and return null or an empty result, while both split methods
 * rethrow.
 */
package com.android.zallevo.common;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class FileHandeling {

	Activity context;

	public FileHandeling(Activity context_) {
		super();
		this.context = context_;
	}
	
	
	public String getRealPathFromURI(Uri contentUri) {
		Cursor cursor = null;
		int column_index;
		try {
			// Any failure, such as an empty cursor or a URI with no DATA column (getColumnIndex
			// gives -1), ends in the catch and yields null; the finally block closes the cursor
			// either way.
			cursor = context.getContentResolver().query(contentUri, null, null, null, null);
			cursor.moveToFirst();
			column_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			return cursor.getString(column_index);
		} 
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		finally {
			if (cursor != null)
				cursor.close();
		}

	}
	
	public void splitFile(File f) throws Exception {
		try {
            int partCounter = 1;
			// Each non-empty read of up to 1 MB becomes its own file, Part_1, Part_2 and so on, in
			// the directory from myClass.makeDir, and a file left from an earlier run under the
			// same name is overwritten.
			int sizeOfFiles = 1048576;// 1MB
			byte[] buffer = new byte[sizeOfFiles];

			FileInputStream fis =  new FileInputStream(f);	
			BufferedInputStream bis = new BufferedInputStream(fis);

            int bytesAmount = 0;
            while ((bytesAmount = bis.read(buffer)) > 0) {
                //write each chunk of data into separate file with different
				// number in name
            	MyClass myClass = new MyClass();
                String filePartName =  new File(myClass.makeDir(context),"Part_"+(partCounter++)).getAbsolutePath();
                File newFile = new File(filePartName);
                newFile.createNewFile();
				FileOutputStream out = new FileOutputStream(newFile);
				out.write(buffer, 0, bytesAmount);
				out.close();
            }
            bis.close();
		} 
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	public ArrayList<String> splitFileTobase64(File f) throws Exception {
		ArrayList<String> base64 = null;
		try {
            // Numbering starts at 0 here, so the files are ChunkPart_0, ChunkPart_1 and so on; the
            // returned list holds those bare names in order, not Base64 text and not full paths.
            int partCounter = 0;
			int sizeOfFiles = 1048576;// 1MB
			byte[] buffer = new byte[sizeOfFiles];

			base64 = new ArrayList<String>();
				
			FileInputStream fis =  new FileInputStream(f);	
			BufferedInputStream bis = new BufferedInputStream(fis);

            int bytesAmount = 0;
            while ((bytesAmount = bis.read(buffer)) > 0) {
                //write each chunk of data into separate file with different
				// number in name
            	MyClass myClass = new MyClass();
            	int temp = partCounter++;
                File newFile = new File(myClass.makeDir(context),"ChunkPart_"+(temp));
                
                base64.add("ChunkPart_"+(temp));
                newFile.createNewFile();
				FileOutputStream out = new FileOutputStream(newFile);
				out.write(buffer, 0, bytesAmount);
				out.close();
		
            }
            bis.close();
		} 
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return base64;
	}
	
	/**
	 * Get the size-reduced bitmap.
	 */
	public Bitmap getCompressBitmapFromPath(String filePathForOriginal)
	{
		Bitmap temp=null;
		try
		{
		    /** Read the image bounds, then decode it with a sample size */
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            InputStream is = context.getContentResolver().openInputStream(Uri.parse("file://" + filePathForOriginal));
            BitmapFactory.decodeStream(is, null, o);
            is.close();

            final int REQUIRED_SIZE=200;

            int width_tmp=o.outWidth, height_tmp=o.outHeight;
            int scale=1;
            while(true){
                // Halves both sides while each half stays at least 200, doubling the sample size
                // each time. A 1600x1200 image goes to 800x600 (scale 2), then 400x300 (scale 4),
                // then stops because 150 < 200, so it decodes at about 400x300; a side under 400
                // keeps scale 1.
                if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE)
                    break;
                width_tmp/=2;
                height_tmp/=2;
                scale*=2;
            }
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize=scale;
            o2.inPreferredConfig = Bitmap.Config.RGB_565;
            is = context.getContentResolver().openInputStream(Uri.parse("file://" + filePathForOriginal));
            temp = BitmapFactory.decodeStream(is, null, o2);
            is.close();
           
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
		
	}
	public Bitmap getOriginalBitmapFromPath(String photoPath) {
		
		Bitmap bitmap = null; 
		try {
			/** Get the original bitmap. */
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bitmap = BitmapFactory.decodeFile(photoPath, options);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	public static Bitmap loadBitmapFromView(View v) {
		// The view must already be laid out, since a zero width or height makes createBitmap
		// throw. Its background is set to white first and stays white afterwards, so transparent
		// areas come out white.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		v.setBackgroundColor(Color.WHITE);
		v.draw(c);
		return b;
	}
	
	public Uri getImageUri(Activity inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		String path = MediaStore.Images.Media.insertImage(
				inContext.getContentResolver(), inImage, "Title", null);
		// insertImage returns null when the media store insert fails, and that is passed on as a
		// null Uri.
		return path == null ? null : Uri.parse(path);
	}

	/**
	 * Finds a file in the party video folder whose last "_" part matches the
	 * last path segment of the given name; returns "NO" if none is found.
	 */
	public static String getSdcardFilePath(final String strfile) {
		String[] strArr = strfile.trim().split("/");
		String sdCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"Winkle Meet Party Video"+"/";
		File path = new File(sdCardRoot);
		if (path.exists()) {
			String[] fileNames = path.list();
			for (int i = 0; i < fileNames.length; i++) {
				String[] temp = fileNames[i].trim().split("_");
				
				// For strfile "videos/clip.mp4", a stored file "123_clip.mp4" matches, and the
				// first match in listing order wins.
				if (strArr[strArr.length-1].equalsIgnoreCase(temp[temp.length-1])) {
					return sdCardRoot + fileNames[i];
				}
			}
		}
		return "NO";
	}

	public static byte[] convertStreamToByteArray(InputStream is)
			throws Exception {
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			byte[] buff = new byte[10240];
			int i = Integer.MAX_VALUE;
			while ((i = is.read(buff, 0, buff.length)) > 0) {
				baos.write(buff, 0, i);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return baos.toByteArray(); // be sure to close InputStream in calling
									// function
	}
	
	public String getBase64FromBitmap(Bitmap bitmap) {
		String base64 = null;
		try {
			ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
			byte[] b = byteArrayBitmapStream.toByteArray();
			base64 = Base64.encodeToString(b, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return base64;
	}
	
	public String getBase64FromByteArray(byte[] byteArray) {
		String base64 = null;
		try {
			base64 = Base64.encodeToString(byteArray, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return base64;
	}

	public byte[] convertFileToByteArray(File file) throws Exception {
		ByteArrayOutputStream baos = null;
		try {
			FileInputStream fis;
				fis = new FileInputStream(file);
			
			baos = new ByteArrayOutputStream();
			byte[] buff = new byte[10240];
			int i = Integer.MAX_VALUE;
			while ((i = fis.read(buff, 0, buff.length)) > 0) {
				baos.write(buff, 0, i);
			}
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return baos.toByteArray();
	}
	
	public ArrayList<String> wholeFileBase64(String filePath){
		
		ArrayList<String> chunk = new ArrayList<String>();
		try {
			File file = new File(filePath);
			if(file.exists())
			{
				System.gc();
				
				// If the file can't be read, the null bytes give a null Base64 string, the length
				// call below throws, and the catch returns an empty list.
				String base64_ = getBase64FromByteArray(convertFileToByteArray(file));
				int fileLength = (int) file.length() ;
				Log.v("FileSplittTag", "fileLength ::::: "+fileLength+" :::: "+base64_.length());
				Log.v("FileSplittTag", "fileLength ::::: "+filePath.contains(".mp4"));
				Log.v("FileSplittTag", "fileLength ::::: "+filePath.contains(".jpg"));
				Log.v("FileSplittTag", "fileLength ::::: "+filePath.contains(".png"));
				// The chunk length comes from the raw byte count but slices Base64 text, which is
				// about 4/3 longer and has a line break every 76 characters under Base64.DEFAULT,
				// so there are more chunks than the divisor. A 2,000,000-byte .mp4 takes the
				// divide-by-8 branch and gets 250,000-character chunks over roughly 2,700,000
				// characters, which makes about 11 chunks.
				int fileSplit = fileLength/5;
				if(filePath.contains(".mp4"))
				{
					if(fileLength>10000000)
					{
						fileSplit = fileLength/10;
					}
					else
					{
						if(fileLength>1000000)
						{
							fileSplit = fileLength/8;
						}
						else
						{
							fileSplit = fileLength/5;
						}
					}
				}
				else
				{
					fileSplit = fileLength/5;
				}
				Log.v("FileSplittTag", "fileSplit ::::: "+fileSplit);
				// Splitter.fixedLength rejects a length of 0, so a file under 5 bytes throws here
				// and the method returns an empty list, as it does for a missing file.
				String[] tokens = Iterables.toArray(Splitter.fixedLength(fileSplit).split(base64_), String.class);
				chunk = new ArrayList<String>(Arrays.asList(tokens));
				Log.v("FileSplittTag", "chunk ::::: "+chunk.size());
			}
			
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return chunk;
	}
}
