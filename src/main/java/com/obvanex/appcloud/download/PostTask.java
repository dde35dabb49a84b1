/*
 * HttpTask variant that sends the given name-value pairs as a UTF-8 form-encoded POST with a null
 * tag. Headers, abort and callbacks all come from HttpTask.
 */
package com.obvanex.appcloud.download;

import android.content.Context;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * 异步POST表单请求
 */
public class PostTask extends HttpTask {

	private final List<NameValuePair> params;

	public PostTask(Context context, List<NameValuePair> params, HttpHelper.ResultListener listener) {
		super(context, null, listener);
		this.params = params;
	}

	@Override
	protected HttpUriRequest createRequest(String url) throws Exception {
		// Unlike HttpTask's GET, the URL is used as given, without escaping.
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		return post;
	}
}
