/*
 * Runs the login screen: it fills the form from the "account" and "password" extras and, when both
 * are present, clicks login by itself. A login click validates the fields, shows a progress dialog
 * and runs LoginTask on Utils.exec. The task posts the trimmed account and password, saves the
 * returned user info through Utils.resetUserInfo and sets taskSuccessFlag. onPostExecute reads
 * that flag on the main thread and either opens MainActivity and finishes, or toasts the error
 * text. On the first entry into a page, and only with network available, an UpdateManager is
 * created and driven through messages sent to mHandler.
 */
package com.lannovik.trafficbank.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.helper.NetWorkHelper;
import com.lannovik.trafficbank.task.UpdateManager;
import com.lannovik.trafficbank.utils.DialogUtil;
import com.lannovik.trafficbank.utils.LogUtil;
import com.lannovik.trafficbank.utils.NetworkUtil;
import com.lannovik.trafficbank.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/*****************************
 * 功能描述：
 * 登录界面
 *****************************/

public class LoginActivity extends Activity implements View.OnClickListener
{
    private EditText accountEdit, passwordEdit; // 用户名和密码编辑框
    private Button loginBtn, registerNowBtn, forgetPwdBtn;
    private UpdateManager mUpdateManager; // 升级处理类
    
    /**
     * Written by LoginTask on its background thread and read in onPostExecute. It lives on the
     * activity rather than the task, so it is reset to false after each success to let the next
     * task start from failure.
     */
    private boolean taskSuccessFlag = false;
    
