/*
 * Shows and runs two login dialogs as static helpers: one takes an account and password, the other
 * a phone number and an SMS code. The same helpers also manage a shared progress dialog and send a
 * share request. Each dialog builder stores its views, the saved-account list, its adapter and its
 * dropdown popup in static fields, so the handlers, adapter and network callbacks all act on
 * whichever dialog was built last. Login clicks check the input, then call teacherLogin or
 * MsgCodeLogin; on a reply with a non-empty teacher id these close the dialog, store the raw reply
 * and run the caller's PwdLoginCallBack. Each dialog's switch button closes it and opens the other
 * with the same callback. The SMS path needs a reply from sendMsgCode first, because that reply
 * sets verCode and isClickedCode.
 */
package com.dranorio.special.pad.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dranorio.special.busybox.net.RequestManager;
import com.dranorio.special.busybox.util.CheckNetWorkStatus;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.ZYAgentClass;
import com.dranorio.special.pad.data.bean.ModifyPwdReturnCode;
import com.dranorio.special.pad.data.bean.SharePramas;
import com.dranorio.special.pad.data.bean.Teacher;
import com.dranorio.special.pad.data.bean.User;
import com.dranorio.special.pad.net.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All fields and methods of this class are static, and the methods cast the given Context to
 * Activity, so callers must pass an Activity.
 */
