/*
 * Uploads form fields and files as one multipart POST to the URL given as the first execute
 * argument. Each map entry becomes a UTF-8 text part, and every file path becomes a part named
 * headpic. An HTTP 200 returns the body text; any other status or any exception returns null.
 * onPostExecute turns that into a handler message. For what 95 it reads headpicurl from the reply
 * and saves it to the user info and to preferences. On a token error it opens the login page
 * instead.
 */
package com.lannovik.trafficbank.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonObject;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.bean.ReturnBody;
import com.lannovik.trafficbank.net.CustomMultipartEntity;
import com.lannovik.trafficbank.utils.DialogUtil;
import com.lannovik.trafficbank.utils.LogUtil;
import com.lannovik.trafficbank.utils.NetworkUtil;
import com.lannovik.trafficbank.utils.PreferencesUtil;
import com.lannovik.trafficbank.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class UploadTask extends AsyncTask<String, Void, String> implements
		CustomMultipartEntity.ProgressListener {

	private final static String TAG = UploadTask.class.getSimpleName();

	private Context mContext;
	private Handler mHandler;
	/**
	 * Holds paths, not File objects; each is wrapped only when the request is built.
	 */
	private List<String> fileList;
	private Map<String, String> map;
	private int mMsgWhat;

	public UploadTask(Context context, Handler handler, int msgKey, Map<String, String> map,
			List<String> fList) {
		mContext = context;
		mHandler = handler;
		mMsgWhat = msgKey;
		this.fileList = fList;
		this.map = map;
	}

	/**
	 * The single-file form wraps fPath in a one-element list, so doInBackground handles both
	 * constructors the same way.
	 */
	public UploadTask(Context context, Handler handler, int msgWhat, Map<String, String> map, String fPath) {
		mContext = context;
		mHandler = handler;
		mMsgWhat = msgWhat;
		fileList = new ArrayList<>();
		fileList.add(fPath);
		this.map = map;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		DialogUtil.showProgress(mContext, R.string.wait);
	}

	@Override
	protected String doInBackground(String... params) {

		// execute must be given the URL. Calling it with no arguments throws
		// ArrayIndexOutOfBoundsException here.
		HttpPost post = new HttpPost(params[0]);
		// 文本字段的编码
		Charset charset = Charset.forName("UTF-8");
		// The entity receives this task as its progress listener, so transfer progress is reported
		// to transferred.
		CustomMultipartEntity multipart = new CustomMultipartEntity(
				UploadTask.this);
		try {
			// 需要上传的公共字段
			if (map != null) {
				Iterator<Entry<String, String>> iter = map.entrySet()
						.iterator();
				while (iter.hasNext()) {
					Entry<String, String> entry = iter.next();
					multipart.addPart(entry.getKey(), new StringBody(entry
							.getValue(), charset));
				}
			}

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// A null or empty list sends the fields only.
		if (fileList != null && fileList.size() != 0) {
			for (int i = 0; i < fileList.size(); i++) {
				LogUtil.d(fileList.get(i));
				File file = new File(fileList.get(i));
				// Every file uses the same part name, so two paths produce two headpic parts in
				// one body.
				multipart.addPart("headpic", new FileBody(file));
			}
		}

		HttpClient client = new DefaultHttpClient();
		// Only the connect timeout is set, at 8 * 1000 = 8000 ms; reading the response has no
		// timeout set here.
		HttpConnectionParams.setConnectionTimeout(client.getParams(),
				8 * 1000); // 设置连接超时
		post.setEntity(multipart);
		try {
			HttpResponse response = client.execute(post);
			LogUtil.d("upload code:" + response.getStatusLine().getStatusCode());
			// Only status 200 returns the body. A 500, for example, falls through to return null,
			// just like an exception.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(response.getEntity(), "utf-8");
				LogUtil.d("upload resut:" + result);
				return result;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even on the early return, after EntityUtils has already read the body into a
			// String.
			client.getConnectionManager().shutdown();
		}

		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		DialogUtil.dismissProgress();
		Message message = Message.obtain();
		message.what = mMsgWhat;
		Bundle bundle = message.getData();

		// null covers both non-200 responses and exceptions, so the handler cannot tell them
		// apart.
		if (result == null) {
			if (mHandler != null && mMsgWhat >= 0) {
				bundle.putBoolean("is_success", false);
			}
		} else {
			if (mHandler != null && mMsgWhat >= 0) {
				// Only 95 is parsed. For any other what value, a non-null reply sends a message
				// whose bundle has no keys.
				switch (mMsgWhat) {
				case 95:
					// NetworkUtil.getReturnBody may give null; each branch below checks for that
					// before use.
					ReturnBody returnBody = NetworkUtil.getReturnBody(result);
					if (returnBody != null && returnBody.isSuccess()) {
						try {
							JsonObject contentObject = returnBody
									.getMsgContent();
							LogUtil.d("contentObject "
									+ contentObject.toString());
							String headpicUrl = contentObject
									.get("headpicurl")
									.getAsString();
							Utils.getUserInfo().setIconUrl(headpicUrl);
							bundle.putBoolean("is_success", true);
							
							//保存到本地
							PreferencesUtil.putString(mContext.getApplicationContext(), "headpicurl", headpicUrl);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (returnBody != null && returnBody.isTokenError()) {
						// A token error sends the user to login, and no is_success flag is put in
						// the bundle.
						Utils.goLoginPage(mContext);
					} else {
						bundle.putBoolean("is_success", false);
						// When the reply could not be parsed, error_desc is stored as null.
						bundle.putString("error_desc",
								returnBody != null ? returnBody.getErrordescription() : null);
					}
					break;
				}
			}
		}

		// getData() creates the bundle when it is absent, so this send depends only on the handler
		// and the what value.
		if (mHandler != null && mMsgWhat >= 0 && bundle != null) {
			mHandler.sendMessage(message);
		}

	}

	@Override
	public void transferred(int num) {
	}

}
