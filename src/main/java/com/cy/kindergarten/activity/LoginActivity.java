/*
 * Lets a user sign in with a name and password, then opens the main screen. On create it reads
 * stored preferences, and if both a name and a token are present it posts a message that opens the
 * main screen. Otherwise a login tap starts a worker thread. The worker probes two outside sites,
 * asks the auth endpoint for a challenge, answers it with a digest Authorization header, then
 * fetches and saves the user's details. The worker never touches views; it posts message codes to
 * the main-thread handler, which starts the next activity or shows a toast. A flag shared by the
 * click handler and the worker blocks a second login until the worker ends.
 */
package com.cy.kindergarten.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.cy.kindergarten.R;
import com.cy.kindergarten.base.Constants;
import com.cy.kindergarten.base.SysApplication;
import com.cy.kindergarten.base.UserBase;
import com.cy.kindergarten.myres.common.Common;
import com.cy.kindergarten.myres.register.RegisterActivity;
import com.cy.kindergarten.util.HttpUtils;
import com.cy.kindergarten.util.MD5;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements OnClickListener,
		OnFocusChangeListener {

	private EditText edit_name, edit_pass;
	private Button btn_login;
	private ImageView name_icon, pass_icon;
	/**
	 * Message codes the worker thread posts to the handler; 10000 to 10003 are used as literal
	 * codes for server and network errors.
	 */
	private static final int LOGIN_OK = 0;
	private static final int LOGIN_FAIL = 1;
	private static final int NAME_PASS_ERR = 2;
	private final static int LOGINED = 3;
	private static final String TAG = "LoginActivity";
	private static final int REQUEST_ENABLE_BT = 3; // 开启设备蓝牙
	private WifiManager mWifi; // 读取本机WIFI信息
	private BluetoothAdapter bAdapt; // 读取本机蓝牙信息
	private String btMac;
	private String WifiMac;

	/**
	 * Created on the main thread, so it runs there and may start activities and show toasts for
	 * results posted by the worker thread; codes it doesn't list are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Stored-session path from onCreate, which skips the loading screen.
			case LOGINED:
				// 进入主页面
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				break;
			// Fresh login goes through the loading screen, which opens the main screen after a
			// delay.
			case LOGIN_OK:
				// 跳转到进入系统页面
				Intent intent1 = new Intent();
				intent1.setClass(LoginActivity.this, LoginLoadingActivity.class);
				startActivity(intent1);
				break;
			case LOGIN_FAIL:
				Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case NAME_PASS_ERR:
				Toast.makeText(LoginActivity.this, "用户名或密码错误",
						Toast.LENGTH_SHORT).show();
				break;
			// 10000 covers protocol, I/O, JSON and any other exception thrown in the worker.
			case 10000:
				Toast.makeText(LoginActivity.this, "服务器异常", Toast.LENGTH_SHORT)
						.show();
				break;
			case 10001:
				Toast.makeText(LoginActivity.this, "无法连接网络",
						Toast.LENGTH_SHORT).show();
				break;
			case 10002:
				Toast.makeText(LoginActivity.this, "连接服务器超时",
						Toast.LENGTH_SHORT).show();
				break;
			case 10003:
				Toast.makeText(LoginActivity.this, "服务器响应超时",
						Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 判断是否登陆过系统,若登陆过获取用户名,用户token,直接进入主页面
		SharedPreferences sharedPre = getSharedPreferences("config", MODE_PRIVATE);
		// With an empty default, a missing key counts as not logged in; both keys must be
		// non-empty to skip the form.
		String userName = sharedPre.getString("userName", "");
		String utoken = sharedPre.getString("utoken", "");
		Log.i(TAG, "userName="+userName);
		if(!TextUtils.isEmpty(utoken)&&!TextUtils.isEmpty(userName)){
			Log.i(TAG, "用户信息userName，utoken不为空,直接进入主页面");
			// The literal 3 equals LOGINED. The message is queued and handled after onCreate
			// returns, so the layout below is still set up before the main screen opens.
			handler.sendEmptyMessage(3);
		}
		
		// 去标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Registered with the same SysApplication whose exit() onKeyDown calls.
		SysApplication.getInstance().addActivity(this);
		name_icon = (ImageView) findViewById(R.id.name_icon);
		pass_icon = (ImageView) findViewById(R.id.pass_icon);
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_pass = (EditText) findViewById(R.id.edit_pass);
		btn_login = (Button) findViewById(R.id.btn_login);

		edit_name.setOnFocusChangeListener(this);
		edit_pass.setOnFocusChangeListener(this);
		btn_login.setOnClickListener(this);
		findViewById(R.id.login_register).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name is looked up in Constants.activityAlias by this class; onPause ends the
		// same page.
		StatService.onPageStart(this,
				Constants.activityAlias.get(getClass()));
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this,
				Constants.activityAlias.get(getClass()));
	}

	
	
	/**
	 * One-shot gate against double taps. The first click clears it; it is set again on empty
	 * input, on the register link, or in the worker's finally block.
	 */
	private boolean isOnclick = true;
	@Override
	public void onClick(View v) {
		// While a login runs, every tap is ignored, including the register link.
		if (isOnclick) {
			isOnclick = false;
			switch (v.getId()) {
			case R.id.btn_login:
				clickLoginBtn();
				break;
			case R.id.login_register:
				// 注册页返回后登录按钮仍可点
				isOnclick = true;
				startActivity(new Intent(this, RegisterActivity.class));
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Checks the two fields, then runs the whole network exchange on a new thread, since Android
	 * forbids blocking network calls on the main thread.
	 */
	public void clickLoginBtn() {
		final String name = edit_name.getText().toString();
		final String pass = edit_pass.getText().toString();
		// The first request has isLogin=0 and carries no credentials; its reply supplies the
		// digest challenge.
		final String loginUrl1 = "http://www.kinder-portal.example/tokenProxy//auth?userName="
				+ name + "&platform=kinder&isLogin=0&signType=APP";
		// 校验用户名或密码是否为空
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pass)) {
			Toast.makeText(this, "请输入用户名或密码", Toast.LENGTH_SHORT).show();
			// No worker thread will reset the gate on this path, so it is reset here.
			isOnclick = true;
		} else {
			new Thread() {
				public void run() {
					// One client serves every request in this thread and is shut down in the
					// finally block.
					HttpClient httpClient = new DefaultHttpClient();
					// Connect timeout is 10 s and read timeout is 20 s; exceeding them produces
					// codes 10002 and 10003.
					httpClient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
					httpClient.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 20000);
					HttpResponse httpResponse;
					try {
						// 输出WIFI信息
						Log.i(TAG, getWifiInfo());

						// 百度和福彩8测试是否可以访问,无线热点登录界面
						// -----baidu------
						HttpPost httpGetRequest = new HttpPost(
								"http://www.baidu.com");
						// The probe replies are only logged, but a probe that throws still aborts
						// the login through the catches below.
						httpResponse = httpClient.execute(httpGetRequest);
						String resultbaidu = EntityUtils.toString(httpResponse
								.getEntity());
						Log.i(TAG,
								"RequestUrl :"
										+ String.valueOf(httpGetRequest.getURI()));
						Log.i(TAG, "the httpResponse code is:"
								+ httpResponse.getStatusLine().getStatusCode());
						Log.i(TAG, resultbaidu);

						// -----fucai8------
						HttpPost httpGetRequest3 = new HttpPost(
								"http://www.fucai8.cn");
						HttpResponse httpResponse3 = httpClient
								.execute(httpGetRequest3);
						String resultfucai = EntityUtils.toString(httpResponse3
								.getEntity());
						Log.i(TAG,
								"RequestUrl :"
										+ String.valueOf(httpGetRequest3.getURI()));
						Log.i(TAG, "the httpResponse3 code is:"
								+ httpResponse3.getStatusLine().getStatusCode());
						Log.i(TAG, resultfucai);

						// 第一次发送登录请求
						HttpPost httpGetRequest1 = new HttpPost(loginUrl1);
						// A reply other than 200 posts no message; the finally block only
						// re-enables the button.
						httpResponse = httpClient.execute(httpGetRequest1);
						Log.i(TAG,
								"RequestUrl :"
										+ String.valueOf(httpGetRequest1.getURI()));
						Log.i(TAG, "the httpResponse1 code is:"
								+ httpResponse.getStatusLine().getStatusCode());

						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							// 接收登陆token响应
							String result = EntityUtils.toString(httpResponse.getEntity());
							JSONObject jsonResult1 = new JSONObject(result);
							// getString throws JSONException if a field is missing, which the
							// handler reports as code 10000.
							String realm = jsonResult1.getString("realm");
							String nonce = jsonResult1.getString("nonce");
							String qop = jsonResult1.getString("qop");
							// 组第二次登陆请求URL
							final String loginUrl2 = "http://www.kinder-portal.example/tokenProxy//auth?userName="
									+ name + "&platform=kinder&isLogin=1&signType=APP";
							HttpPost httpPostRequest2 = new HttpPost(loginUrl2);
							String method = "POST";
							// 密码加密，得出ｒｅｓｐｏｎｓｅ摘要信息
							String password_m = MD5.md5(name + ":" + pass);
							String HA1 = MD5.md5(name + ":" + realm + ":"
									+ password_m);
							String HA2 = MD5.md5(method + ":" + loginUrl2);
							// A fixed counter is sent with every login, paired with a fresh UUID
							// cnonce each time.
							String nc = "00000002"; // 随机数计算次数
							String cnonce = UUID.randomUUID().toString(); // 随机数
							// 获得ｒｅｓｐｏｎｓｅ摘要
							String responseString = MD5.md5(HA1 + ":" + nonce
									+ ":" + nc + ":" + cnonce + ":" + qop + ":"
									+ HA2);
							// 构造loignHeader
							String digestAuthHeader = "Digest username=" + name
									+ ", realm=" + realm
									+ ", nonce=" + nonce + ", uri="
									+ loginUrl2 + ", response=" + responseString
									+ ", qop=" + qop + ", nc=" + nc + ", cnonce="
									+ cnonce;

							httpPostRequest2.setHeader("Authorization",
									digestAuthHeader);
							// 执行post请求
							HttpResponse httpResponse2 = httpClient
									.execute(httpPostRequest2);

							Log.i(TAG,
									"RequestUrl :"
											+ String.valueOf(httpPostRequest2
													.getURI()));
							Log.i(TAG, "the httpResponse2 code is:"
									+ httpResponse2.getStatusLine()
											.getStatusCode());
							// As with the first request, a reply other than 200 posts nothing.
							if (httpResponse2.getStatusLine().getStatusCode() == 200) {

								String result2 = EntityUtils.toString(httpResponse2
										.getEntity());
								JSONObject jsonResult2 = new JSONObject(result2);
								// A missing errCode is read as a wrong name or password; an
								// errCode other than "0" is a general failure.
								if (jsonResult2.has("errCode")) {
									if (jsonResult2.getString("errCode").equals(
											"0")) {
										// 获取userName,utoken
										String errCode = jsonResult2
												.getString("errCode");
										String userName = jsonResult2
												.getString("userName");
										String utoken = jsonResult2
												.getString("utoken");

										// 获得用户信息并保存
										String userDetailUrl = "http://www.kinder-portal.example/proxy/user/userDetail?userName="
												+ userName
												+ "&utoken="
												+ utoken;
										// The detail reply must be JSON with data.detail; any
										// missing key throws JSONException and gives code 10000.
										JSONObject userDetailJson = new JSONObject(
												HttpUtils.doGet(userDetailUrl));
										String userId = userDetailJson
												.getJSONObject("data")
												.getJSONObject("detail")
												.getString("userId");
										String realName = userDetailJson
												.getJSONObject("data")
												.getJSONObject("detail")
												.getString("realName");
										// Only the first entry in schools is used; an empty array
										// throws and gives code 10000.
										String schoolName = userDetailJson
												.getJSONObject("data")
												.getJSONObject("detail")
												.getJSONArray("schools")
												.getJSONObject(0)
												.getString("schoolName");
										String schoolId = userDetailJson
												.getJSONObject("data")
												.getJSONObject("detail")
												.getJSONArray("schools")
												.getJSONObject(0)
												.getString("schoolId");
										String imageId = userDetailJson
												.getJSONObject("data")
												.getJSONObject("detail")
												.getString("imageId");
										// 存储下载的信息
										UserBase.saveLoginInfo(LoginActivity.this,userName,utoken,userId,realName,schoolName,schoolId,imageId);
										Common.saveUser(userName, utoken, userId, realName, schoolName, schoolId, imageId);
										
										// 进入加载界面
										handler.sendEmptyMessage(LOGIN_OK);
									} else {
										handler.sendEmptyMessage(LOGIN_FAIL);
									}
								} else {
									handler.sendEmptyMessage(NAME_PASS_ERR);

								}
							}
						}
					} catch (HttpHostConnectException e) {
						handler.sendEmptyMessage(10001);
						e.printStackTrace();
					} catch (ConnectTimeoutException e) {
						handler.sendEmptyMessage(10002);
						e.printStackTrace();
					} catch (SocketTimeoutException e) {
						handler.sendEmptyMessage(10003);
						e.printStackTrace();
					} catch (UnknownHostException e) {
						handler.sendEmptyMessage(10001);
						e.printStackTrace();
					} catch (ClientProtocolException e) {
						handler.sendEmptyMessage(10000);
						e.printStackTrace();
					} catch (IOException e) {
						handler.sendEmptyMessage(10000);
						e.printStackTrace();
					} catch (JSONException e) {
						handler.sendEmptyMessage(10000);
						e.printStackTrace();
					} catch (Exception e) {
						handler.sendEmptyMessage(10000);
						e.printStackTrace();
					} finally {
						// Runs on every outcome, so the login button works again after success,
						// failure or error, and the client's connections close.
						isOnclick = true;
						httpClient.getConnectionManager().shutdown();
					}
				};
			}.start();
		}

	}

	/**
	 * Each field's icon switches to its input variant while the field has focus and back when
	 * focus leaves.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.edit_name:
			if (hasFocus) {

				name_icon.setImageResource(R.drawable.user_login_input);
			} else {
				name_icon.setImageResource(R.drawable.user_login);
			}
			break;
		case R.id.edit_pass:
			if (hasFocus) {
				pass_icon.setImageResource(R.drawable.pwd_login_input);
			} else {
				pass_icon.setImageResource(R.drawable.pwd_login);
			}
			break;
		default:
			break;
		}

	}

	private void showToast(String msg) {
		Looper.prepare();
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		Looper.loop();
	}

	/**
	 * Time of the last Back press that showed the exit hint; 0 means none yet.
	 */
	private long exitTime = 0;

	// 连按两次退出程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Example: a press at time t shows the hint and stores t. A second press at t+1500 ms
			// falls within 2000 ms and exits; one at t+2500 shows the hint again. Because exitTime
			// starts at 0, the first press always shows the hint.
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				SysApplication.getInstance().exit();
			}
			// Back is consumed either way, so the default back action never runs here.
			flag = true;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 获取WIFI信息
	private String getWifiInfo() {
		mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (!mWifi.isWifiEnabled()) {
			mWifi.setWifiEnabled(true);
		}
		WifiInfo wifiInfo = mWifi.getConnectionInfo();

		bAdapt = BluetoothAdapter.getDefaultAdapter();
		WifiMac = wifiInfo.getMacAddress();
		// getMacAddress can return null; a placeholder keeps the report readable.
		if (WifiMac == null) {
			WifiMac = "No Wifi Device";
		}
		StringBuffer sb = new StringBuffer();
		sb.append("\n获取BSSID属性（所连接的WIFI设备的MAC地址）："
				+ wifiInfo.getBSSID());
		sb.append("\n\n获取SSID 是否被隐藏："
				+ wifiInfo.getHiddenSSID());
		sb.append("\n\n获取IP 地址："
				+ wifiInfo.getIpAddress());
		sb.append("\n\n获取连接的速度："
				+ wifiInfo.getLinkSpeed());
		sb.append("\n\n获取Mac 地址（手机本身网卡的MAC地址）："
				+ WifiMac);
		sb.append("\n\n获取802.11n 网络的信号："
				+ wifiInfo.getRssi());
		sb.append("\n\n获取SSID（所连接的WIFI的网络名称）："
				+ wifiInfo.getSSID());
		sb.append("\n\n获取具体客户端状态的信息："
				+ wifiInfo.getSupplicantState());
		return sb.toString();
	}

}
