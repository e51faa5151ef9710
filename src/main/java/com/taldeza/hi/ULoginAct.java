/*
 * Presents the sign-in screen and signs the user in with a typed username and password or through
 * an external platform (Renren, Tencent Weibo or weibo4android). The password path posts the
 * credentials through NRequest, hands the returned user object to NAction.initUserStoFromJSO and
 * opens OWelcomeAct. The Renren path runs as a chain: authorize, fetch the Renren profile, post it
 * to the server, publish a feed on the first login of the day, then upload the friend list before
 * opening OWelcomeAct. The two Weibo paths get an OAuth request token and open the provider's
 * authorization page in a browser, storing the token state in static fields or in OAuthConstant's
 * singleton.
 */
package com.taldeza.hi;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renren.api.connect.android.AsyncRenren;
import com.renren.api.connect.android.Renren;
import com.renren.api.connect.android.common.AbstractRequestListener;
import com.renren.api.connect.android.exception.RenrenAuthError;
import com.renren.api.connect.android.exception.RenrenError;
import com.renren.api.connect.android.exception.RenrenException;
import com.renren.api.connect.android.feed.FeedPublishRequestParam;
import com.renren.api.connect.android.feed.FeedPublishResponseBean;
import com.renren.api.connect.android.friends.FriendsGetFriendsRequestParam;
import com.renren.api.connect.android.friends.FriendsGetFriendsResponseBean;
import com.renren.api.connect.android.users.UserInfo;
import com.renren.api.connect.android.users.UsersGetInfoRequestParam;
import com.renren.api.connect.android.view.RenrenAuthListener;
import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.OAuthClient;
import com.taldeza.base._FBaseAct;
import com.taldeza.util.NAction;
import com.taldeza.util.NRequest;
import com.taldeza.util.NUtil;
import com.taldeza.util.OAuthConstant;

import greendroid.graphics.drawable.ActionBarDrawable;
import greendroid.widget.NormalActionBarItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import weibo4android.Weibo;
import weibo4android.WeiboException;
import weibo4android.http.RequestToken;

/**
 * Extends _FBaseAct, from which (or from its ancestors) come setActionBarContentView,
 * getActionBar_2, addActionBarItem and setTxtDialogParam used below.
 */
public class ULoginAct extends _FBaseAct {

    /**
     * Progress dialog for the password login; login() creates and shows it, and whichever response
     * callback runs dismisses it.
     */
    ProgressDialog waitingWindow;
    /**
     * Holds the trimmed password of the last login attempt that passed the empty-field check.
     */
    private String userPwd = "";
    /**
     * Renren client shared by authorization, the profile lookup, feed publishing and the friend
     * import; renrenOnComplete reads the signed-in uid from it, so all Renren steps must use this
     * one instance.
     */
    private Renren renren;

    private static final String TAG = "ULoginAct";
    /**
     * Tencent OAuth state from the most recent onQQLogin; being static, it is shared by all
     * instances of this class and outlives the activity.
     */
    public static OAuth oauth;
    /**
     * OAuth client used for the Tencent request token, static like oauth.
     */
    public static OAuthClient auth;

