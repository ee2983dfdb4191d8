/*
 * Shows one question's detail, fetched by id from the question-detail API, and lets the viewer
 * either answer it or rate it. Creators put the id, and optionally a source tag, into the intent,
 * and initView reads both back for the request and for the later checks. The response fills the
 * question, asker, expert answer and rating labels. The question's status, its rating and the
 * source tag then decide which of the reply, rating and submit views are shown. The radio groups
 * write the two rating fields, submit sends either the answer or those ratings, and a success
 * reloads the detail by calling markInitialized again.
 */
package com.example.nagoya.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.CommonResult;
import com.example.nagoya.bean.QuestionDetailInfoResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.CircleTransform;
import com.example.nagoya.utils.HighlightText;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyIssuedetailActivity extends BaseActivity {
    /**
     * initView reads this key with a default of 0, so an intent built without it requests question
     * id 0.
     */
    public static final String EXTRA_ID = "MyIssuedetailActivity.id";
     /**
      * The question id, sent with the detail request, the answer request and the assess request.
      */
     private   int  issueId;
    public static Intent createIntent(Context context, int id) {
        Intent intent = new Intent(context, MyIssuedetailActivity .class);
        intent.putExtra(EXTRA_ID, id);
        return intent;
    }
    /**
     * This overload also stores a source tag under "myzj". Only that exact value switches the
     * screen into answering mode. Without the extra, initView sets source to null, and every check
     * reads that as not answering mode because each one calls equals on the literal.
     */
    public static Intent createIntent(Context context,int id, String myzj) {
        Intent intent = new Intent(context, MyIssuedetailActivity .class);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra("myzj",myzj);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();
         issueId = getIntent().getIntExtra(EXTRA_ID, 0);
         source = getIntent().getStringExtra("myzj");
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // The layout must be set before initWindow, because initWindow looks up every view with
        // findViewById.
        setContentView(R.layout.activity_my_issuedetail);
        initWindow();
    }

    @Override
    protected void markInitialized() {
        // This also runs after a successful answer or rating. Each call shows a new loading
        // dialog, adds a new subscription to the inherited collection and redraws the whole screen
        // from the fresh response.
        super.markInitialized();
        LoadingDialog.show(this);
        // The request runs on the io scheduler and the result is delivered on the main thread,
        // because the handler writes to views.
        Subscription showQuestion = ApiClient.create(ApiUrls.QuestionDetailApi.class, UserSession.GETINSTANCE.getSession())
                .showQuestion(issueId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<QuestionDetailInfoResult>() {
                    @Override
                    public void onNext(QuestionDetailInfoResult result) {
                        handleResult(result);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a network or parse error only the dialog is dismissed. The views keep
                        // their previous content and no message is shown.
                        LoadingDialog.dismiss();
                    }

                    public void handleResult(QuestionDetailInfoResult result) {
                        LoadingDialog.dismiss();
                        // Only code "200" counts as success. Any other code shows the server's
                        // message as a toast and leaves every view as it was.
                        if ("200".equals(result.getResult().getCode())) {
                            QuestionDetailInfoResult.DataBean data = result.getData();
                            titleTextView.setText("【标题】"+data.getTitle());
                            // A null or empty logo falls back to the bundled head1 drawable;
                            // otherwise the file name is appended to the image host. Either image
                            // is cropped round by CircleTransform and drawn without the fade
                            // animation.
                            if (TextUtils.isEmpty(data.getClientLogo())) {
                                Glide.with(MyIssuedetailActivity.this).load(R.drawable.head1).bitmapTransform(new Transformation[]{new CircleTransform(MyIssuedetailActivity.this)}).dontAnimate().into(userAvatarView);
                            } else {
                                Glide.with(MyIssuedetailActivity.this).load("https://img.cdn-host.example/" + data.getClientLogo()).bitmapTransform(new Transformation[]{new CircleTransform(MyIssuedetailActivity.this)}).dontAnimate().into(userAvatarView);
                            }
                            // Only the first image is loaded. A null or empty list leaves
                            // issueImageView with whatever it already held.
                            if (data.getImgs()!= null&& data.getImgs().size()>0){
                                Glide.with(MyIssuedetailActivity.this).load("https://img.cdn-host.example/"+data.getImgs().get(0).getImg()).dontAnimate().into(issueImageView);
                            }

                            userNameView.setText(data.getClientName());
                            userDateView.setText(data.getAddedTime());
                            //内容处理
                            String userContent = "【问题】" + data.getQuestion();
                            // HighlightText colours the label green inside the combined string, so
                            // the label passed here must match the prefix built on the line above.
                            HighlightText userContentSpan = new HighlightText(MyIssuedetailActivity.this, userContent, "【问题】", R.color.colorTextGreen).highlight();
                            userContentView.setText(userContentSpan.getText());
                            //评级
                            int rating=data.getAssessment();
                            // Assessment 0 clears the label, and 1 to 3 map to the bad, neutral
                            // and good labels. Any other value keeps the previous text.
                            if (rating == 0) {
                                assessmentView.setText("");
                            } else if (rating == 1) {
                                assessmentView.setText("差评");
                            } else if (rating == 2) {
                                assessmentView.setText("中评");
                            }else if (rating == 3) {
                                assessmentView.setText("好评");
                            }
                            // The rating panel and submit button show only for an unrated question
                            // (assessment 0) with status 4. For example, assessment 0 with status
                            // 2 hides both. The answering-mode branches below can still override
                            // this.
                            if (rating == 0&& data.getStatus()==4){
                                ratingQuestionLayout.setVisibility(View.VISIBLE);
                                submitButton.setVisibility(View.VISIBLE);
                            }else {
                                ratingQuestionLayout.setVisibility(View.GONE);
                                submitButton.setVisibility(View.GONE);
                            }
                            //回复状态
                            int qType= data.getStatus();
                            // For any status other than 4 the expert reply section is hidden.
                            // Nothing here shows it again for status 4, so it keeps its current
                            // visibility unless the status 3 branch below makes it visible.
                            if (qType!=4){
                                expertReplyLayout.setVisibility(View.GONE);
                            }
                            // In answering mode, status 2 opens the answer box and the submit
                            // button, and status 3 hides the box and shows the expert reply. Any
                            // other status hides the rating panel, the box and the button. For
                            // example, source "myzj" with status 4 and assessment 0 first shows
                            // the rating panel, then this last branch hides it. Outside answering
                            // mode none of these branches run.
                            if (2 == qType && "myzj".equals(source)){
                                replyLayout.setVisibility(View.VISIBLE);
                                submitButton.setVisibility(View.VISIBLE);
                            } else if (qType==3 && "myzj".equals(source)){
                                replyLayout.setVisibility(View.GONE);
                                expertReplyLayout.setVisibility(View.VISIBLE);
                                submitButton.setVisibility(View.GONE);
                            } else if ("myzj".equals(source)){
                                ratingQuestionLayout.setVisibility(View.GONE);
                                replyLayout.setVisibility(View.GONE);
                                submitButton.setVisibility(View.GONE);
                            }
                            //回复态度
                            String  attitude= data.getReplyAttitude();
                            // Reply attitude arrives as a string. "0" clears the label and "1" to
                            // "5" run from very dissatisfied to very satisfied. A null or any
                            // other value keeps the previous text.
                            if ("0".equals(attitude)){
                                replyAttitudeView.setText("");
                            }else   if ("1".equals(attitude)){
                                replyAttitudeView.setText("非常不满意");
                            }
                            else   if ("2".equals(attitude)){
                                replyAttitudeView.setText("不满意");
                            } else   if ("3".equals(attitude)){
                                replyAttitudeView.setText("一般");
                            }else   if ("4".equals(attitude)){
                                replyAttitudeView.setText("满意");
                            }else   if ("5".equals(attitude)){
                                replyAttitudeView.setText("非常满意");
                            }
                            //专家回复与评级;



                            expertAvatarView.setVisibility(View.VISIBLE);
                            // The expert avatar, name, date and answer are filled for every
                            // successful result whatever the status. The avatar uses the same
                            // empty-logo fallback and round crop as the asker's.
                            if (TextUtils.isEmpty(data.getExpertLogo())) {
                                Glide.with(MyIssuedetailActivity.this).load(R.drawable.head1).bitmapTransform(new Transformation[]{new CircleTransform(MyIssuedetailActivity.this)}).dontAnimate().into(expertAvatarView);
                            } else {
                                Glide.with(MyIssuedetailActivity.this).load("https://img.cdn-host.example/" + data.getExpertLogo()).bitmapTransform(new Transformation[]{new CircleTransform(MyIssuedetailActivity.this)}).dontAnimate().into(expertAvatarView);
                            }
                            expertNameView.setVisibility(View.VISIBLE);
                            expertNameView.setText(data.getExpertName());
                            expertAnswerView.setVisibility(View.VISIBLE);
                            expertDateView. setText(data.getAnswerTime());
                            String expertContent = "【回答】" + data.getAnswer();
                            // The answer label is highlighted in red, unlike the green question
                            // label.
                            HighlightText expertContentSpan = new HighlightText(MyIssuedetailActivity.this, expertContent, "【回答】", R.color.colorTextRed).highlight();
                            expertAnswerView.setText(expertContentSpan.getText());

                        } else {
                            ToastUtils.show(MyIssuedetailActivity.this, result.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(showQuestion);
    }
    /**
     * These view references are looked up once in initWindow, then used by the response handler
     * and by submit.
     */
    private TextView backButton,expertDateView;
    private RadioGroup allQuestGroup, allQuestGroup1;
    private LinearLayout replyLayout, expertReplyLayout, ratingQuestionLayout, ratingLayout;
    private  RelativeLayout expertLayout;
    private TextView titleTextView,assessmentView,replyAttitudeView;

    private ImageView userAvatarView,issueImageView,expertAvatarView;
    private TextView expertNameView;
    private TextView expertAnswerView;
    private TextView userNameView, userDateView, userContentView;
    private EditText answerEditText;
    private Button submitButton;
    /**
     * These defaults are sent if the user never touches the radio groups: service rating "3" and
     * answer rating "5". RatingCheckedListener overwrites them as buttons are checked.
     */
    private  String serviceRating = "3"; //服务评级
    private  String answerRating = "5";//回复评级
    /**
     * initView sets this from the intent, so it becomes null when the extra is absent; only "myzj"
     * selects answering mode.
     */
    private  String source = "";//来源

    private void initWindow(){

        backButton = (TextView) findViewById(R.id.back_text_view);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        expertDateView=(TextView) findViewById(R.id.expert_date_text_view);
        allQuestGroup = (RadioGroup) findViewById(R.id.all_quest);
        allQuestGroup1 = (RadioGroup) findViewById(R.id.all_quest1);
        expertReplyLayout = (LinearLayout) findViewById(R.id.zhuan_jia_layout);
        replyLayout = (LinearLayout) findViewById(R.id.my_quest_huidall);
        // The answer box starts hidden and is shown only by the status 2 branch in answering mode.
        replyLayout.setVisibility(View.GONE);
        ratingQuestionLayout = (LinearLayout) findViewById(R.id.ex_question_pjll);
        expertLayout = (RelativeLayout) findViewById(R.id.expert_layout);

        ratingLayout = (LinearLayout) findViewById(R.id.ping_jia_layout);
        assessmentView=findViewById(R.id.ping_jia_text_view);
        replyAttitudeView=findViewById(R.id.manyidu_text_view);
        submitButton = findViewById(R.id.my_question_okbtn);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               submit();
            }
        });
     //问题详情
        titleTextView=(TextView)findViewById(R.id.title_text_view);
        userAvatarView =  findViewById(R.id.user_image_view);
        issueImageView=findViewById(R.id.issue_image_view);
        expertAvatarView =  findViewById(R.id.expert_image_view);
        expertNameView = (TextView)findViewById(R.id.expert_name_text_view);
        expertAnswerView = (TextView) findViewById(R.id.expert_answer_text_view);
        userNameView = (TextView) findViewById(R.id.user_name_text_view);
        userDateView = (TextView) findViewById(R.id.user_date_text_view);
        userContentView=findViewById(R.id.user_content_text_view);


        answerEditText=(EditText)findViewById(R.id.my_quest_huidaet);
        //初始化设置
        allQuestGroup.setOnCheckedChangeListener(new RatingCheckedListener());
        allQuestGroup1.setOnCheckedChangeListener(new RatingCheckedListener());
    }
    /**
     * This is the submit handler. In answering mode it posts the trimmed answer
     * text; otherwise it posts the two ratings.
     */
    private void submit() {
        // The mode is chosen by the source tag alone, not by the question's current status.
        if ("myzj".equals(source)){
            String answer =answerEditText.getText().toString().trim();
            // The text is trimmed first, so an answer of only spaces is rejected with a toast and
            // no request is made.
            if (TextUtils.isEmpty(answer)){
                ToastUtils.show(this, "回答不能为空！");
                return;
            }else {
                LoadingDialog.show(this);
                Subscription subscription = ApiClient.create(ApiUrls.QuestionAnswerApi.class, UserSession.GETINSTANCE.getSession())
                        .addOrUpdateAnswer(answer,issueId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<CommonResult>() {
                            @Override
                            public void onNext(CommonResult result) {
                                handleResult(result);
                            }

                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed request only closes the dialog; the typed answer stays
                                // in the box for another try.
                                LoadingDialog.dismiss();
                            }

                            public void handleResult(CommonResult result) {
                                LoadingDialog.dismiss();
                                if ("200".equals(result.getResult().getCode())) {
                                    // Reloading the detail shows the new answer and recomputes
                                    // which views are visible.
                                    markInitialized();
                                    ToastUtils.show(MyIssuedetailActivity.this,"回复成功！");
                                } else {
                                    ToastUtils.show(MyIssuedetailActivity.this, result.getResult().getMessage());
                                }
                            }
                        });
                subscriptions.add(subscription);
            }
        }else{
            LoadingDialog.show(this);
            // This posts whatever the two rating fields hold when the button is tapped, with the
            // question id passed between them in the argument order the API takes.
            Subscription subscription = ApiClient.create(ApiUrls.QuestionAssessApi.class, UserSession.GETINSTANCE.getSession())
                    .assessQuestion(serviceRating,issueId,answerRating)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CommonResult>() {
                        @Override
                        public void onNext(CommonResult result) {
                            handleResult(result);
                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            LoadingDialog.dismiss();
                        }

                        public void handleResult(CommonResult result) {
                            LoadingDialog.dismiss();
                            if ("200".equals(result.getResult().getCode())) {
                                // Reloading lets the server's new assessment decide whether the
                                // rating panel and button stay visible.
                                markInitialized();
                                ToastUtils.show(MyIssuedetailActivity.this,"评价成功！");
                            } else {
                                ToastUtils.show(MyIssuedetailActivity.this, result.getResult().getMessage());
                            }
                        }
                    });
            subscriptions.add(subscription);
        }

    }
    /**
     * Three ids set serviceRating: com_button_good1 to "3", com_Button_zhong to "2" and
     * com_Button_no to "1". The other five set answerRating, from "5" for com_button_yes down to
     * "1" for com_Button_veryno. Any id not listed changes nothing.
     */
    class RatingCheckedListener implements RadioGroup.OnCheckedChangeListener{

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            switch (i) {
                case R.id.com_button_yes:
                    answerRating = "5";
                    break;
                case R.id.com_button_good1:
                    serviceRating = "3";
                    break;
                case R.id.com_Button_good:
                    answerRating = "4";
                    break;
                case R.id.com_button_nogood:
                    answerRating = "2";
                    break;
                case R.id.com_Button_onegood:
                    answerRating = "3";
                    break;
                case R.id.com_Button_zhong:
                    serviceRating = "2";
                    break;
                case R.id.com_Button_no:
                    serviceRating = "1";
                    break;
                case R.id.com_Button_veryno:
                    answerRating = "1";
                    break;
            }
        }
    }
}
