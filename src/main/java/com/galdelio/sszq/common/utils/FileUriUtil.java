/*
 * Builds URLs for files stored under SSZQBaseApplication.qiNiuDomainName by appending the key. The
 * thumbnail variants also add an imageView2 width query.
 */
package com.galdelio.sszq.common.utils;

import com.galdelio.sszq.common.SSZQBaseApplication;

public class FileUriUtil {

	/**
	 * 得到七牛存储空间资源外链
	 * 
	 * @param key
	 *            七牛资源名称
	 * @return
	 */
	public static String getQiNiuFileUrl(String key) {
		// A null key gives the bare domain rather than the domain followed by "null".
		if (key == null)
			return SSZQBaseApplication.qiNiuDomainName;
		return SSZQBaseApplication.qiNiuDomainName + key;

	}

	/**
	 * 得到七牛云上图片的缩略图地址
	 * @param key 七牛云上图片的外链
	 * @return
	 */
	public static String getQiNiuThumbnailUrl(String key) {
		return getQiNiuThumbnailUrl(key, 200);
	}

	/**
	 * 得到七牛云上图片的缩略图地址
	 * @param key
	 * @param size
	 * @return
	 */
	public static String getQiNiuThumbnailUrl(String key , int size) {
		if (key == null) { return SSZQBaseApplication.qiNiuDomainName; }
		if (key.contains("https://") || key.contains("http://")) {// 已是外链的地址
			return key + "?imageView2/2/w/" + size;
		} else {
			return SSZQBaseApplication.qiNiuDomainName + key + "?imageView2/2/w/" + size;
		}
	}


}
