/*
 * Runs a sign-up screen: the user enters a phone number, asks for an SMS code, fills in a nickname
 * and a password twice, and submits. The code request goes out through HttpExecuteJson and starts
 * a 60-second countdown on the code button. Its failure paths and DoJson stop that countdown early
 * through timeCancel. Both the title-bar "完成" text and the register button run the same field
 * checks and post the same body to ServiceHelper.Register. The reply comes back through
 * mRegisterPostListener to DoJsonRp, which re-enables both buttons, saves the login info on
 * success and closes the page with RESULT_OK.
 */
package com.renvaria.youqiuti.ui.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.renvaria.youqiuti.R;
import com.renvaria.youqiuti.api.HttpExecuteJson;
import com.renvaria.youqiuti.api.ServiceHelper;
import com.renvaria.youqiuti.app.AppContext;
import com.renvaria.youqiuti.app.UIHelper;
import com.renvaria.youqiuti.bean.LoginInfo;
import com.renvaria.youqiuti.bean.ResultInfo;
import com.renvaria.youqiuti.tools.JsonUtil;
import com.renvaria.youqiuti.tools.NetUtil;
import com.renvaria.youqiuti.tools.StringUtils;
import com.renvaria.youqiuti.ui.activity.ActivityAbout;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ActivityGoRegister1 extends Activity {
    /**
     * The views below are all looked up in initTitle or InitialView, so they are null until
     * onCreate has run both.
     */
    private TextView txtTitle;            //标题
    private ImageView ivBack;             //返回
    /**
     * A second submit trigger in the title bar; it is disabled while a registration request is
     * pending and re-enabled by every reply path.
     */
    private TextView txtDone;            //完成
    private EditText mAccount;      //帐号
    /**
     * Created once in InitialView and reused for every code request; start() restarts the same
     * 60-second countdown.
     */
    private TimeCount time;                    //倒计时
    /**
     * Acts as the code request button, kept unclickable during the countdown by TimeCount.onTick.
     */
    private TextView mGetVliadecode;    //获取验证码按钮
    private EditText mValidecode;       //验证码
    private EditText mPass;             //密码
    private EditText mPassag;           //确认密码
    private EditText mNickname;         //昵称
    private Button mSubmit;                    //注册提交按钮
    private TextView mProtocal;
    private TextView mDeclare;

    // 获取短信验证码接口请求后回调
    private HttpExecuteJson.httpReturnJson mValidecodeListener = new HttpExecuteJson.httpReturnJson() {

        // A transport failure stops the countdown at once so the user can ask for a code again
        // without waiting 60 seconds.
        @Override
        public void onFailure(int errcode, String errmsg) {
            UIHelper.ToastMessage(ActivityGoRegister1.this, "获取验证码失败" + errmsg);
            timeCancel();
        }

        // A cancelled request is handled like a failure: the countdown is stopped and the button
        // is restored.
        @Override
        public void onCancel() {
            UIHelper.ToastMessage(ActivityGoRegister1.this, "获取验证码失败");
            timeCancel();
        }

        // An HTTP success only means a reply arrived; DoJson still checks the result code inside
        // the JSON before telling the user a code was sent.
        @Override
        public void onSuccess(String response) {
            DoJson(response);
        }

    };

    //用户注册提交接口请求后回调
    private HttpExecuteJson.httpReturnJson mRegisterPostListener = new HttpExecuteJson.httpReturnJson() {

        // Restores both submit controls, because either one may have started the request and both
        // paths disable something before posting.
        @Override
        public void onFailure(int errcode, String errmsg) {
            UIHelper.ToastMessage(ActivityGoRegister1.this, "注册失败" + errmsg);
            mSubmit.setText("完成");
            mSubmit.setEnabled(true);
            txtDone.setEnabled(true);
        }

        @Override
        public void onCancel() {
            UIHelper.ToastMessage(ActivityGoRegister1.this, "注册失败");
            mSubmit.setText("完成");
            mSubmit.setEnabled(true);
            txtDone.setEnabled(true);
        }

        // All success handling, including re-enabling the buttons, happens in DoJsonRp, because
        // the server can still report a failed registration in the JSON body.
        @Override
        public void onSuccess(String response) {
            DoJsonRp(response);
        }

    };

    //@implement:onCreate
    //@tutor:页面创建
    //@params:savedInstanceState:获取bundle
    //@return:null:无
    //@throws:none
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initTitle and InitialView, because both look up their
        // views with findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_register_main1);
        AppContext.getInstance().initSystemBar(this);
        // initTitle attaches a click handler that reads mAccount and the other fields assigned
        // later in InitialView; this only works because clicks cannot arrive until onCreate has
        // returned.
        initTitle();
        InitialView();
    }

    //@implement:initTitle
    //@tutor:初始化标题
    //@description:设置标题、返回和完成按钮
    //@params:none
    //@return:null:无
    //@throws:none
    private void initTitle() {
        // Besides setting the title, this wires the back arrow to finish() and makes the title-bar
        // "完成" text a second way to submit the registration.
        txtTitle = (TextView) this.findViewById(R.id.title_text_nav);
        txtTitle.setText("注册");

        ivBack = (ImageView) this.findViewById(R.id.title_back);
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ActivityGoRegister1.this.finish();
            }
        });

        txtDone = (TextView) findViewById(R.id.threebtn);
        txtDone.setText("完成");
        txtDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order and stop at the first failure: phone or code empty,
                // then nickname or password empty, then password and confirmation not equal. For
                // example, "abc" and "abd" pass the first two checks and stop at the third, so no
                // request is sent.
                if (mAccount.getText().toString().equals("") || mValidecode.getText().toString().equals("")) {
                    UIHelper.ToastMessage(ActivityGoRegister1.this, "手机号或者验证码不能为空");
                } else {
                    if (StringUtils.isEmpty(mNickname.getText().toString()) || StringUtils.isEmpty(mPass.getText().toString())) {
                        UIHelper.ToastMessage(ActivityGoRegister1.this, "昵称或者密码不能为空");
                    } else {
                        if (!mPass.getText().toString().equals(mPassag.getText().toString())) {
                            UIHelper.ToastMessage(ActivityGoRegister1.this, "两次输入的密码不一致");
                        } else {
                            try {
                                // Disabled before the request so repeated taps cannot post twice;
                                // the register listener turns it back on after the reply.
                                txtDone.setEnabled(false);
                                HttpExecuteJson http = new HttpExecuteJson(ActivityGoRegister1.this, mRegisterPostListener);
                                // This path turns on the helper's dialog flag, which the register
                                // button path below leaves unset.
                                http.setDialogShow(true);
                                RequestParams rps = new RequestParams();
                                rps.addBodyParameter("tel", mAccount.getText().toString());                 //注册时的手机号
                                // The server receives only the MD5 of the password, while DoJsonRp
                                // later saves the typed text from mPass locally.
                                rps.addBodyParameter("password", StringUtils.md5(mPass.getText().toString()));           //注册时的密码
                                rps.addBodyParameter("nickname", mNickname.getText().toString());                        //注册时的昵称
                                rps.addBodyParameter("verifycode", mValidecode.getText().toString());                //注册时的验证码
                                // The result arrives asynchronously at mRegisterPostListener, so
                                // nothing after this line can depend on it.
                                http.post(ServiceHelper.Register, rps);
                            } catch (Exception ex) {
                                // Only errors thrown while building or sending the request reach
                                // here; server-side failures come back through the listener
                                // instead.
                                ex.printStackTrace();
                                UIHelper.ToastMessage(ActivityGoRegister1.this, "注册失败：" + ex.getMessage());
                            }
                        }
                    }
                }
            }
        });

    }

    //@implement:InitialView
    //@tutor:initialization
    //@description:init the view,such as binding click actions and initial the buttons
    //@params:none
    //@return:null
    //@throws:none
    private void InitialView() {
        // Binds the input fields, the code request button with its countdown, the register button
        // and the two links that open text pages.
        mAccount = (EditText) findViewById(R.id.account);
        mValidecode = (EditText) findViewById(R.id.et_validecode);
        mPass = (EditText) findViewById(R.id.password);
        mPassag = (EditText) findViewById(R.id.password_ag);
        mNickname = (EditText) findViewById(R.id.nickname);

        // Counts down 60000 ms, ticking every 1000 ms, so the button shows a falling count of
        // seconds for about a minute.
        time = new TimeCount(60000, 1000);
        mGetVliadecode = (TextView) findViewById(R.id.tv_getvalidecode);
        mGetVliadecode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only emptiness is checked here; the number's format is left to the server.
                    if (mAccount.getText().toString().equals("") || mAccount.getText() == null) {
                        UIHelper.ToastMessage(ActivityGoRegister1.this, "手机号不能为空！");
                    } else {
                        // 0 表示当前没有网络
                        if (NetUtil.getNetworkState(ActivityGoRegister1.this) != 0) {
                            // Sends the phone number with the fixed type value this screen uses;
                            // the reply goes to mValidecodeListener.
                            HttpExecuteJson http = new HttpExecuteJson(ActivityGoRegister1.this, mValidecodeListener);
                            Map<String, Object> rps = new HashMap<>();
                            rps.put("tel", mAccount.getText().toString());
                            rps.put("type", "1");
                            http.get(ServiceHelper.RegisterCode, rps);
                            // The countdown starts as soon as the request is sent, not when it
                            // succeeds; the failure callbacks and DoJson cancel it if the code
                            // could not be sent.
                            time.start();
                        } else {
                            // With no network, no request is sent and the countdown is not
                            // started, so the button stays usable.
                            UIHelper.ToastMessage(ActivityGoRegister1.this, "当前没有网络,请检查网络设置！");
                        }
                    }
                } catch (Exception ex) {
                    // Any exception here is only logged, so the user sees no message.
                    ex.printStackTrace();
                }
            }
        });
        // Runs the same three checks as the title-bar handler, but shows "提交中..." and disables
        // this button instead of txtDone.
        mSubmit = (Button) findViewById(R.id.btn_register);
        //@description:click the register button
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAccount.getText().toString().equals("") || mValidecode.getText().toString().equals("")) {
                    UIHelper.ToastMessage(ActivityGoRegister1.this, "手机号或者验证码不能为空");
                } else {
                    if (StringUtils.isEmpty(mNickname.getText().toString()) || StringUtils.isEmpty(mPass.getText().toString())) {
                        UIHelper.ToastMessage(ActivityGoRegister1.this, "昵称或者密码不能为空");
                    } else {
                        if (!mPass.getText().toString().equals(mPassag.getText().toString())) {
                            UIHelper.ToastMessage(ActivityGoRegister1.this, "两次输入的密码不一致");
                        } else {
                            try {
                                // The text and the disabled state are undone in
                                // mRegisterPostListener's failure paths and at the start of
                                // DoJsonRp.
                                mSubmit.setText("提交中...");
                                mSubmit.setEnabled(false);
                                HttpExecuteJson http = new HttpExecuteJson(ActivityGoRegister1.this, mRegisterPostListener);
                                RequestParams rps = new RequestParams();
                                rps.addBodyParameter("tel", mAccount.getText().toString());                 //注册时的手机号
                                rps.addBodyParameter("password", StringUtils.md5(mPass.getText().toString()));           //注册时的密码
                                rps.addBodyParameter("nickname", mNickname.getText().toString());                        //注册时的昵称
                                rps.addBodyParameter("verifycode", mValidecode.getText().toString());                //注册时的验证码
                                http.post(ServiceHelper.Register, rps);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                UIHelper.ToastMessage(ActivityGoRegister1.this, "注册失败：" + ex.getMessage());
                            }
                        }
                    }
                }
            }
        });
        // Opens ActivityAbout with a "title" extra and the full text as a "content" extra; this
        // screen does not track whether the page was read.
        mProtocal = (TextView) findViewById(R.id.regist_protocal);
        mProtocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityGoRegister1.this, ActivityAbout.class);
                intent.putExtra("title", "用户协议");
                // The whole text travels inside the Intent as one string extra, so any change to
                // it means editing this literal.
                intent.putExtra("content","青禾非常重视用户的隐私权，以下是我们对您信息收集、使用和保护的政策，请您认真阅读，对于文中加粗字体显示的内容，青禾督促您应重点阅读。随着服务范围的扩大和调整，我们可能随时更新我们的隐私政策，恕不另行通知，更新后的隐私政策一旦在网页上公布、更新即有效取代原有隐私政策。\n" +
                        "\n" +
                        "1、信息的收集和使用\n" +
                        "\n" +
                        "1.1 当您在有球踢服务注册时，青禾会要求您提供个人资料；对于您使用有球踢服务须创建的个人资料，我们可能会向拥有您电子邮件地址或其他身份信息的人士进行展示；\n" +
                        "\n" +
                        "1.2在您使用有球踢服务，或访问有球踢页面时，青禾将自动接收并记录您的浏览器和计算机上的信息，包括但不限于您的IP地址、浏览器的类型、使用的语言、访问日期和时间、软硬件特征信息、您需求的网页记录及有球踢服务Cookies信息等；\n" +
                        "\n" +
                        "1.3如果您已安装有球踢服务移动客户端软件，则青禾可能会读取您的移动设备属性及其存储信息，包括但不限于您使用设备的品牌及型号、设备的识别码、电信运营商、所在国家或地区，您的手机号码、您的通讯录，以及您的所在地等信息；\n" +
                        "\n" +
                        "1.4当您在使用有球踢服务执行某些操作时（例如向您的分组添加好友），我们可能会向您或其他人发送通知；\n" +
                        "\n" +
                        "1.5对于您在有球踢服务平台使用的第三方应用服务，青禾将在您启动该应用时收集相关信息，并按照本隐私权政策进行处理；第三方应用服务提供者可能会获取您于有球踢服务的个人信息，其对信息的收集受其自身隐私权政策的约束。\n" +
                        "\n" +
                        "1.6 青禾将对其他用户进行与您相关的操作时收集关于您的信息，亦可能从青禾关联公司、合作第三方或通过其他合法途径获取的您的个人数据信息；\n" +
                        "\n" +
                        "1.7 青禾收集及使用上述信息的目的是为了更好地运作网站和服务（包括但不限于向您提供个性化的服务），并且会通知您服务各项新的功能与服务以及青禾关联公司的各类产品，而不用于其他业务目的。同时青禾不会查看或者使用您的业务数据。\n" +
                        "\n" +
                        "2、信息的公开和分享\n" +
                        "\n" +
                        "在未经您同意之前，青禾不会向任何第三方提供、出售、出租、分享和交易您的个人资料，但以下情形除外：\n" +
                        "\n" +
                        "2.1 为遵守法律法规之要求，包括在国家有关机关或其授权的单位查询时，向其提供有关资料；\n" +
                        "\n" +
                        "2.2 为免除您在生命、身体或财产方面之急迫危险，或为防止他人权益之重大危害；\n" +
                        "\n" +
                        "2.3 为保护青禾及其关联公司、或其用户的权利及财产；\n" +
                        "\n" +
                        "2.4 在您被他人投诉侵犯知识产权或其他合法权利时，需要向投诉人披露您的必要资料，以便进行投诉处理的；\n" +
                        "\n" +
                        "2.5 只有透露您的资料，才能提供您所要求的产品和服务，如使用电话服务，您通过验证码确认的手机号码，将传送至基础电信业务运营商以实现通信，并作为来电显示号码向其他用户展示；\n" +
                        "\n" +
                        "2.6 为方便你和通讯录好友之间相互找到，你在开启通讯录匹配的时候，系统会将通讯录中的手机号进行高强度的加密算法处理后，将相应的特征码进行匹配，并将有匹配关系的用户展示给你。青禾不会保留您通讯录中的任何可识别的信息，使用到的您通讯录中的手机号码数据，会先经过高强度的加密算法进行处理，并通过处理后的特征码实现匹配；\n" +
                        "\n" +
                        "2.7 为使青禾合作方和青禾及其关联公司单独或共同为您提供服务，且在该服务结束后，其将被禁止访问包括其以前能够访问的所有这些资料。\n" +
                        "\n" +
                        "3、信息安全\n" +
                        "\n" +
                        "3.1您在有球踢服务注册的账户具有密码保护功能，以确保您个人资料的安全，请您妥善保管账户及密码信息。\n" +
                        "\n" +
                        "3.2 青禾具有相应的技术和安全措施来确保我们掌握的信息不丢失，不被滥用和变造。尽管我们有这些安全措施，但请注意在互联网上不存在“完善的安全措施”。\n" +
                        "\n" +
                        "4、Cookies\n" +
                        "\n" +
                        "Cookies是少量的数据，在您未拒绝接受cookies的情况下，cookies将被发送到您的浏览器，并储存在您的计算机硬盘。我们使用cookies储存您访问有球踢服务的相关数据，在您访问或再次访问有球踢服务时,我们能识别您的身份，并通过分析数据为您提供更好更多的服务。\n" +
                        "\n" +
                        "您有权选择接受或拒绝接受cookies。您可以通过修改浏览器的设置以拒绝接受cookies，但是我们需要提醒您，因为您拒绝接受cookies，您可能无法使用依赖于cookies的有球踢服务的部分功能。\n" +
                        "\n" +
                        "5、外部链接\n" +
                        "\n" +
                        "有球踢服务含有到其他网站的链接。青禾对其他网站的隐私保护措施不负任何责任。我们可能在任何需要的时候增加商业伙伴或共用品牌的网站，但是提供给他们的将仅仅是综合信息，我们将不会公开您的身份。\n" +
                        "");
                ActivityGoRegister1.this.startActivity(intent);
            }
        });
        // Same pattern as the protocol link: ActivityAbout is opened with a different title and
        // its own inline text.
        mDeclare = (TextView) findViewById(R.id.regist_declare);
        mDeclare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityGoRegister1.this,ActivityAbout.class);
                intent.putExtra("title","版权申明");
                intent.putExtra("content","欢迎使用有球踢服务（以下简称“服务”）！\n" +
                        "提示：在使用服务之前，您应当认真阅读并遵守《青禾软件服务协议》（以下简称“本协议”）以及《青禾软件隐私政策》，请您务必审慎阅读、充分理解各条款内容，特别是免除或者限制责任的条款、争议解决和法律适用条款。免除或者限制责任的条款可能将以加粗字体显示，您应重点阅读。\n" +
                        "当您按照注册页面提示填写信息、阅读并同意本协议且完成全部注册程序后，或您按照激活页面提示填写信息、阅读并同意本协议且完成全部激活程序后，或您以其他青禾允许的方式实际使用本服务时，即表示您已充分阅读、理解并接受本协议的全部内容，本协议即产生法律约束力。您承诺接受并遵守本协议的约定，届时您不应以未阅读本协议的内容或者未获得青禾对您问询的解答等理由，主张本协议无效，或要求撤销本协议。\n" +
                        "一、缔约主体\n" +
                        "\n" +
                        "本协议由通过有球踢网站、移动客户端软件及其他方式使用有球踢服务的用户（以下简称“用户”或“您”）与青禾示例公司（以下合称“青禾”）共同缔结。\n" +
                        "二、协议内容和效力\n" +
                        "\n" +
                        "1、本协议内容包括本协议正文及所有青禾已经发布或将来可能发布的隐私政策、各项政策、规则、声明、通知、警示、提示、说明（以下简称“规则”）。前述规则为本协议不可分割的组成部分，与协议正文具有同等法律效力。\n" +
                        "2、青禾有权根据需要不时制订、修改本协议及相关规则，变更后的协议和规则一经公布，立即取代原协议及规则并自动生效。如您不同意相关变更，应当立即停止使用有球踢服务，如您继续使用有球踢服务或进行任何网站活动，即表示您已接受经修订的协议和规则。\n" +
                        "三、服务内容\n" +
                        "\n" +
                        "1、青禾提供手机客户端IOS版本、Android版本、电脑WEB端等各种形式服务软件（具体以青禾提供的为准），青禾会不断丰富您使用本服务的终端、形式等，如您已注册使用一种形式的服务，则可以以同一账号使用其他版本服务，本协议自动适用于您对所有版本的软件和服务的使用。\n" +
                        "2、青禾许可您对有球踢软件进行非排他性的使用，您可以制作本软件的一个副本，仅用作备份。备份副本必须包含原软件中含有的所有著作权信息，本条及本协议其他条款未明示授权的其他一切权利仍由青禾保留，您在行使这些权利时须另外取得青禾的书面许可。青禾如果未行使前述任何权利，并不构成对该权利的放弃。\n" +
                        "3、本服务内容包含支持通讯录、电话、消息未读列表等技术功能，这些功能服务可能根据用户需求的变化，随着因服务版本不同、或服务提供方的单方判断而被优化或修改，或因定期、不定期的维护而暂缓提供。\n" +
                        "4、同时，青禾保留在任何时候自行决定对服务或服务任何部分及其相关功能、应用软件变更、升级、修改、转移的权利。您同意，对于上述行为，青禾均不需通知，并且对您和任何第三人不承担任何责任。\n" +
                        "5、您可以申请服务管理账号，通过审核后可通过该管理账号上传和管理成员通信录，邀请成员加入，并通过有球踢服务实现内部成员沟通、互动等目的。\n" +
                        "6、如果您在使用本服务时接受邀请成为某个团体的成员并维持该身份时，您可以享受有球踢为该团体及其成员提供的服务内容，包括成员通信、应用服务等（以有球踢实际提供功能或群体开通情况为准），同时您授权所属团体对您的成员身份及基于该身份的相关权益进行管理，包括但不限于加入、删除以及调整权限和限制服务内容等，您保证在遵守有球踢服务规范的同时，按照团体的授权范围和规范使用有球踢服务，如您丧失您的团体成员身份，青禾有权将基于该身份的服务内容一并删除。\n" +
                        "四、注册及账号管理\n" +
                        "\n" +
                        "1、您确认，在您完成注册程序或以其他青禾允许的方式实际使用服务时，您应当是具备完全民事权利能力和与所从事的民事行为相适应的行为能力的自然人、法人或其他组织。若您不具备前述主体资格，请勿使用服务，否则您及您的监护人应承担因此而导致的一切后果，且青禾有权注销（永久冻结）您的账户，并向您及您的监护人索偿。如您代表一家公司或其他法律主体进行注册或以其他青禾允许的方式实际使用本服务，则您声明和保证，您有权使该公司或该法律主体受本协议“条款“的约束。\n" +
                        "2、您注册时应提交真实、准确、完整和反映当前情况的身份及其他相关信息，同时系统将为你自动分配一个有球踢号，你可以对有球踢号进行设置，但仅可以设置一次，设置有球踢号后将无法修改。你理解并同意，您承诺注册的账号名称、设置的有球踢号、头像和简介等信息中不得出现违法和不良信息，不得冒充他人，不得未经许可为他人注册，不得以可能导致其他用户误认的方式注册账号或设置有球踢号，不得使用可能侵犯他人权益的用户名（包括但不限于涉嫌商标权、名誉权侵权等），否则青禾有权不予注册或停止服务并收回账号及有球踢号，因此产生的损失由您自行承担。\n" +
                        "3、您可以使用您提供或确认的手机号或者青禾允许的其它方式作为账号进行注册，并承诺注册的账号名称、头像和简介等信息中不得出现违法和不良信息，不得冒充他人进行注册，不得未经许可为他人注册，不得以可能导致其他用户误认的方式注册账号，不得使用可能侵犯他人权益的用户名进行注册（包括但不限于涉嫌商标权、名誉权侵权等），否则青禾有权不予注册或停止服务并收回账号，因此产生的损失由您自行承担。\n" +
                        "4、您了解并同意，有球踢注册账号（包括客户端账号及服务管理账号）所有权归属于青禾，注册完成后，您仅获得账号使用权。有球踢账号使用权仅归属于初始申请注册人，不得以任何方式转让或被提供予他人使用，否则，青禾有权立即不经通知收回该账号，由此带来的因您使用本服务产生的全部数据、信息等被清空、丢失等的损失，您应自行承担。\n" +
                        "5、在您成功注册后，青禾将根据账号和密码确认您的身份。您应妥善保管您的终端及账户和密码，并对利用该账户和密码所进行的一切活动（包括但不限于网上点击同意或提交各类规则协议或购买服务、分享资讯或图片、发起电话会议等）负全部责任。您承诺，在密码或账户遭到未获授权的使用，或者发生其他任何安全问题时，将立即通知青禾，且您同意并确认，青禾不对上述情形产生的任何直接或间接的遗失或损害承担责任。除非有法律规定或司法裁定，且征得青禾的同意，否则，您的账户、密码不得以任何方式转让、赠与或继承（与账户相关的财产权益除外）。\n" +
                        "6、您了解并同意，如您注册有球踢账号后连续超过12个月未登录，青禾为网站优化管理之目的有权回收该账号，相关问题及责任均由您自行承担。\n" +
                        "7、青禾根据本协议收回或取消账号后，有权自行对账号相关内容及信息以包括但不限于删除等方式进行处理，且无需就此向用户承担任何责任；如果账号为管理员账号，青禾有权取消和删除该管理员账号以及通信录成员基于该企业的一切信息和相关权益，包括但不限于解除与企业之间的服务关系、解散企业通信录、取消通信录成员与该企业相关的权益、删除管理员账号中的所有信息、删除企业通信录成员基于企业的所有信息等。\n" +
                        "五、服务使用规范\n" +
                        "\n" +
                        "1、用户充分了解并同意，青禾仅为用户提供服务平台，您应自行对利用服务从事的所有行为及结果承担责任。相应地，您应了解，使用有球踢服务可能发生来自他人非法或不当行为（或信息）的风险，您应自行判断及行动，并自行承担相应的风险。\n" +
                        "2、您应自行承担因使用服务所产生的费用，包括但不限于上网流量费、通信服务费等。\n" +
                        "3、除非另有说明，本协议项下的服务只能用于非商业用途。您承诺不对本服务任何部分或本服务之使用或获得，进行复制、拷贝、出售、转售或用于包括但不限于广告及任何其它商业目的。\n" +
                        "4、您承诺不会利用本服务进行任何违法或不当的活动，包括但不限于下列行为:\n" +
                        "4.1上载、传送或分享含有下列内容之一的信息：\n" +
                        "(a) 反对宪法所确定的基本原则的；\n" +
                        "(b) 危害国家安全，泄露国家秘密，颠覆国家政权，破坏国家统一的；\n" +
                        "(c) 损害国家荣誉和利益的；\n" +
                        "(d) 煽动民族仇恨、民族歧视、破坏民族团结的；\n" +
                        "(e) 破坏国家宗教政策，宣扬邪教和封建迷信的；\n" +
                        "(f) 散布谣言，扰乱社会秩序，破坏社会稳定的；\n" +
                        "(g) 散布淫秽、色情、赌博、暴力、凶杀、恐怖或者教唆犯罪的；\n" +
                        "(h) 侮辱或者诽谤他人，侵害他人合法权利的；\n" +
                        "(i) 含有虚假、诈骗、有害、胁迫、侵害他人隐私、骚扰、侵害、中伤、粗俗、猥亵、或其它道德上令人反感的内容；\n" +
                        "(j) 含有中国法律、法规、规章、条例以及任何具有法律效力之规范所限制或禁止的其它内容的；\n" +
                        "4.2 冒充任何人或机构，或以虚伪不实的方式陈述或谎称与任何人或机构有关；\n" +
                        "4.3 伪造标题或以其他方式操控识别资料，使人误认为该内容为青禾或其关联公司所传送；\n" +
                        "4.4 将依据任何法律或合约或法定关系（例如由于雇佣关系和依据保密合约所得知或揭露之内部资料、专属及机密资料）知悉但无权传送之任何内容加以上载、传送或分享；\n" +
                        "4.5 将涉嫌侵害他人权利（包括但不限于著作权、专利权、商标权、商业秘密等知识产权）之内容上载、传送或分享；\n" +
                        "跟踪或以其它方式骚扰他人, 或通过本服务向好友或其他用户发送大量信息；\n" +
                        "4.7 将任何广告、推广信息、促销资料、“垃圾邮件”、“滥发信件”、“连锁信件”、“直销”或其它任何形式的劝诱资料加以上载、传送或分享；供前述目的使用的专用区域或专用功能除外；\n" +
                        "4.8 因本服务并非为某些特定目的而设计，您不可将本服务用于包括但不限于核设施、军事用途、医疗设施、交通通讯等重要领域。如果因为软件或服务的原因导致上述操作失败而带来的人员伤亡、财产损失和环境破坏等，青禾不承担法律责任；\n" +
                        "4.9 进行任何超出正常的好友或用户之间内部或外部信息沟通、交流等目的的行为；\n" +
                        "4.10 出于超出正常好友或用户之间内部或外部信息沟通、交流等目的（包括但不限于为发送广告、垃圾、骚扰或违法违规等信息的目的），通过自己添加或诱导他人添加等任何方式使自己与其他用户形成好友关系（好友关系包括但不限于单向好友关系和双向好友关系，下同）；\n" +
                        "4.11违反遵守法律法规、社会主义制度、国家利益、公民合法利益、公共秩序、社会道德风尚和信息真实性等“七条底线”要求的行为；\n" +
                        "4.12从事任何违反中国法律、法规、规章、政策及规范性文件的行为。\n" +
                        "5、您承诺不对本软件和服务从事以下行为：\n" +
                        "5.1 将有关干扰、破坏或限制任何计算机软件、硬件或通讯设备功能的软件病毒或其他计算机代码、档案和程序之资料，加以上载、张贴、发送电子邮件或以其他方式传送；\n" +
                        "5.2 干扰或破坏本服务或与本服务相连线之服务器和网络，或违反任何关于本服务连线网络之规定、程序、政策或规范；\n" +
                        "5.3 通过修改或伪造软件运行中的指令、数据，增加、删减、变动软件的功能或运行效果，或者将用于上述用途的软件、方法进行运营或向公众传播，无论这些行为是否为商业目的；\n" +
                        "5.4 通过非青禾开发、授权的第三方软件、插件、外挂、系统，登录或使用软件及服务，或制作、发布、传播上述工具；\n" +
                        "5.5 自行、授权他人或利用第三方软件对本软件及其组件、模块、数据等进行干扰。\n" +
                        "6、您承诺，使用有球踢服务时您将严格遵守本协议(包括本协议第一条所述规则)。\n" +
                        "7、您同意并接受青禾无须时时监控您上载、传送或分享的资料及信息，但青禾有权对您使用服务的情况进行审查、监督并采取相应行动，包括但不限于删除信息、中止或终止服务，及向有关机关报告。\n" +
                        "8、您承诺不以任何形式使用本服务侵犯青禾的商业利益，或从事任何可能对青禾造成损害或不利于青禾的行为。\n" +
                        "9、您了解并同意，在青禾服务提供过程中，青禾及其关联公司或其授权单位和个人有权以各种方式投放各种商业性广告或其他任何类型的推广信息，同时，您同意接受以电子邮件或其他方式向您发送的上述广告或推广信息。\n" +
                        "10、如您申请服务管理账号，则应自行通过账号添加和管理成员，并对管理成员的行为自行承担责任，青禾根据您服务管理账号的行为对成员服务的调整亦由您承担后果，因此给青禾或他人造成损失的，您应当予以赔偿。\n" +
                        "11、您充分了解并同意，您必须为自己注册帐号下的一切行为负责，包括您所发表的任何内容以及由此产生的任何后果。您应对使用本服务时接触到的内容自行加以判断，并承担因使用内容而引起的所有风险，包括因对内容的正确性、完整性或实用性的依赖而产生的风险。青禾无法且不会对您因前述风险而导致的任何损失或损害承担责任。\n" +
                        "12、如果青禾发现或收到他人举报您有违反本协议约定的，青禾有权不经通知随时对相关内容进行删除、屏蔽，并采取包括但不限于收回账号，限制、暂停、终止您使用部分或全部本服务，追究法律责任等措施。\n" +
                        "六、服务费用\n" +
                        "\n" +
                        "1、本服务的任何免费试用或免费功能和服务不应视为青禾放弃后续收费的权利。青禾有权提前7天以公告形式通知您收费标准，若您继续使用则需按青禾公布的收费标准支付费用。\n" +
                        "2、所有费用需通过青禾接受的支付方式事先支付。前述使用费不包含其它任何税款、费用或相关汇款等支出，否则您应补足付款或自行支付该费用。\n" +
                        "3、青禾有权根据实际情况提前7天单方调整费用标准及收费方式，并以公告形式通知您，而无需获得您的事先同意，如您不同意收费应当立即停止服务的使用，否则使用则视为您已同意并应当缴纳费用。\n" +
                        "4、您应当自行支付使用本服务可能产生的上网费以及其他第三方收取的通讯费、信息费等。\n" +
                        "5、您理解并同意，在使用本软件中的语音服务时，青禾方需通过电信运营商提供的网络提供服务，运营商可能向用户收取一定通信费用。\n" +
                        "6、您理解并知悉，您在发起有球踢单人或多人通信时需消耗您少量流量。\n" +
                        "七、特别授权\n" +
                        "\n" +
                        "1、当您向青禾关联公司作出任何形式的承诺，且相关公司已确认您违反了该承诺，则青禾有权立即按您的承诺约定的方式对您的账户采取限制措施，包括但不限于中止或终止向您提供服务，并公示相关公司确认的您的违约情况。您了解并同意，青禾无须就相关确认与您核对事实，或另行征得您的同意，且青禾无须就此限制措施或公示行为向您承担任何的责任。\n" +
                        "2、一旦您违反本协议，或与青禾签订的其他协议的约定，青禾有权以任何方式通知青禾关联公司，要求其对您的权益采取限制措施，包括但不限于要求青禾关联公司中止、终止对您提供部分或全部服务，且在其经营或实际控制的任何网站公示您的违约情况。\n" +
                        "八、第三方应用\n" +
                        "\n" +
                        "1、青禾允许第三方应用接入服务平台，您可以在青禾直接获得第三方应用服务。您了解并同意，青禾仅作为平台提供者，相关应用由该第三方独立提供，青禾不对您对该应用的使用承担任何责任。\n" +
                        "2、您了解并同意，如青禾对服务或其部分做出调整、中止或终止而对第三方应用服务产生影响，青禾不承担任何责任。\n" +
                        "3、您通过第三方应用或服务使用有球踢时，青禾可能会调用第三方系统或者通过第三方支持您的使用或访问，使用或访问的结果由该第三方提供。\n" +
                        "九、服务中止或终止\n" +
                        "\n" +
                        "1、您同意，鉴于互联网服务的特殊性，青禾有权随时中止、终止或致使中止终止服务或其任何部分；对于免费服务之中止或终止，青禾无需向您发出通知。\n" +
                        "2、您了解并同意，青禾可能定期或不定期地对提供网络服务的平台设备、设施和软硬件进行维护或检修，如因此类情况而造成收费服务在合理时间内中止，青禾无需承担责任，但应尽可能事先进行通告。\n" +
                        "3、如存在下列违约情形之一，青禾可立即对用户中止或终止服务，并要求用户赔偿损失：\n" +
                        "3.1 用户违反第四条之注册义务；\n" +
                        "3.2 用户使用收费网络服务时未按规定支付相应服务费；\n" +
                        "3.3 用户违反第五条服务使用规范之规定。\n" +
                        "十、隐私政策\n" +
                        "\n" +
                        "1、您在有球踢服务注册的账户具有密码保护功能，以确保您基本信息资料的安全，请您妥善保管账户及密码信息。\n" +
                        "2、青禾努力采取各种合理的物理、电子和管理方面的安全措施来保护您的信息，使您存储在有球踢中的信息和通信内容不会被泄漏、毁损或者丢失，包括但不限于SSL、信息加密存储、数据中心的访问控制。我们对可能接触到信息的员工或外包人员也采取了严格管理，包括但不限于根据岗位的不同采取不同的权限控制，与他们签署保密协议，监控他们的操作情况等措施。青禾会按现有技术提供相应的安全措施来保护您的信息，提供合理的安全保障，青禾将在任何时候尽力做到使您的信息不被泄漏、毁损或丢失，但同时也请您注意在信息网络上不存在绝对完善的安全措施，请妥善保管好相关信息。\n" +
                        "3、青禾有权根据实际情况自行决定您在本软件及服务中数据的最长储存期限、服务器中数据的最大存储空间等，您应当保管好终端、账号及密码，并妥善保管相关信息和内容，青禾对您自身原因导致的数据丢失或被盗以及在本软件及服务中相关数据的删除或存储失败不承担责任。\n" +
                        "4、其他隐私条款见《有球踢服务隐私政策》。\n" +
                        "十一、知识产权\n" +
                        "\n" +
                        "1、您了解及同意，除非青禾另行声明，本协议项下服务包含的所有产品、技术、软件、程序、数据及其他信息（包括但不限于文字、图像、图片、照片、音频、视频、图表、色彩、版面设计、电子文档）的所有知识产权（包括但不限于版权、商标权、专利权、商业秘密等）及相关权利均归青禾或其关联公司所有。\n" +
                        "2、您应保证，除非取得青禾书面授权，对于上述权利您不得（并不得允许任何第三人）实施包括但不限于出租、出借、出售、散布、复制、修改、转载、汇编、发表、出版、还原工程、反向汇编、反向编译，或以其它方式发现原始码等的行为。\n" +
                        "3、有球踢服务涉及的Logo、“有球踢”等文字、图形及其组成，以及青禾其他标识、徽记、产品和服务名称均为青禾及其关联公司在中国和其它国家的商标，用户未经青禾书面授权不得以任何方式展示、使用或作其他处理，也不得向他人表明您有权展示、使用、或作其他处理。\n" +
                        "4、您理解并同意授权青禾在宣传和推广中使用您的名称、商标、标识，但仅限于表明您属于我们的客户或合作伙伴。\n" +
                        "十二、有限责任\n" +
                        "\n" +
                        "1、服务将按\"现状\"和按\"可得到\"的状态提供。青禾在此明确声明对服务不作任何明示或暗示的保证，包括但不限于对服务的可适用性，没有错误或疏漏，持续性，准确性，可靠性，适用于某一特定用途之类的保证，声明或承诺。\n" +
                        "2、青禾对服务所涉的技术和信息的有效性，准确性，正确性，可靠性，质量，稳定，完整和及时性均不作承诺和保证。\n" +
                        "3、不论在何种情况下，青禾均不对由于Internet连接故障，电脑，通讯或其他系统的故障，电力故障，罢工，劳动争议，暴乱，起义，骚乱，生产力或生产资料不足，火灾，洪水，风暴，爆炸，不可抗力，战争，政府行为，国际、国内法院的命令或第三方的不作为而造成的不能服务或延迟服务承担责任。\n" +
                        "4、不论是否可以预见，不论是源于何种形式的行为，青禾不对由以下原因造成的任何特别的，直接的，间接的，惩罚性的，突发性的或有因果关系的损害或其他任何损害（包括但不限于利润或利息的损失，营业中止，资料灭失）承担责任。\n" +
                        "4.1 使用或不能使用服务；\n" +
                        "4.2 通过服务购买或获取任何产品，样品，数据，信息或进行交易等，或其他可替代上述行为的行为而产生的费用；\n" +
                        "4.3 未经授权的存取或修改数据或数据的传输；\n" +
                        "4.4 第三方通过服务所作的陈述或行为；\n" +
                        "4.5 其它与服务相关事件，包括疏忽等，所造成的损害。\n" +
                        "5、您充分了解并同意，鉴于互联网体制及环境的特殊性，您在服务中分享的信息及个人资料有可能会被他人复制、转载、擅改或做其它非法用途；您在此已充分意识此类风险的存在，并确认此等风险应完全由您自行承担，青禾对此不承担任何责任。\n" +
                        "6、您了解并同意，在使用服务过程中可能存在来自任何他人的包括威胁性的、诽谤性的、令人反感的或非法的内容或行为或对他人权利的侵犯（包括知识产权）及匿名或冒名的信息的风险，基于服务使用规范所述，该等风险应由您自行承担，青禾对此不承担任何责任。\n" +
                        "十三、违约责任及赔偿\n" +
                        "\n" +
                        "1、如果青禾发现或收到他人举报您有违反本协议约定的，青禾有权不经通知随时对相关内容进行删除、屏蔽，并采取包括但不限于限制、暂停、终止您使用有球踢账号及服务，限制、暂停、终止您使用部分或全部本服务（包括但不限于解除与团体或成员的所属关系，删除通信录、限制增加成员、限制发送消息或添加好友等），追究法律责任等措施。\n" +
                        "2、您同意，由于您通过服务上载、传送或分享之信息、使用本服务其他功能、违反本协议、或您侵害他人任何权利因而衍生或导致任何第三人向青禾及其关联公司提出任何索赔或请求，或青禾及其关联公司因此而发生任何损失，您同意将足额进行赔偿（包括但不限于合理律师费）。\n" +
                        "十四、有效通知\n" +
                        "\n" +
                        "1、青禾向您发出的任何通知，可采用电子邮件、页面公开区域公告、个人网络区域提示、手机短信或常规信件等方式，且该等通知应自发送之日视为已向用户送达或生效。\n" +
                        "2、您同意，您向青禾发出的任何通知应发至阿里有球踢对外正式公布或以12.1条所述方式告知用户的电子邮件、通信地址、传真号码等联系信息，或使用其他青禾认可的其他通知方式进行送达。\n" +
                        "十五、争议解决及其他\n" +
                        "\n" +
                        "1、本协议之解释与适用，以及与本协议有关的争议，均应依照中华人民共和国法律予以处理，并以杭州市余杭区人民法院为第一审管辖法院。\n" +
                        "2、如本协议的任何条款被视作无效或无法执行，则上述条款可被分离，其余部份则仍具有法律效力。\n" +
                        "3、阿里有球踢于用户过失或违约时放弃本协议规定的权利的，不得视为其对用户的其他或以后同类之过失或违约行为弃权。\n" +
                        "4、本协议应取代双方此前就本协议任何事项达成的全部口头和书面协议、安排、谅解和通信。\n" +
                        "5、青禾有权根据业务调整情况将本协议项下的全部权利义务一并转移给其关联公司，转让将以本协议规定的方式通知，用户承诺对此不持异议。\n");
                // Starts the page without expecting a result, so this screen keeps its entered
                // data when the user comes back.
                ActivityGoRegister1.this.startActivity(intent);
            }
        });
    }

    //@implement:DoJson
    //@tutor:解析获取验证码接口返回信息
    //@description:成功时提示已发送验证码，失败时提示并取消倒计时
    //@params:response:json数据
    //@return:null:无
    private void DoJson(String response) {
        // Parsing sits inside the try, so a reply that is not valid JSON shows the exception
        // message and stops the countdown.
        try {
            ResultInfo rp = new Gson().fromJson(response, new TypeToken<ResultInfo>() {
            }.getType());
            // Only a reply whose code equals ServiceHelper.code_sucess counts as sent; the
            // countdown then keeps running and stops the user from asking again for a minute.
            if (rp != null && rp.code.equals(ServiceHelper.code_sucess)) {
                try {
                    UIHelper.ToastMessage(ActivityGoRegister1.this, "已经向手机发送验证码，请查收！");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // A non-success code stops the countdown at once so the user can correct the
                // number and retry.
                UIHelper.ToastMessage(ActivityGoRegister1.this, "获取验证码失败:" + rp.message);
                timeCancel();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            UIHelper.ToastMessage(ActivityGoRegister1.this, "获取验证码失败：" + ex.getMessage());
            timeCancel();
        }
    }

    //@implement:DoJsonRp
    //@tutor:根据返回的注册提交信息保存登录信息
    //@description:解析请求返回的json数据，成功时保存登录信息并关闭页面
    //@params:response:json数据
    //@return:null:无
    private void DoJsonRp(String response) {
        // The buttons are re-enabled before parsing, so they come back whatever the reply holds,
        // including bad JSON.
        mSubmit.setText("完成");
        mSubmit.setEnabled(true);
        txtDone.setEnabled(true);
        try {
            // Read as a ResultInfo first, so the outcome is decided by its code field before the
            // data payload is used.
            ResultInfo rp = new Gson().fromJson(response, new TypeToken<ResultInfo>() {
            }.getType());
            if (rp != null && rp.code.equals(ServiceHelper.code_sucess)) {
                try {
                    // rp.data is turned back into JSON and read again as LoginInfo, so whatever
                    // shape Gson gave the payload is re-read into the typed class.
                    String json = JsonUtil.toJson(rp.data);
                    LoginInfo loginfo = JsonUtil.fromJson(json, LoginInfo.class);
                    // Concatenating with "" turns the phone and id into text, and a null field
                    // into the string "null"; the password comes from the input field, not from
                    // the reply.
                    AppContext.getInstance().saveLoginInfo("" + loginfo.phone, "" + mPass.getText().toString(), false,
                            "" + loginfo.id, loginfo.nickName, loginfo.avatar);
                    AppContext.getInstance().getLoginInfo();
                    // Tells a caller that started this page for a result that registration
                    // succeeded, passing back the launch Intent.
                    this.setResult(Activity.RESULT_OK, this.getIntent());

                } catch (Exception ex) {
                    // A failure while saving is only logged; control still reaches the block
                    // below, so the page still closes.
                    ex.printStackTrace();
                }
                // Kept in its own try so the success message and finish() run even if saving the
                // login info threw.
                try {
                    UIHelper.ToastMessage(ActivityGoRegister1.this, "注册账号成功，用户名为：" + mAccount.getText().toString());
                    finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // The server's own message is shown, and the page stays open so the user can
                // change the input and resubmit.
                UIHelper.ToastMessage(ActivityGoRegister1.this, rp.message);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Covers parse errors and anything else thrown above; the buttons were already
            // re-enabled at the top.
            UIHelper.ToastMessage(ActivityGoRegister1.this, "注册失败" + ex.getMessage());
        }
    }

    /**
     * An inner class, so it can reach mGetVliadecode and the activity's resources; it changes the
     * code button on every tick and restores it at the end.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Restores the button to the same clickable red "获取验证码" state that timeCancel sets.
            mGetVliadecode.setClickable(true);
            int clo = getApplicationContext().getResources().getColor(R.color.red);
            mGetVliadecode.setTextColor(clo);
            mGetVliadecode.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Set on every tick, so the button stays unclickable for the whole countdown even if
            // something else re-enabled it.
            mGetVliadecode.setClickable(false);
            mGetVliadecode.setTextColor(getResources().getColor(R.color.gray));
            // Integer division drops the fraction: 59400 ms left shows "59秒", and 999 ms left
            // shows "0秒".
            mGetVliadecode.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    /**
     * Needed because CountDownTimer.cancel() does not call onFinish, so the button's clickable
     * state, colour and text must be restored here by hand.
     */
    private void timeCancel() {
        time.cancel();
        mGetVliadecode.setClickable(true);
        int clo = getApplicationContext().getResources().getColor(R.color.red);
        mGetVliadecode.setTextColor(clo);
        mGetVliadecode.setText("获取验证码");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the onPause call below so the analytics library can track when this page is
        // shown.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must mirror the onResume call; removing either one leaves the analytics session
        // unbalanced.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling first stops pending ticks from updating the code button after the activity is
        // destroyed.
        time.cancel();
        super.onDestroy();
    }
}
