/*
 * Sends an image that is already encoded into the parameter map as an ordinary POST, using the
 * upload timeout from BaseService.
 */
package com.dalvadex.paijinbao.service;

import java.util.Map;

/**
 * 图片上传（头像）：图片已编码为字符串放在参数中，以普通表单提交
 */
public class UploadService {

	/**
	 * @param params 参数（含编码后的图片）
	 * @param url 请求地址
	 * @return 返回内容，失败时返回null
	 */
	public static String uploadImage(Map<String, Object> params, String url) {
		return BaseService.doPost(url, params, BaseService.UPLOAD_TIMEOUT);
	}
}
