/*
 * Shows a help page in a WebView whose address is fetched in the background. onCreate sets up the
 * back button and the WebView. Then, only when a network connection is present, it opens a
 * cancelable progress dialog and runs LoadHelpUrlTask with the stored user id and recordHandler.
 * The handler later either loads the returned URL or shows an error toast, and it dismisses the
 * dialog in both cases.
 */
package com.solraren.ainuo.activityb;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.LoadHelpUrlTask;
import com.solraren.ainuo.utils.NetworkUtils;

public class HelpActivity extends BaseActivity {
  /**
   * These are the Message.what values that recordHandler distinguishes; it ignores any other
   * value.
   */
  public static final int LOAD_URL =34;
  public static final int DATA_ERROR=35;
  
  private WebView webView;//记录html
  
  private ProgressDialog pDialog;//加载对话框
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_help);
    initView();
    setListener();
    fillData();
  }
  
  @Override
  public void initView() {
    setTitleBarTitle("帮助");
    
    rl_back.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        HelpActivity.this.finish();
        // Applied right after finish so that the closing screen uses the app's back animation.
        overridePendingTransition(R.anim.activity_back, R.anim.activity_finish);
        
      }
    });
    webView = (WebView)findViewById(R.id.wv_help);
  }

  @Override
  public void setListener() {
  }

  @Override
  public void fillData() {
    // When offline, nothing is loaded and no message is shown, so the WebView stays empty.
    if(NetworkUtils.isNetworkConnected(this)){
      pDialog = ProgressDialog.show(HelpActivity.this, "请稍候", "数据加载中。。。", true, true);
      pDialog.setCanceledOnTouchOutside(false);
      pDialog.setCancelable(true);
      LoadHelpUrlTask task = new LoadHelpUrlTask(this,recordHandler);
      task.execute(getUserid());
    }
  }
  Handler recordHandler=new Handler(){
    @Override
    public void handleMessage(Message msg) {
        switch(msg.what){
          case LOAD_URL:
            Bundle data = msg.getData();
            // The URL arrives in the message's Bundle under the key "url".
            String url = data.getString("url");
            webView.loadUrl(url);
            if(pDialog != null){
              pDialog.dismiss();
            }
            break;
          case DATA_ERROR:
            if(pDialog != null){
              pDialog.dismiss();
            }
            Toast.makeText(HelpActivity.this, "获取数据时发生异常。", Toast.LENGTH_SHORT).show();
            break;
        }
    }
  };
  
  public String getUserid(){
    SharedPreferences preferences = getSharedPreferences("MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
    return preferences.getString("userid", "");
  }
}
