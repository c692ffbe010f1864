/*
 * Sets up the on-disk image cache in a fixed directory on external storage, creating the directory
 * when it is missing. The directory holds one BlobCache file with set limits on entries, bytes and
 * version, wrapped in an ImageCache. One shared instance is created eagerly when the class loads.
 */
package com.ixmelio.album.cache;

import android.os.Environment;

import com.ixmelio.album.common.Log;

import java.io.File;
import java.io.IOException;

public class StoreManager {
	
	public final static int IMAGE_CACHE_MAX_ENTRIES = 5000;
	/**
	 * 200 * 1024 * 1024 = 209715200 bytes, within int range.
	 */
	public final static int IMAGE_CACHE_MAX_BYTES = 200 * 1024 * 1024;
	private final static int IMAGE_CACHE_VERSION = 3;
	private final static String IMAGE_CACHE_FILE = "c";
	
	private static StoreManager mInstance = new StoreManager();
	private ImageCache mImageCache;
	private String mStorePath=null;
	
	private final static String TAG="CacheManager";
	
	public StoreManager(){
		if(mStorePath==null){
			StringBuilder sb=new StringBuilder();
			sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
			sb.append("/");
			sb.append("ixmelio");
			sb.append("/1/");
			mStorePath=sb.toString();
		}
		File f=new File(mStorePath);
		if(!f.exists()){
			try{
				f.mkdirs();
			}catch(Exception e){
				Log.e(TAG,"初始化存储目录失败!",e);
				throw new RuntimeException("初始化存储目录失败："+e);
			}
		}
		BlobCache cache = getBlobCache(mStorePath,
				IMAGE_CACHE_FILE, IMAGE_CACHE_MAX_ENTRIES,
				IMAGE_CACHE_MAX_BYTES, IMAGE_CACHE_VERSION);
		this.mImageCache = new ImageCache(cache);
	}

	public static StoreManager getInstance() {
		return mInstance;
	}

	public ImageCache getImageCache() {
		return mImageCache;
	}

	private BlobCache getBlobCache(String loc, String filename,
			int maxEntries, int maxBytes, int version) {
		String path = loc + filename;
		BlobCache cache = null;
		// When the cache cannot be opened or created, the error is logged and null is returned.
		try {
			cache = new BlobCache(path, maxEntries, maxBytes, false, version);
		} catch (IOException e) {
			Log.e(TAG, "不能创建缓存!", e);
		}
		return cache;
	}
}