    /**
     * Created while the activity is being built, so it uses the main looper: messages sent to it
     * from any thread are handled on the main thread, where 84 to 86 call the dialog, progress and
     * install steps of UpdateManager.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // mUpdateManager is assigned in loadData before 83 is sent. checkUpdate runs on a
                // new thread so the main thread is not blocked.
                case 83:
                    // 检查升级操作需要耗时，所以在线程里处理
                    new Thread()
                    {
                        public void run()
                        {
                            mUpdateManager.checkUpdate();
                        };
                    }.start();
                    break;
                case 84: // 提示版本升级
                    mUpdateManager.showNoticeDialog();
                    break;
                case 85:
                    mUpdateManager.updateProgress();
                    break;
                case 86:
                    mUpdateManager.installApk();
                    break;
                default:
                    break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        
        setContentView(R.layout.login);
        
        // 屏幕方向不随传感器旋转
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        
        // findViews must run first, because initData writes to the edit boxes and may click
        // loginBtn.
        findViews();
        initData();
        loadData();
        super.onCreate(savedInstanceState);
    }
    
    private void loadData()
    {
        // isFirstEnterPage is static state shared with MainActivity, so whichever of the two
        // screens is entered first runs the update check, and the other skips it.
        if (Utils.isFirstEnterPage)
        {
            Utils.isFirstEnterPage = false;
            
            // Without network the flag is still cleared, so no update check is made until the flag
            // is set again.
            if (NetWorkHelper.isNetworkAvailable(LoginActivity.this))
            {
                mUpdateManager = new UpdateManager(this, mHandler);// 升级
                mHandler.sendEmptyMessage(83);
            }
        }
    }
    
    private void initData()
    {
        // getStringExtra returns null when the activity is started without these extras, so both
        // values pass through Utils.getTextStr before reaching the edit boxes.
        String account = getIntent().getStringExtra("account");// 取注册界面传递过来的用户名
        String psd = getIntent().getStringExtra("password");// 取注册界面传递过来的密码
        
        accountEdit.setText(Utils.getTextStr(account));
        passwordEdit.setText(Utils.getTextStr(psd));
        
        // performClick goes through onClick, so verifyInfo still checks the trimmed text before
        // any request is sent.
        if (!TextUtils.isEmpty(psd) && !TextUtils.isEmpty(account))
        {// 如果是从注册界面来的,且信息完整,则自动执行登录操作
            loginBtn.performClick();
        }
    }
    
    private void findViews()
    {
        accountEdit = (EditText) findViewById(R.id.account_edit);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        
        loginBtn = (Button) findViewById(R.id.login_btn);
        
        registerNowBtn = (Button) findViewById(R.id.register_now_btn);
        
        forgetPwdBtn = (Button) findViewById(R.id.forget_password_btn);
        
        loginBtn.setOnClickListener(this);
        forgetPwdBtn.setOnClickListener(this);
        registerNowBtn.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        
        Intent intent = null;
        
        switch (id)
        {
            case R.id.back_btn:
                finish();
                break;
            case R.id.login_btn:
                // When verifyInfo fails it has already shown its toast, so there is no dialog and
                // no task.
                if (verifyInfo())
                {
                    DialogUtil.showProgress(this,
                            getString(R.string.wait));
                    
                    LoginTask loginTask = new LoginTask();
                    loginTask.executeOnExecutor(Utils.exec);
                }
                break;
            case R.id.register_now_btn:// 用户没有账号,则跳转到注册界面
                intent = new Intent(this,
                        RegisterActivity.class);
                startActivity(intent);
                break;
            // Opens the same RegisterActivity as the register button, told by isResetPwd=true to
            // act as the reset-password flow.
            case R.id.forget_password_btn:// 忘记密码
                intent = new Intent(this,
                        RegisterActivity.class);
                intent.putExtra("isResetPwd",
                        true);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    
    /*****************************
     * 
     * 功能描述：
     * 验证输入框信息是否正确
     * 参数说明：
     * @return true-可以登录，否则不可以
     * 返回值：
     *****************************/
    private boolean verifyInfo()
    {
        boolean result = false;
        
        // The account is checked first, so when both fields are empty only the account toast
        // shows. Trimming makes whitespace-only input count as empty.
        if (TextUtils.isEmpty(accountEdit.getText().toString().trim()))
            Toast.makeText(this,
                    getString(R.string.account_empty),
                    Toast.LENGTH_SHORT).show();
        else if (TextUtils.isEmpty(passwordEdit.getText().toString().trim()))
            Toast.makeText(this,
                    getString(R.string.password_empty),
                    Toast.LENGTH_SHORT).show();
        else
            result = true;
            
        return result;
    };
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK with request code 0 forwards the returned data as this screen's result
        // and closes it. Anything else just reaches super.
        if (resultCode == RESULT_OK)
        {// 返回
            switch (requestCode)
            {
                case 0:// 从注册界面返回,把账号密码带回
                    setResult(RESULT_OK, data);
                    
                    finish();// 销毁当前登录界面
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    private class LoginTask extends AsyncTask<Integer, Integer, String>
    {
        private boolean hasBindCard = false;
        
        @Override
        protected String doInBackground(Integer... params)
        {
            // 返回错误信息
            String task_result = getString(R.string.fail_get_data);
            String account = accountEdit.getText().toString().trim();
            String pwd = passwordEdit.getText().toString().trim();
            JSONObject bodyJson = new JSONObject();
            
            try
            {
                bodyJson.put("usermobile", account
                        + "");
                bodyJson.put("userpassword", pwd
                        + "");
                
                // 此接口较特殊，所以单独处理
                String result = NetworkUtil
                        .sendPost("https://api.example/fossportal/jsonapi/app/login",
                                        Utils.getRequestStr(false, bodyJson));
                // A null response is only logged: taskSuccessFlag stays false and the generic
                // message is toasted.
                if (result == null)
                {
                    LogUtil.e("login no return!");
                } else
                {
                    JSONObject returnJson = new JSONObject(result);
                    JSONObject returnBody = returnJson
                            .getJSONObject("msgBody");
                    String resultStr = returnBody
                            .getString("result");
                    // Only the exact string "success" counts. A missing msgBody or result key
                    // throws a JSONException and ends in the catch below.
                    if (!TextUtils.isEmpty(resultStr)
                            && resultStr
                                    .equals("success"))
                    {
                        // 如果返回信息为成功,则取出后台返回的关键用户信息
                        JSONObject returnContent = returnBody
                                .getJSONObject("msgContent");
                        
                        String accessKey = returnContent
                                .getString("accesskey");
                        
                        long userId = returnContent
                                .getLong("userid");
                        
                        String headpicurl = returnContent.getString("headpicurl");
                        if(TextUtils.isEmpty(headpicurl))
                            headpicurl = "";
                        // Stores the account, userid, accesskey and head picture URL that later
                        // screens read through Utils.
                        Utils.resetUserInfo(getApplicationContext(),
                                account, userId, accessKey,headpicurl,true);
                        
                        // Set only after the user info is saved, so a missing accesskey, userid or
                        // headpicurl leaves the login as failed.
                        taskSuccessFlag = true;
                    } else
                    {// 如果返回非成功,则取出错误信息
                        task_result = returnBody
                                .getString("errordescription");
                    }
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            
            return task_result;
        }
        
        @Override
        protected void onPostExecute(String result)
        {
            // 取消进度显示
            DialogUtil.dismissProgress();
            
            // Success opens MainActivity and finishes this screen. Failure keeps the form and
            // shows either the server's message or the generic one.
            if (taskSuccessFlag)
            {
                taskSuccessFlag = false;
                // 登录成功
                Toast.makeText(getApplicationContext(),
                        getString(R.string.login_success),
                        Toast.LENGTH_SHORT).show();
                goActivity(MainActivity.class, true);
            } else
            {// 登录失败
                Toast.makeText(getApplicationContext(), result,
                        Toast.LENGTH_SHORT).show();
            }
            
        }
        
    }
    
    /**
     * Starts target from this screen and, when isFinish is true, closes this screen so Back does
     * not return to it.
     */
    private void goActivity(Class<?> target, boolean isFinish)
    {
        Intent intent = new Intent(LoginActivity.this, target);
        startActivity(intent);
        if (isFinish)
            finish();
    }
    
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Runs after the default back handling has already started closing the screen.
        Utils.resetAppState();
    }
}