    /**
     * Created in onCreate on the main thread, so runnables posted to it, such as the auth-error
     * toast, run on the UI thread.
     */
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.u_login);

        // Every Renren handler below dereferences renren, so it must be built here before any
        // button can be tapped.
        renren = new Renren("YOUR_RENREN_API_KEY", "YOUR_RENREN_SECRET", "YOUR_RENREN_APP_ID", this);

        handler = new Handler();

        // Adds an info item to the action bar under the id action_bar_view_info.
        addActionBarItem(getActionBar_2().newActionBarItem(NormalActionBarItem.class)
                .setDrawable(new ActionBarDrawable(this, R.drawable.ic_action_bar_info)), R.id.action_bar_view_info);

        Log.d(TAG, "onCreate");

        // A missing network only raises a toast; the screen still loads and the login handlers
        // still run.
        if (!NUtil.netCheckin(this.getApplicationContext())) {
            Toast.makeText(this, this.getString(R.string.network_problem), Toast.LENGTH_SHORT).show();
            Log.d(TAG, "network problem");
        }

        // All three platform buttons are looked up, but the switch below sets at most one to
        // VISIBLE; with its selector at 10, only the Renren button is changed, and the other two
        // keep whatever visibility the layout gives them.
        ImageView rrLoginBtn = (ImageView) findViewById(R.id.renren_login_button);
        ImageView qqLoginBtn = (ImageView) findViewById(R.id.qq_login_button);
        ImageView wbLoginBtn = (ImageView) findViewById(R.id.weibo_login_button);

        // the build's open platform decides which login button is shown
        switch (10) {
            case 10:
                rrLoginBtn.setVisibility(View.VISIBLE);
                break;
            case 30:
                qqLoginBtn.setVisibility(View.VISIBLE);
                break;
            case 40:
                wbLoginBtn.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        ExitApp.getInstance().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    /**
     * 登录
     *
     * @param v
     */
    public void onLogin(View v) {
        // Click handler; all checks and the request happen in login().
        login();
    }

    public void onRegister(View v) {
        // The activity is not finished, so Back from registration returns to this screen.
        this.startActivity(new Intent(this, URegisterAct.class));
    }

    public void onForgetpwd(View v) {
        // Same as registration: this screen stays on the back stack.
        this.startActivity(new Intent(this, UForgetPwdAct.class));
    }

    /**
     * Reads both fields, trims them and, only when neither is empty, posts them with model
     * up_member to the m_login endpoint; the response decides between opening OWelcomeAct and
     * showing a toast. Input made only of spaces trims to empty and counts as missing.
     */
    private void login() {
        EditText usernameEdit = (EditText) this.findViewById(R.id.username_edit);
        String username = usernameEdit.getText().toString().trim();
        EditText passwordEdit = (EditText) this.findViewById(R.id.password_edit);
        String password = passwordEdit.getText().toString().trim();

        if (!username.equals("") && !password.equals("")) {
            userPwd = password;
            RequestParams param = new RequestParams();
            param.put("username", username);
            param.put("password", password);
            param.put("model", "up_member");

            // Shown before the request starts; onSuccess and onFailure both dismiss it, so any
            // server answer or transport failure closes it.
            waitingWindow = NUtil.progressWindow(this, R.string.wating_title);
            waitingWindow.show();

            NRequest.post("appid=user&modeid=m_login", param,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject jso) {
                            try {
                                JSONObject act_response_JO = jso
                                        .getJSONObject("ACT_RESPONSE");
                                // Success means ACT_RESPONSE.stat equals ok in any letter case; a
                                // missing ACT_RESPONSE or stat throws JSONException and lands in
                                // the catch below.
                                if (act_response_JO.getString("stat")
                                        .equalsIgnoreCase("ok")) {
                                    JSONObject u_user_JO = jso
                                            .getJSONObject("HTP_USER");
                                    // HTP_USER is handed to NAction.initUserStoFromJSO before
                                    // OWelcomeAct is started.
                                    NAction.initUserStoFromJSO(
                                            getApplicationContext(), u_user_JO);
                                    startActivity(new Intent(
                                            getApplicationContext(),
                                            OWelcomeAct.class));
                                } else {
                                    // On a non-ok stat the server's info text is appended to the
                                    // failure label with no separator, e.g. info "wrong password"
                                    // gives the label followed directly by "wrong password".
                                    String msg = act_response_JO
                                            .getString("info");
                                    Toast.makeText(
                                            getApplicationContext(),
                                            getString(R.string.form_lb_login_failed)
                                            + msg, Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                String errmsg = getString(R.string.form_lb_login_exception);
                                String err = e.getMessage();
                                Log.d(TAG, "[" + err + "]");
                                // A JSONException whose message is null, or the literal text null,
                                // gets the no-reason text instead of a label ending in null; any
                                // other message is appended to the exception label.
                                if (err == null || err.equals("null")) {
                                    errmsg = getString(R.string.form_lb_login_exception_no_reason);
                                } else {
                                    errmsg += e.getMessage();
                                }
                                Toast.makeText(getApplicationContext(), errmsg,
                                        Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                            // Placed after the try/catch so the dialog closes on the ok, not-ok
                            // and parse-error paths alike.
                            waitingWindow.dismiss();
                        }

                        @Override
                        public void onFailure(Throwable e) {

                            // Transport failures dismiss the dialog and show the fixed no-reason
                            // text; the Throwable's message is not displayed.
                            waitingWindow.dismiss();
                            String errmsg = getString(R.string.form_lb_login_exception_no_reason);
                            Toast.makeText(getApplicationContext(), errmsg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });

        } else {
            // Empty username or password: no request is sent and no dialog is shown.
            Toast.makeText(getApplicationContext(),
                    getString(R.string.form_lb_login_no_username_or_pwd),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public static String encryptPassword(String password) {
        return password;
    }

    public static String decryptPassword(String password) {
        return password;
    }

    /**
     * Callback passed to renren.authorize in onRenRenLogin; success hands straight to
     * renrenOnComplete and an auth error shows a toast.
     */
    final RenrenAuthListener listener = new RenrenAuthListener() {
        @Override
        public void onComplete(Bundle values) {
            renrenOnComplete();
        }

        @Override
        public void onRenrenAuthError(RenrenAuthError renrenAuthError) {

            // The error toast goes through handler so it appears on the UI thread whichever thread
            // delivers the error.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ULoginAct.this, getString(R.string.auth_failed),
                            Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onCancelLogin() {

        }

        @Override
        public void onCancelAuth(Bundle values) {

        }

    };

    // 当Authorization完成则调用此方法
    public void renrenOnComplete() {
        // Looks up the signed-in Renren user by the uid held in renren, copies the profile into
        // form fields and posts it to m_renren_login; the response handler then goes either into
        // feed publishing and friend import or straight to OWelcomeAct. getUsersInfo returns its
        // result directly, so the lookup runs on whichever thread calls this method.
        long renrenUid = renren.getCurrentUid();
        String[] uids = new String[1];
        uids[0] = String.valueOf(renrenUid);
        UsersGetInfoRequestParam param = new UsersGetInfoRequestParam(uids);

        // Only the listed fields are requested; the getters below read them, and the loops skip
        // any of the four history lists that is null.
        param.setFields("uid,name,sex,star,zidou,vip,birthday,email_hash,tinyurl,headurl,mainurl,hometown_location,work_history,university_history,hs_history");
        try {
            com.renren.api.connect.android.users.UsersGetInfoResponseBean usersGetInfoResponseBean = renren.getUsersInfo(param);
            List<UserInfo> renRenUserList = usersGetInfoResponseBean
                    .getUsersInfo();
            // Only the first entry is used; an empty list makes get(0) throw, which the Throwable
            // catch at the end prints, so nothing is posted and the user sees no message.
            UserInfo renrenUser = renRenUserList.get(0);
            long rUid = renrenUser.getUid();
            String rName = renrenUser.getName();
            int rSex = renrenUser.getSex();
            int rStar = renrenUser.getStar();
            int rZidou = renrenUser.getZidou();
            int rVip = renrenUser.getVip();
            String rBirthday = renrenUser.getBirthday();
            String rEmailHash = renrenUser.getEmailHash();
            String rTinyurl = renrenUser.getTinyurl();
            String rHeadurl = renrenUser.getHeadurl();
            String rMainurl = renrenUser.getMainurl();
            ArrayList<UserInfo.HomeTownLocation> rHomeTownLocation = renrenUser
                    .getHomeTownLocation();
            ArrayList<UserInfo.WorkInfo> rWorkInfo = renrenUser.getWorkInfo();
            ArrayList<UserInfo.UniversityInfo> rUniversityInfo = renrenUser
                    .getUniversityInfo();
            ArrayList<UserInfo.HSInfo> rHsInfo = renrenUser.getHsInfo();

            // Scalar profile values are sent as strings under names prefixed with r.
            RequestParams myParam = new RequestParams();
            myParam.put("rUid", String.valueOf(rUid));
            myParam.put("rName", rName);
            myParam.put("rSex", String.valueOf(rSex));
            myParam.put("rStar", String.valueOf(rStar));
            myParam.put("rZidou", String.valueOf(rZidou));
            myParam.put("rVip", String.valueOf(rVip));
            myParam.put("rBirthday", rBirthday);
            myParam.put("rEmailHash", rEmailHash);
            myParam.put("rTinyurl", rTinyurl);
            myParam.put("rHeadurl", rHeadurl);
            myParam.put("rMainurl", rMainurl);
            // Each list is sent as indexed bracket keys, and i is reset before every list so each
            // starts at 0; two hometown entries give keys rHomeTownLocation[0][country] through
            // rHomeTownLocation[1][city].
            int i = 0;

            if (rHomeTownLocation != null) {
                for (UserInfo.HomeTownLocation h : rHomeTownLocation) {
                    myParam.put("rHomeTownLocation" + "[" + i + "]" + "[country]",
                            h.getCountry());
                    myParam.put("rHomeTownLocation" + "[" + i + "]" + "[province]",
                            h.getProvince());
                    myParam.put("rHomeTownLocation" + "[" + i + "]" + "[city]",
                            h.getCity());
                    i++;
                }
            }

            i = 0;
            if (rWorkInfo != null) {
                for (UserInfo.WorkInfo h : rWorkInfo) {
                    myParam.put("rWorkInfo" + "[" + i + "]" + "[company_name]",
                            h.getCompanyName());
                    myParam.put("rWorkInfo" + "[" + i + "]" + "[description]",
                            h.getDescription());
                    myParam.put("rWorkInfo" + "[" + i + "]" + "[start_date]",
                            h.getStartDate());
                    myParam.put("rWorkInfo" + "[" + i + "]" + "[end_date]",
                            h.getEndDate());
                    i++;
                }
            }

            i = 0;
            if (rUniversityInfo != null) {
                for (UserInfo.UniversityInfo h : rUniversityInfo) {
                    myParam.put("rUniversityInfo" + "[" + i + "]" + "[name]",
                            h.getName());
                    myParam.put("rUniversityInfo" + "[" + i + "]" + "[year]",
                            String.valueOf(h.getYear()));
                    myParam.put("rUniversityInfo" + "[" + i + "]" + "[department]",
                            h.getDepartment());
                    i++;
                }
            }

            i = 0;
            if (rHsInfo != null) {
                for (UserInfo.HSInfo h : rHsInfo) {
                    myParam.put("rHsInfo" + "[" + i + "]" + "[name]", h.getName());
                    myParam.put("rHsInfo" + "[" + i + "]" + "[grad_year]",
                            String.valueOf(h.getGradYear()));
                    i++;
                }
            }

            // type 25 and model up_member are fixed values sent with every Renren login post.
            myParam.put("type", "25");
            myParam.put("model", "up_member");

            Toast.makeText(getApplicationContext(),
                    getString(R.string.form_renren_login_wait), Toast.LENGTH_LONG)
                    .show();
            NRequest.post("appid=user&modeid=m_renren_login", myParam,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject jso) {
                            try {
                                JSONObject act_response_JO = jso
                                        .getJSONObject("ACT_RESPONSE");
                                String act_stat = act_response_JO
                                        .getString("stat");
                                // As in login(), ok in any letter case means success; otherwise
                                // the info text follows the register-failed label.
                                if (act_stat.equalsIgnoreCase("ok")) {
                                    JSONObject u_user_JO = jso
                                            .getJSONObject("HTP_USER");
                                    // throws when the field is missing
                                    u_user_JO.getString("name");
                                    // token and uid are final because the feed and friend-import
                                    // callbacks below capture them.
                                    final String token = u_user_JO
                                            .getString("token");
                                    final String uid = u_user_JO.getString("uid");
                                    final int todayLoginCount = u_user_JO
                                            .getInt("today_login_count");
                                    NAction.initUserStoFromJSO(
                                            getApplicationContext(), u_user_JO);
                                    Log.d(TAG, "today_login_count:" + todayLoginCount);
                                    // A today_login_count of 0 takes the feed path, which always
                                    // ends in importRenRenFriends; any other value opens
                                    // OWelcomeAct at once with the uid as the CONTENT_URL1 extra,
                                    // so friends are uploaded only on the first path.
                                    if (todayLoginCount == 0) {

                                        String nickname = getString(R.string.renren_hi_feed_name);
                                        String description = getString(R.string.renren_hi_feed_description);

                                        String url = getString(R.string.renren_hi_feed_url);
                                        String imageurl = getString(R.string.renren_hi_feed_image_url);
                                        String caption = getString(R.string.renren_hi_feed_caption);
                                        String actionname = getString(R.string.renren_hi_feed_action_name);
                                        String actionlink = getString(R.string.renren_hi_feed_action_link);
                                        String message = getString(R.string.renren_hi_feed_message);

                                        AsyncRenren asyncRenren = new AsyncRenren(
                                                renren);

                                        // Feed content comes entirely from string resources;
                                        // nothing from the profile goes into it.
                                        FeedPublishRequestParam param = new FeedPublishRequestParam(
                                                nickname, description, url,
                                                imageurl, caption, actionname,
                                                actionlink, message);

                                        // Every outcome of the feed publish continues to
                                        // importRenRenFriends, passing the post id on success and
                                        // 0 on error or fault, so a failed feed does not stop the
                                        // friend upload.
                                        AbstractRequestListener<FeedPublishResponseBean> listener = new AbstractRequestListener<FeedPublishResponseBean>() {

                                            @Override
                                            public void onComplete(
                                                    final FeedPublishResponseBean bean) {
                                                // The next step is moved onto the UI thread with
                                                // runOnUiThread before it starts.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // 获取帖子id
                                                        int postId = bean.getPostId();
                                                        importRenRenFriends(uid,
                                                                token, postId);

                                                    }
                                                });
                                            }

                                            @Override
                                            public void onRenrenError(
                                                    final RenrenError renrenError) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Log.d(TAG, "RR POSTFEED Error:" + renrenError.getMessage());
                                                        importRenRenFriends(uid,
                                                                token, 0);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFault(
                                                    final Throwable fault) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Log.d(TAG, "RR POSTFEED FAULT:" + fault.getMessage());
                                                        importRenRenFriends(uid,
                                                                token, 0);
                                                    }
                                                });
                                            }
                                        };

                                        asyncRenren.publishFeed(param, listener,
                                                true);

                                    } else {

                                        // The uid goes to OWelcomeAct under the CONTENT_URL1
                                        // extra, the same key importRenRenFriends uses.
                                        Intent intent = new Intent(
                                                getApplicationContext(),
                                                OWelcomeAct.class);
                                        intent.putExtra(
                                                "com.taldeza.hi.extra.CONTENT_URL1",
                                                uid);
                                        startActivity(intent);
                                    }
                                } else {
                                    String msg = act_response_JO
                                            .getString("info");
                                    Toast.makeText(
                                            getApplicationContext(),
                                            getString(R.string.form_lb_register_failed)
                                            + msg, Toast.LENGTH_SHORT)
                                            .show();
                                }
                            } catch (JSONException e) {
                                // Parse errors, including a missing name, token, uid or
                                // today_login_count in HTP_USER, append the exception message to
                                // the register-exception label.
                                Toast.makeText(
                                        getApplicationContext(),
                                        getString(R.string.form_lb_register_exception)
                                        + e.getMessage(), Toast.LENGTH_SHORT)
                                        .show();
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            // Transport failures show the Throwable's message after the same
                            // label; this path shows no progress dialog, so there is none to
                            // dismiss.
                            Toast.makeText(
                                    getApplicationContext(),
                                    getString(R.string.form_lb_register_exception)
                                    + e.getMessage(), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });

            // Logs the scalar profile values at info level under TAG.
            StringBuilder sb = new StringBuilder();
            sb.append("RENRENUSER(uid:")
                    .append(rUid)
                    .append(",name:")
                    .append(rName)
                    .append(",sex:")
                    .append(rSex)
                    .append(",star:")
                    .append(rStar)
                    .append(",zidou:")
                    .append(rZidou)
                    .append(",vip:")
                    .append(rVip)
                    .append(",birthday:")
                    .append(rBirthday)
                    .append(",emailhash:")
                    .append(rEmailHash)
                    .append(",tinyurl:")
                    .append(rTinyurl)
                    .append(",headurl:")
                    .append(rHeadurl)
                    .append(",mailurl:")
                    .append(rMainurl).append(")");

            Log.i(TAG, sb.toString());
        } catch (RenrenException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Log.i(TAG, "renrenOnComplete");
    }

    // 点击登录,需要用户同意授权我们的应用
    public void onRenRenLogin(View view) {
        // 顺序是: 1. 登出 2. 登出后再授权
        renren.logout(getApplicationContext());

        // The result of this authorization goes to listener, and on success the flow continues in
        // renrenOnComplete.
        renren.authorize(this, listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fetches the Renren friend list through AsyncRenren, posts it with the app uid, token and
     * feed id to m_renren_friends_get, and opens OWelcomeAct when the server answers ok. It is
     * called from the feed callbacks in renrenOnComplete on the UI thread, with feedId 0 when no
     * post id is available.
     */
    public void importRenRenFriends(final String uid, final String token,
                                    final int feedId) {
        AsyncRenren asyncRenren = new AsyncRenren(renren);
        final FriendsGetFriendsRequestParam param = new FriendsGetFriendsRequestParam();
        AbstractRequestListener<FriendsGetFriendsResponseBean> listener = new AbstractRequestListener<FriendsGetFriendsResponseBean>() {

            @Override
            public void onComplete(final FriendsGetFriendsResponseBean bean) {

                ULoginAct.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        RequestParams myParam = new RequestParams();
                        int i = 0;
                        // Friends are sent as friends[i][field] keys with i counting from 0; with
                        // three friends the last uid key is friends[2][rUid].
                        for (FriendsGetFriendsResponseBean.Friend friend : bean.getFriendList()) {
                            myParam.put("friends[" + i + "][rUid]",
                                    String.valueOf(friend.getUid()));
                            myParam.put("friends[" + i + "][rName]",
                                    friend.getName());
                            myParam.put("friends[" + i + "][rHeadurl]",
                                    friend.getHeadurl());
                            myParam.put("friends[" + i + "][rTinyurlWithLogo]",
                                    friend.getTinyurl_with_logo());
                            myParam.put("friends[" + i + "][rHeadurlWithLogo]",
                                    friend.getHeadurl_with_logo());
                            i++;
                        }
                        myParam.put("uid", uid);
                        myParam.put("token", token);
                        // feedId is sent as text under rr_notify_id, e.g. "0" after a failed feed.
                        myParam.put("rr_notify_id", String.valueOf(feedId));
                        myParam.put("model", "up_member");

                        // Only an ok stat leads on to OWelcomeAct; a non-ok stat shows
                        // form_failed, and parse or transport errors show the exception label with
                        // the message, leaving the user on this screen.
                        NRequest.post("appid=user&modeid=m_renren_friends_get",
                                myParam, new JsonHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(JSONObject jso) {
                                        try {
                                            JSONObject act_response_JO = jso
                                                    .getJSONObject("ACT_RESPONSE");
                                            String act_stat = act_response_JO
                                                    .getString("stat");
                                            if (act_stat.equalsIgnoreCase("ok")) {
                                                Intent intent = new Intent(
                                                        getApplicationContext(),
                                                        OWelcomeAct.class);
                                                intent.putExtra(
                                                        "com.taldeza.hi.extra.CONTENT_URL1",
                                                        uid);
                                                startActivity(intent);
                                            } else {
                                                Toast.makeText(
                                                        getApplicationContext(),
                                                        R.string.form_failed,
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    getString(R.string.form_exception)
                                                    + e.getMessage(),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable e) {
                                        Toast.makeText(
                                                getApplicationContext(),
                                                getString(R.string.form_exception)
                                                + e.getMessage(),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                });
            }

            @Override
            public void onRenrenError(RenrenError renrenError) {
                ULoginAct.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onFault(final Throwable fault) {
                ULoginAct.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        };

        // The friend request starts here; AsyncRenren invokes the listener above when it finishes.
        asyncRenren.getFriends(param, listener);
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        // Back shows an exit confirmation instead of leaving directly: the content is set through
        // setTxtDialogParam and the dialog is shown with id 2001, where the first listener
        // finishes the activity and the second does nothing.
        if (keycode == KeyEvent.KEYCODE_BACK) {
            Log.e(TAG, "exit");

            setTxtDialogParam(R.drawable.alert_dialog_icon,
                    R.string.confirm_exit, this.getString(R.string.confirm_exit),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });

            showDialog(2001);
        }
        // false is returned for every key, Back included, and super.onKeyDown is never called.
        return false;
    }

    public void onQQLogin(View v) {
        Log.d(TAG, "onQQLogin");
        oauth = new OAuth("qweibo4android://OWelcomeAct");
        try {
            auth = new OAuthClient();
            oauth = auth.requestToken(oauth);
            // A status of 1 from requestToken is handled as failure with the service error toast;
            // any other status opens the authorize page in a browser with the returned token.
            if (oauth.getStatus() == 1) {
                Log.d(TAG, "QQLogin Get Request Token failed!");
                Toast.makeText(getApplicationContext(),
                        R.string.qq_login_service_500,
                        Toast.LENGTH_LONG).show();
            } else {
                String oauth_token = this.oauth.getOauth_token();
                String url = "http://open.t.qq.com/cgi-bin/authorize?oauth_token="
                        + oauth_token;
                Log.d(TAG, "QQLogin url = " + url);
                Uri uri = Uri.parse(url);
                this.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        } catch (Exception e) {
            // Exceptions from the token request show the same service error toast as a status of
            // 1.
            Toast.makeText(getApplicationContext(),
                    R.string.qq_login_service_500,
                    Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    public void onWeiBoLogin(View v) {

        // The consumer key and secret are set as system properties before the Weibo object is
        // created.
        System.setProperty("weibo4j.oauth.consumerKey",
                Weibo.CONSUMER_KEY);
        System.setProperty("weibo4j.oauth.consumerSecret",
                Weibo.CONSUMER_SECRET);
        Weibo weibo = new Weibo();
        try {
            RequestToken requestToken = weibo
                    .getOAuthRequestToken("qweibo4android://OWelcomeAct");
            // &from=wap is appended to the authentication URL returned with the request token.
            String url = requestToken.getAuthenticationURL() + "&from=wap";
            Uri uri = Uri.parse(url);

            // The request token is stored in the OAuthConstant singleton before the browser opens;
            // this activity keeps no other reference to it.
            OAuthConstant.getInstance().setRequestToken(requestToken);

            this.startActivity(new Intent(Intent.ACTION_VIEW, uri));

        } catch (WeiboException e) {
            // A WeiboException from the token request shows the service error toast and the
            // browser is not opened.
            Toast.makeText(getApplicationContext(),
                    R.string.weibo_login_service_500,
                    Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
