/*
 * Collects a user name and password, posts them as a form to the login endpoint through the shared
 * Volley queue, and on success stores the session in private preferences, broadcasts LOGIN_ACTION
 * locally and closes. The login button is disabled while a request is in flight and enabled again
 * by both the success and the error listener.
 */
package cn.lorvaria.minecraftchina.usemanager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.lorvaria.minecraftchina.BaseActivity;
import cn.lorvaria.minecraftchina.MainApplication;
import cn.lorvaria.minecraftchina.R;
import cn.lorvaria.minecraftchina.util.NetAddress;
import cn.lorvaria.minecraftchina.util.ToastUtils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 用户登录: signs in with user name and password, keeps uid, logintime and userName in the
 * "minecraftchina" preferences and tells MainPage through the "cn.lorvaria.LOGIN" broadcast.
 */
public class LoginActivity extends BaseActivity {

	/**
	 * Receivers see this action only if they register with LocalBroadcastManager, because it is
	 * sent through the local broadcaster rather than system-wide.
	 */
	public static final String LOGIN_ACTION = "cn.lorvaria.LOGIN";

	private EditText edtName, edtPassword;
	private Button btnLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.res_login);
		edtName = (EditText) findViewById(R.id.et_login_name);
		edtPassword = (EditText) findViewById(R.id.et_login_password);
		btnLogin = (Button) findViewById(R.id.btn_login);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		// The name is trimmed before it is checked, sent and stored, but the password is sent
		// exactly as typed, spaces included.
		final String name = edtName.getText().toString().trim();
		String password = edtPassword.getText().toString();
		if (name.equals("")) {
			ToastUtils.show(this, "请输入用户名");
			return;
		}
		if (password.equals("")) {
			ToastUtils.show(this, "请输入密码");
			return;
		}
		String body;
		try {
			// Both values are URL-encoded here because the string built from these pairs is used
			// as a form body as is. UTF-8 is a charset every Java platform must support, so the
			// catch branch is not expected to run; if it did, the tap would do nothing.
			body = NetAddress.getUserLogin(new String[][]{
					{"username", URLEncoder.encode(name, "UTF-8")},
					{"password", URLEncoder.encode(password, "UTF-8")}});
		} catch (UnsupportedEncodingException e) {
			return;
		}
		// Disabled before queueing so a second tap cannot send a duplicate request while the first
		// is pending.
		btnLogin.setEnabled(false);
		MainApplication.queue.add(new JsonObjectRequest(Request.Method.POST, NetAddress.USER_LOGIN, body,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						btnLogin.setEnabled(true);
						// The code reads result[0] as an Integer status where 1 means success,
						// result[1] as the uid in a String and result[2] as the message to toast
						// in either case.
						Object[] result = NetAddress.getUserLoginData(response);
						if ((Integer) result[0] == 1) {
							SharedPreferences.Editor editor = getSharedPreferences("minecraftchina", MODE_PRIVATE).edit();
							editor.putInt("uid", Integer.parseInt((String) result[1]));
							editor.putLong("logintime", System.currentTimeMillis());
							editor.putString("userName", name);
							// commit writes synchronously, so the uid and user name are stored
							// before the broadcast tells MainPage a login happened.
							editor.commit();
							LocalBroadcastManager.getInstance(LoginActivity.this)
									.sendBroadcast(new Intent(LOGIN_ACTION));
							ToastUtils.show(LoginActivity.this, (String) result[2]);
							finish();
						} else {
							ToastUtils.show(LoginActivity.this, (String) result[2]);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						btnLogin.setEnabled(true);
						ToastUtils.show(LoginActivity.this, "登录失败，请检查网络");
					}
				}) {
			// user name and password go in a form body, not in the URL
			@Override
			public String getBodyContentType() {
				// Replaces JsonObjectRequest's JSON content type so the server reads the body as
				// form fields; the reply is still parsed as JSON.
				return "application/x-www-form-urlencoded; charset=UTF-8";
			}
		});
	}
}
