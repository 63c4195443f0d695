/*
 * Static helpers, with no instances allowed, that turn images into bytes or files: an ImageView's
 * drawing becomes JPEG bytes, a bitmap is written to a path as PNG, and a URL becomes a file path
 * under a cache directory.
 */
package cn.selrilor.common.bitmap;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ImageUtils {
	private ImageUtils(){
		
	}
	
	/**
     * 此方法是将ImageView里面加载的图片转换为JPEG格式的byte[]
     */
    public static byte[] getBytesFromImageView(ImageView imageView){
        
        byte[] data = null;
        imageView.setDrawingCacheEnabled(true);
        Bitmap cache = imageView.getDrawingCache();
        // The cache is copied before the next line switches it off, because disabling the drawing
        // cache destroys it; if no cache exists the method returns null.
        Bitmap bmp = cache != null ? Bitmap.createBitmap(cache) : null;
        imageView.setDrawingCacheEnabled(false);
       
        if(bmp!=null){
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
            data = os.toByteArray();
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
       
        return data;
    }

	    /**
	     * 根据url在缓存目录下创建缓存文件路径
	     * @param cacheDir
	     * @param url
	     * @return 编码失败时返回null
	     */
	public static String createPath(File cacheDir,String url){
	    	
		String path = null;
		try {
			// Stars are removed, then the URL is percent-encoded so slashes and spaces cannot
			// create subfolders; for example "a/b c*" becomes "a%2Fb+c". A null url throws instead
			// of returning null.
			path = cacheDir.getAbsolutePath() + File.separator + URLEncoder.encode(url.replace("*", ""), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return path;
	    }

	public static boolean writeToFile(Bitmap bitmap, String savedPath){
		OutputStream outputStream = null;
		boolean writeResult = false;
		try {
			// The buffer is 6144 bytes. The stream is closed in finally whether compress succeeds
			// or throws, and any exception leaves the result false.
			outputStream = new BufferedOutputStream(new FileOutputStream(savedPath), 3 * 2048);
			writeResult = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
		} catch(Exception exception){
			exception.printStackTrace();
		} finally{
			try {
				if(outputStream != null){
					outputStream.close();
				}
			} catch (IOException ioException) {
				ioException.printStackTrace();
			}
		}
		return writeResult;
	}





}