@SuppressLint("InflateParams")
public class CommonUtil {
    /**
     * One progress dialog is shared by every request. showDialog creates it when the field is null
     * and dismissDialog sets the field back to null, so each request cycle gets a new instance
     * built with the context passed at that time.
     */
    private static ProgressDialog progressDialog;
    private static Dialog quickLoginDialog;
    private static Dialog shareDialog;
    private static Dialog staticPwdLoginDialog;
    /**
     * Bound by whichever login dialog was built last. A dropdown item click writes the chosen id
     * into it through mUsernameHandler.
     */
    private static EditText loginEdtID;
    /**
     * The dropdown arrow of the last built dialog. Its icon is switched to the open drawable on
     * show and back to the closed drawable through mDropdownImgHandler.
     */
    private static ImageView loginMoreUser;
    /**
     * Saved accounts loaded by showStaticPwdLoginDialog. The list backs mAdapter, so additions and
     * removals show up in the dropdown. It is written back only when the password login button is
     * pressed.
     */
    private static ArrayList<User> mUsers;
    private static MyAapter mAdapter;
    private static List<String> mList = new ArrayList<String>();
    /**
     * Popup holding the account list. Each dialog builder resets it to null, so the next dropdown
     * click builds a new popup around that dialog's own ListView.
     */
    private static PopupWindow mPop;
    /**
     * Bound by the last built dialog. Both login replies show it for error 0003 and hide it for
     * error 0008.
     */
    private static TextView errorTip;
    /**
     * Holds the latest resend countdown; a new timer is assigned on each send-code click.
     */
    private static CountDownTimer time;
    /**
     * The uid returned by a successful sendMsgCode reply. MsgCodeLogin sends it together with the
     * typed code.
     */
    private static String verCode;
    /**
     * Both handlers use the no-argument constructor, so they post to the looper of the thread that
     * first loads this class. Message 112 carries a drawable id in arg1 and puts it on the
     * dropdown arrow; the popup's dismiss listener sends it with the closed-arrow icon.
     */
    private static Handler mDropdownImgHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 112) {
                loginMoreUser.setImageResource(msg.arg1);
                loginMoreUser.invalidate();
            }
        }
    };
    
    /**
     * Message 111 carries an account id in obj. The handler writes it into the id field and closes
     * the popup, and closing the popup in turn sends the 112 icon reset.
     */
    private static Handler mUsernameHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            if (msg.what == 111) {
                loginEdtID.setText(msg.obj.toString());
                loginEdtID.invalidate();
                mPop.dismiss();
            }
        }
    };
    
    /**
     * True only for a non-null string made up entirely of ASCII digits. The trim check rejects
     * blank input, but the match runs on the untrimmed string. So "123" is true, while " 123",
     * "12a", "" and null are all false.
     */
    public static boolean isNumeric(String str) {
        return str != null 
                && !"".equals(str.trim()) 
                && str.matches("[0-9]+");
    }

    public static boolean isNotNumeric(String str) {
        return !isNumeric(str);
    }

    /**
     * Does nothing once the activity is finishing. The dialog is shown first and its content view
     * is then replaced with the inflated layout. When msg is null or empty, the layout's own text
     * in tv_content stays. Touches outside the dialog do not cancel it.
     */
    public static void showDialog(String msg, Context context) {
        if (!((Activity) context).isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
            }
            progressDialog.show();
            View view = LayoutInflater.from(context).inflate(R.layout.common_progressdialog, null);
            if (!TextUtils.isEmpty(msg)) {
                TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
                tvContent.setText(msg);
            }
            progressDialog.setContentView(view);
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Skips the dismiss call when the activity is finishing but still clears the field, so the
     * next showDialog builds a new dialog for its own context.
     */
    public static void dismissDialog(Context context) {
        if (progressDialog != null) {
            if (!((Activity) context).isFinishing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }
    /**
     * Set to true by any reply to sendMsgCode, even one carrying an error code, and never set back
     * to false in this class. The SMS login button refuses to proceed while it is false.
     */
    private static boolean isClickedCode = false;
    
    /**
     * Adapter for the account dropdown; each row shows a User id and a delete icon.
     */
    public static class MyAapter extends ArrayAdapter<User> {
        private Context context;

        public MyAapter(Context context, ArrayList<User> users) {
            // Resource id 0 is passed because getView inflates listview_item itself.
            super(context, 0, users);
            this.context = context;
        }

        /**
         * Reuses convertView when one is given. The delete listener captures position, removes
         * that item from mUsers, redraws through the shared mAdapter and closes the popup. The
         * removal stays in memory until the next password login saves mUsers.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.listview_item, null);
            }
            TextView userIdText = (TextView) convertView.findViewById(R.id.listview_userid);
            userIdText.setText(getItem(position).getId());

            ImageView deleteUser = (ImageView) convertView.findViewById(R.id.login_delete_user);
            deleteUser.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mUsers.remove(getItem(position));
                    mAdapter.notifyDataSetChanged();
                    mPop.dismiss();
                }
            });
            return convertView;
        }
    }

    /**
     * Overload with no callback, so a successful login only closes the dialog and stores the
     * teacher.
     */
    public static void showStaticPwdLoginDialog(Context context) {
    	showStaticPwdLoginDialog(context,null);
    }
    
    /**
     * Builds a new dialog on each call, rebinds every shared static view field to it, and shows
     * it. The saved user list is reloaded from Utils each time. When that list is non-empty, the
     * last user's id prefills the field; any exception there is printed and the field keeps its
     * layout default.
     */
    public static void showStaticPwdLoginDialog(final Context context, final PwdLoginCallBack callback) {
        if (mPop != null) {
            mPop = null;
        }

        mUsers = Utils.getUserList(context);
        staticPwdLoginDialog = new Dialog(context, R.style.MyDialog);
        staticPwdLoginDialog.setContentView(R.layout.act_login_dialog);
        WindowManager.LayoutParams lp = staticPwdLoginDialog.getWindow().getAttributes();
        staticPwdLoginDialog.getWindow().setAttributes(lp);
        loginEdtID = (EditText) staticPwdLoginDialog.findViewById(R.id.login_edtId);
        final EditText loginEdtPwd = (EditText) staticPwdLoginDialog.findViewById(R.id.login_edtPwd);
        errorTip = (TextView)staticPwdLoginDialog.findViewById(R.id.error_tip);
        ImageView phoneLogin = (ImageView) staticPwdLoginDialog.findViewById(R.id.phone_login);
        ImageView loginBtn = (ImageView) staticPwdLoginDialog.findViewById(R.id.login_btn);
        ImageView closeLoginDialog = (ImageView) staticPwdLoginDialog.findViewById(R.id.close_login_dialog);
        loginMoreUser = (ImageView) staticPwdLoginDialog.findViewById(R.id.login_more_user);
        final LinearLayout userIdLinearLayout = (LinearLayout) staticPwdLoginDialog.findViewById(R.id.userId_LinearLayout);
        
        final LinearLayout parent = (LinearLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.userifo_listview, null);
        final ListView mUserIdListView = (ListView) parent.findViewById(R.id.list);
      //先从父布局移除，PopupWindow 才能使用该 ListView
        parent.removeView(mUserIdListView);
        // The last user is looked up only when at least one saved account exists.
        if (mUsers.size() > 0) {
            try {
                User user = Utils.getLastUser(context);
                if (user != null) {
                    loginEdtID.setText(user.getId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A new adapter over the same mUsers list replaces any earlier one, so delete clicks
        // update the dropdown of the current dialog.
        mAdapter = new MyAapter(context, mUsers);
        mUserIdListView.setAdapter(mAdapter);
        mUserIdListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The field is cleared here and then filled through mUsernameHandler, which also
                // dismisses the popup. The id is read from mUsers at the clicked position.
                loginEdtID.setText("");
                Message msg = new Message();
                msg.what = 111;
                msg.obj = mUsers.get(position).getId();
                mUsernameHandler.sendMessage(msg);
            }
        });

        // Closes this dialog, opens the SMS dialog with the same callback, and logs a click event.
        phoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                staticPwdLoginDialog.dismiss();
                showQuickLoginDialog(context,callback);
                ZYAgentClass.onEvent(context, "登陆", "手机号快捷登陆点击次数");
            }
        });
        closeLoginDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                staticPwdLoginDialog.dismiss();
            }
        });

        loginMoreUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built on the first click because its width comes from the measured
                // id row. It is 4 px narrower than the row and shown 2 px right and 1 px down. For
                // a 300 px row it spans 296 px, leaving 2 px free on each side. Both branches show
                // it only when it is closed and the list is non-empty.
                if (mPop == null) {
                	int width = userIdLinearLayout.getWidth() - 4 ;
                	int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mPop = new PopupWindow(mUserIdListView, width, height, true);
                    // Every dismissal, including those from an item click or a delete, restores
                    // the closed-arrow icon through message 112.
                    mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            Message msg = new Message();
                            msg.what = 112;
                            msg.arg1 = R.drawable.user_name_drop;
                            mDropdownImgHandler.sendMessage(msg);
                        }
                    });
                    mPop.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    if (!mPop.isShowing()&&mUsers.size()>0) {
                        // 更改下拉图标
                        loginMoreUser.setImageResource(R.drawable.login_more_down);
                        mPop.showAsDropDown(userIdLinearLayout, 2, 1);
                    }
                } else {
                	mPop.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    if (!mPop.isShowing()&&mUsers.size()>0) {
                        // 更改下拉图标
                        loginMoreUser.setImageResource(R.drawable.login_more_down);
                        mPop.showAsDropDown(userIdLinearLayout, 2, 1);
                    }
                }
            }
        });

        // 登录按钮
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: id non-empty, id exactly 11 characters, password non-empty.
                // Each failure shows a toast and stops.
                final String inputName = loginEdtID.getText().toString().trim();
                final String inputPwd = loginEdtPwd.getText().toString().trim();
                // 判断用户名和密码是否为空
                if (inputName != null && !inputName.equals("")) {
                        if (inputName.length()!=11) {
                            Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                        } else {
                            if (inputPwd != null && !inputPwd.equals("")) {
                                // The typed id is added to mUsers only if no saved user has the
                                // same id, so an existing entry keeps its earlier stored password.
                                // For example, with saved ids A and B, logging in as B still
                                // leaves two entries.
                                boolean mIsSave = true;
                                try {
                                    for (User user : mUsers) {
                                        if (user.getId().equals(inputName)) {
                                            mIsSave = false;
                                            break;
                                        }
                                    }
                                    if (mIsSave) {
                                        User user = new User(inputName, inputPwd);
                                        mUsers.add(user);
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }

                                // The list and the last user are both saved before the request, so
                                // the id is remembered even if login fails. A missing network only
                                // shows a toast; teacherLogin is still called, with the password
                                // hashed by MyMD5.getMD5.
                                User user = new User(inputName, inputPwd);
                                try {
                                    Utils.saveUserList(context, mUsers);
                                    Utils.saveLastUser(context, user);
                                    if (!CheckNetWorkStatus.isNetworkAvailable(context)) {
                                        Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
                                    }
                                    teacherLogin(inputName, MyMD5.getMD5(inputPwd), context,callback);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
                            }
                        }
                } else {
                    Toast.makeText(context, "请输入账号", Toast.LENGTH_SHORT).show();
                }
            }

        });
        
        // Touches outside the dialog do not close it.
        staticPwdLoginDialog.setCanceledOnTouchOutside(false);
        staticPwdLoginDialog.show();
    }
    
    /**
     * Same setup as the password dialog but with the SMS layout. It uses the static mUsers list
     * from the last showStaticPwdLoginDialog call rather than reloading it.
     */
    public static void showQuickLoginDialog(final Context context, final PwdLoginCallBack callBack) {
        if (mPop != null) {
            mPop = null;
        }
        quickLoginDialog = new Dialog(context, R.style.MyDialog);

        quickLoginDialog.setContentView(R.layout.common_login_dialog);
        WindowManager.LayoutParams lp = quickLoginDialog.getWindow().getAttributes();
        quickLoginDialog.getWindow().setAttributes(lp);

        ImageView closeLoginDialog = (ImageView) quickLoginDialog.findViewById(R.id.close_login_dialog);
        ImageView phoneLogin = (ImageView) quickLoginDialog.findViewById(R.id.phone_login);
        loginMoreUser = (ImageView) quickLoginDialog.findViewById(R.id.login_more_user);

        final ImageView verificationCode = (ImageView) quickLoginDialog.findViewById(R.id.verification_code);
        ImageView loginBtn = (ImageView) quickLoginDialog.findViewById(R.id.login_btn);
        errorTip = (TextView)quickLoginDialog.findViewById(R.id.error_tip);
        loginEdtID = (EditText) quickLoginDialog.findViewById(R.id.login_edtId);
        final EditText loginEdtPwd = (EditText) quickLoginDialog.findViewById(R.id.login_edtPwd);
        final TextView verificationCodeText = (TextView) quickLoginDialog.findViewById(R.id.verification_code_text);
        final LinearLayout userIdLinearLayout = (LinearLayout) quickLoginDialog.findViewById(R.id.userId_LinearLayout);

        final LinearLayout parent = (LinearLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.userifo_listview, null);
        final ListView mUserIdListView = (ListView) parent.findViewById(R.id.list);
      //先从父布局移除，PopupWindow 才能使用该 ListView
        parent.removeView(mUserIdListView);
        if (mUsers.size() > 0) {
            try {
                User user = Utils.getLastUser(context);
                if (user != null) {
                    loginEdtID.setText(user.getId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mAdapter = new MyAapter(context, mUsers);
        mUserIdListView.setAdapter(mAdapter);
        mUserIdListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                loginEdtID.setText("");
                Message msg = new Message();
                msg.what = 111;
                msg.obj = mUsers.get(position).getId();
                mUsernameHandler.sendMessage(msg);
            }
        });
        phoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching back rebuilds the password dialog, which reloads the saved users.
                quickLoginDialog.dismiss();
                showStaticPwdLoginDialog(context, callBack);
            }
        });
        closeLoginDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quickLoginDialog.dismiss();
            }
        });
        
        loginMoreUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPop == null) {
                	int width = userIdLinearLayout.getWidth() - 4 ;
                	int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mPop = new PopupWindow(mUserIdListView, width, height, true);
                    mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            Message msg = new Message();
                            msg.what = 112;
                            msg.arg1 = R.drawable.user_name_drop;
                            mDropdownImgHandler.sendMessage(msg);
                        }
                    });
                    mPop.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    if (!mPop.isShowing()&&mUsers.size()>0) {
                        // 更改下拉图标
                        loginMoreUser.setImageResource(R.drawable.login_more_down);
                        mPop.showAsDropDown(userIdLinearLayout, 2, 1);
                    }
                } else {
                	mPop.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    if (!mPop.isShowing()&&mUsers.size()>0) {
                        // 更改下拉图标
                        loginMoreUser.setImageResource(R.drawable.login_more_down);
                        mPop.showAsDropDown(userIdLinearLayout, 2, 1);
                    }
                }
            }
        });
        
        verificationCode.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Requires an 11-character id. The 60 s timer ticks each second, hiding the send
                // button and showing the seconds left; with 45300 ms left the text reads 45.
                // onFinish shows the button again. The timer starts before the request, so it runs
                // whether or not the send succeeds.
                String inputUsername = loginEdtID.getText().toString().trim();
                
                // 判断手机号码是否为空
                if (inputUsername != null && !inputUsername.equals("")) {
                    if(inputUsername.length()!=11){
                        Toast.makeText(context, "请先输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    }else{
                        time = new CountDownTimer(60000, 1000) {
    
                            @Override
                            public void onTick(long millisUntilFinished) {
                                verificationCode.setClickable(false);
                                verificationCode.setVisibility(View.GONE);
                                verificationCodeText.setVisibility(View.VISIBLE);
                                verificationCodeText.setText(millisUntilFinished / 1000 + "s后重新发送");
                            }
    
                            @Override
                            public void onFinish() {
                                verificationCode.setClickable(true);
                                verificationCode.setVisibility(View.VISIBLE);// 显示
                                verificationCodeText.setVisibility(View.GONE);// 隐藏
                                verificationCode.setImageResource(R.drawable.re_login_authentication_code_untick);

                            }
                        }.start();
                        
                        sendMsgCode(inputUsername,context);
                    }
                } else {
                    Toast.makeText(context, "请输入手机号码", Toast.LENGTH_SHORT).show();
                }
            }
        });
        
     // 登录按钮
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks that the id is non-empty and 11 characters, that the code is non-empty,
                // and that a code was requested. Only then does MsgCodeLogin send verCode with the
                // typed code; the request carries verCode rather than the typed number.
                final String userNameInput = loginEdtID.getText().toString().trim();
                final String passwordInput = loginEdtPwd.getText().toString().trim();
                // 判断用户名和验证码是否为空 
                if (userNameInput != null && !userNameInput.equals("")) {
                        if (userNameInput.length()!=11) {
                            Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                        } else {
                            if (passwordInput != null && !passwordInput.equals("")) {
                                if (isClickedCode) {
                                    MsgCodeLogin(verCode, passwordInput,context,callBack );
                                }else{
                                    Toast.makeText(context, "请先获取验证码", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(context, "验证码为空，请输入验证码", Toast.LENGTH_SHORT).show();
                            }
                        }
                } else {
                    Toast.makeText(context, "账号为空，请输入账号", Toast.LENGTH_SHORT).show();
                }
            }

        });
        quickLoginDialog.setCanceledOnTouchOutside(false);
        quickLoginDialog.show();
    }

    /**
     * The password dialog passes the MyMD5 hash of the typed password here. Shows the progress
     * dialog, then sends the request with 504 passed through to RequestManager. Both callbacks
     * dismiss the progress dialog first.
     */
    public static void teacherLogin(String teacherPhone,String password,final Context context,final PwdLoginCallBack callback){
        
        final RequestManager requestManager = RequestManager.getInstance(context);
        final RequestManager.Request loginRequest = RequestBuilder.teacherLogin(teacherPhone, 2, password);
        showDialog("登录中，请稍候...", context);
        requestManager.requestData(loginRequest, new RequestManager.DataLoadListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                dismissDialog(context);
                try
                {
                    // A reply with a non-empty error field ends here. Code 0003 shows errorTip;
                    // 0008 shows a wrong-credentials toast and hides errorTip; any other code
                    // returns with no message. A body that is not JSON is logged and falls through
                    // to the teacher parse.
                    JSONObject errorJson = new JSONObject(content);
                    if(errorJson != null){
                        String errorCode = errorJson.optString("error");
                        if(!TextUtils.isEmpty(errorCode)){
                            if("0003".equals(errorCode))
                            {
                                errorTip.setVisibility(View.VISIBLE);
                            }
                            else if("0008".equals(errorCode))
                            {
                                Toast.makeText(context, "账号或者密码不正确", Toast.LENGTH_SHORT).show();
                                errorTip.setVisibility(View.INVISIBLE);
                            }
                            return;
                        } 
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                // Success means a non-empty teacher id. Only then is the password dialog closed,
                // the raw reply stored as the login teacher, and the callback run. An empty id
                // leaves the dialog open with no message.
                Teacher teacher = Teacher.createFromJson(content);
                if(!TextUtils.isEmpty(teacher.getId()))
                {
                    if(staticPwdLoginDialog != null && staticPwdLoginDialog.isShowing()){
                        staticPwdLoginDialog.dismiss();
                    }
                    ZYPreference.getInstance(context).storeLoginTeacher(content);
                    if(callback != null){
                        callback.invoke();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String errMsg) {
                dismissDialog(context);
                Toast.makeText(context, "登录失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }, 504);
    }
    
    /**
     * Requests an SMS code for the phone. A non-null uid is the success case and is kept in
     * verCode. Otherwise the error code picks a toast, and unknown codes are shown as the raw
     * text.
     */
    private static void sendMsgCode(String phone,final Context context){
        RequestManager requestManager = RequestManager.getInstance(context);
        RequestManager.Request loginRequest = RequestBuilder.sendMsgCode(phone, 2);
        showDialog("验证码发送中，请稍候...", context);
        requestManager.requestData(loginRequest, new RequestManager.DataLoadListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                ModifyPwdReturnCode rerultReturnCode = ModifyPwdReturnCode.parseJson(content);
            	String rerultUID = rerultReturnCode.uid;
                String rerultError = rerultReturnCode.error;
                dismissDialog(context);
                if (rerultUID != null) {
                    verCode = rerultUID;
                    Toast.makeText(context, "短信发送成功", Toast.LENGTH_SHORT).show();
                } else {
                    if (rerultError.equals("0003")) {
                        Toast.makeText(context, "教师不存在", Toast.LENGTH_SHORT).show();
                    } else if (rerultError.equals("0009")) {
                        Toast.makeText(context, "短信验证码发送失败", Toast.LENGTH_SHORT).show();
                    } else if (rerultError.equals("9999")) {
                        Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
                    } else if (rerultError.equals("0019")) {
                        Toast.makeText(context, "发送短信验证频繁", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, rerultError, Toast.LENGTH_SHORT).show();
                    }
                }
                // 验证码已点击
                isClickedCode = true;
            }

            @Override
            public void onFailure(Throwable error, String errMsg) {
                dismissDialog(context);
                Toast.makeText(context, "获取验证码失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }, 504);
    }
    
    /**
     * Handles the reply the same way as teacherLogin, but success closes the SMS dialog instead. A
     * request failure shows the errMsg given by RequestManager.
     */
    private static void MsgCodeLogin(String uid,String msgCode,final Context context,final PwdLoginCallBack callBack){
        RequestManager requestManager = RequestManager.getInstance(context);
        RequestManager.Request loginRequest = RequestBuilder.teacherCodeLogin(uid, 2, msgCode);
        showDialog("登录中，请稍候...", context);
        requestManager.requestData(loginRequest, new RequestManager.DataLoadListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                dismissDialog(context);
                try
                {
                    JSONObject errorJson = new JSONObject(content);
                    if(errorJson != null){
                        String errorCode = errorJson.optString("error");
                        if(!TextUtils.isEmpty(errorCode)){
                            if("0003".equals(errorCode)){
                                errorTip.setVisibility(View.VISIBLE);
                                
                            }else if("0008".equals(errorCode)){
                                Toast.makeText(context, "账号或者密码不正确", Toast.LENGTH_SHORT).show();
                                errorTip.setVisibility(View.INVISIBLE);
                            }
                            return;
                        } 
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                Teacher teacher = Teacher.createFromJson(content);
                if(!TextUtils.isEmpty(teacher.getId())){
                    if(quickLoginDialog != null && quickLoginDialog.isShowing()){
                        quickLoginDialog.dismiss();
                    }
                    ZYPreference.getInstance(context).storeLoginTeacher(content);
                    if(callBack != null){
                        callBack.invoke();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String errMsg) {
                dismissDialog(context);
                Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
            }
        }, 504);
    }
    
    /**
     * Sends the share parameters. Error 0000 shows a success toast and closes shareDialog if it is
     * showing. Any other code shows a failure toast, and a missing code shows an unknown-error
     * toast.
     */
    private static void Share(SharePramas shareWebPramas,final Context context)
    {
        
        RequestManager requestManager = RequestManager.getInstance(context);
        RequestManager.Request loginRequest = RequestBuilder.shareRequest(shareWebPramas);
        showDialog("分享中，请稍候...", context);
        requestManager.requestData(loginRequest, new RequestManager.DataLoadListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                ModifyPwdReturnCode rerultError =  ModifyPwdReturnCode.parseJson(content);
                dismissDialog(context);
                if (rerultError.error != null) {
                    if (rerultError.error.equals("0000")) {
                        Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
                        if (shareDialog.isShowing()) {
                            shareDialog.dismiss();
                        }
                    }  else {
                        Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "未知错误", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable error, String errMsg) {
                dismissDialog(context);
                Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
            }
        }, 504);
        
        
    }
    
    /**
     * Run once per successful login, after the raw reply has been handed to ZYPreference.
     */
    public interface PwdLoginCallBack{
        void invoke();
    }
    
}
