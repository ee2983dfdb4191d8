/*
 * Lets a user close a demonstration plot by entering an average yield and a written summary, then
 * posting both to the server. newIntent packs the plot id and name into the launching Intent,
 * initView reads them back into fields, and initContent wires the back, cancel and submit
 * controls. Submit validates the input, shows a loading dialog, calls closeFarmPlot on an IO
 * thread and handles the reply on the main thread. A "200" result code opens
 * AddDemonstrationFarmsDetailsActivity for the same plot and closes this screen.
 */
package com.example.nagoya.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.CommonResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.example.nagoya.view.ClearEditText;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TerminateDemonstrationPlotActivity extends BaseActivity
{

    /**
     * Extra keys shared by newIntent and initView; both must use these same constants or the plot
     * id and name arrive as defaults.
     */
    private static final String PLOT_ID_KEY = "id";
    private static final String PLOT_NAME_KEY = "name";

    private ImageView backImageView;
    private int plotId;
    private String plotName;
    private ClearEditText yieldEditText;
    private ClearEditText conclusionEditText;
    private Button cancelButton;
    private Button submitButton;

    /**
     * Builds the launch Intent with the extras under the keys initView expects; launching this
     * screen any other way leaves plotId at 0 and plotName null.
     */
    public static Intent newIntent(Context context, int plotId, String plotName) {
        Intent intent = new Intent(context, TerminateDemonstrationPlotActivity.class);
        intent.putExtra(PLOT_ID_KEY, plotId);
        intent.putExtra(PLOT_NAME_KEY, plotName);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();
        // A missing id extra falls back to 0, and a missing name leaves plotName null; both are
        // passed unchanged to the next screen after a successful close.
        this.plotId = getIntent().getIntExtra(PLOT_ID_KEY, 0);
        this.plotName = getIntent().getStringExtra(PLOT_NAME_KEY);
    }

    @Override
    protected void initContent(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_terminate_demonstration_plot);
        backImageView = (ImageView) findViewById(R.id.back_image_view);
        // The back arrow and the Cancel button both just finish, discarding anything typed.
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        yieldEditText = (ClearEditText) findViewById(R.id.yield_edit_text);
        conclusionEditText = (ClearEditText) findViewById(R.id.conclusion_edit_text);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitButton = (Button) findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed, so an entry of only spaces counts as empty.
                String conclusion = conclusionEditText.getText().toString().trim();
                String yield = yieldEditText.getText().toString().trim();
                // Yield is checked before the summary, so when both fields are blank only the
                // yield prompt is shown.
                if(TextUtils.isEmpty(yield)) {
                    ToastUtils.show(TerminateDemonstrationPlotActivity.this, "请填写平均亩产量");
                    return ;
                }
                if(TextUtils.isEmpty(conclusion)) {
                    ToastUtils.show(TerminateDemonstrationPlotActivity.this, "请填写示范总结");
                    return ;
                }
                // The operator name attached to the close request comes from the current session
                // singleton.
                UserSession userSession = UserSession.GETINSTANCE;
                LoadingDialog.show(TerminateDemonstrationPlotActivity.this);
                // The yield text is converted with Integer.parseInt, so an entry of "350" is sent
                // as the integer 350; the request runs on an IO thread and is observed on the main
                // thread so handleResult can touch the UI.
                Subscription subscription = ApiClient.create(ApiUrls.DemonstrationFarmsCloseApi.class, UserSession.GETINSTANCE.getSession())
                        .closeFarmPlot(conclusion, plotId, Integer.parseInt(yield), userSession.getName())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber() {
                            @Override
                            public void onNext(Object t) {
                                handleResult((CommonResult) t);
                            }

                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On a failed request the dialog is dismissed with no message, and
                                // the form stays open for another try.
                                LoadingDialog.dismiss();
                            }

                            public void handleResult(CommonResult add) {
                                LoadingDialog.dismiss();
                                // Only the exact code string "200" counts as success; any other
                                // code keeps the user on this form.
                                if ("200".equals(add.getResult().getCode()) == true) {
                                    Intent intent = AddDemonstrationFarmsDetailsActivity.newIntent(TerminateDemonstrationPlotActivity.this, plotId, plotName);
                                    startActivity(intent);
                                    finish();
                                }
                                // The success branch does not return, so the server message is
                                // shown both after a successful close and after a rejected one.
                                ToastUtils.show(TerminateDemonstrationPlotActivity.this, add.getResult().getMessage());
                            }
                        });
                // Kept in the inherited subscriptions collection along with this screen's other
                // requests.
                subscriptions.add(subscription);
            }
        });
    }
}
