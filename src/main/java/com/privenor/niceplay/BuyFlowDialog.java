/*
 * Shows a chain of in-app purchase dialogs as system-alert windows. showBuyFlowDialog offers two
 * purchase options. Choosing one dismisses that dialog and opens showConfirmDialog with type "1"
 * or "3", whose text depends on the type. showResultDialog builds a similar dialog with result
 * text. Every dialog is centred, set to 80% of the display width and cannot be closed by an
 * outside touch. httpGet2 runs a GET request on its own thread and only logs what it gets back.
 */
package com.privenor.niceplay;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privenor.niceplay.jxysj.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class BuyFlowDialog {
    private static final String LOG_TAG = "BuyFlowUtil";

    private Context context;

    /**
     * Each field holds the most recently created dialog of its kind, and the button listeners
     * dismiss it through these fields.
     */
    private AlertDialog flowDialog,confirmDialog,resultDialog;

    public BuyFlowDialog(Context context){
        this.context = context;
    }

    public void showBuyFlowDialog(){
        // custom dialog
        flowDialog= new AlertDialog.Builder(context).create();
        View buyFlowLayout = LinearLayout.inflate(context,
                R.layout.ysj_dialog_buy_flow, null);

        flowDialog.setCanceledOnTouchOutside(false);
        Window win = flowDialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        // Uses the raw display width in pixels. For example, a width of 1080 gives a dialog width
        // of (int)(1080 * 0.8) = 864.
        int width = ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getWidth();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = (int)(width * 0.8);
        win.setGravity(Gravity.CENTER);
        win.setAttributes(params);
        // A system-alert window type lets the dialog appear over other apps even without an
        // Activity context, but it needs the overlay permission.
        win.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // show() must come before setContentView, because the AlertDialog sets up its own content
        // while it is shown and would replace a view set earlier.
        flowDialog.show();

        // set the custom dialog components
        win.setContentView(buyFlowLayout);
        Button buyOne = (Button)buyFlowLayout.findViewById(R.id.buy_flow_1);
        Button buyThree = (Button)buyFlowLayout.findViewById(R.id.buy_flow_2);

        // The close button only dismisses the dialog and opens nothing else.
        Button close = (Button)buyFlowLayout.findViewById(R.id.buy_flow_close);
        close.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                if(flowDialog!=null)
                    flowDialog.dismiss();
            }
        });

        buyOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(flowDialog!=null)
                    flowDialog.dismiss();

                // The option is passed on as a string type, "1" here and "3" from the other
                // button.
                showConfirmDialog("1");
            }
        });

        buyThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(flowDialog!=null)
                    flowDialog.dismiss();

                showConfirmDialog("3");
            }
        });
    }

    /**
     * Builds the confirmation dialog for the chosen option, with the same window setup as the
     * first dialog.
     */
    private void showConfirmDialog(String type){
        confirmDialog= new AlertDialog.Builder(context).create();
        View buyFlowLayout = LinearLayout.inflate(context,
                R.layout.ysj_dialog_buy_confirm, null);

        confirmDialog.setCanceledOnTouchOutside(false);
        Window win = confirmDialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        int width = ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getWidth();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = (int)(width * 0.8);
        win.setGravity(Gravity.CENTER);
        win.setAttributes(params);
        win.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        confirmDialog.show();

        // set the custom dialog components
        win.setContentView(buyFlowLayout);
        TextView content = (TextView)buyFlowLayout.findViewById(R.id.buy_content);
        // Only "1" selects the first description, and any other value, including "3", selects the
        // second one.
        String desc = "1".equals(type) ? "5元6G" : "25元30G";
        // The description is inserted into the buy_flow_des string resource as its format
        // argument.
        content.setText(context.getString(R.string.buy_flow_des, desc));

        Button confirm = (Button)buyFlowLayout.findViewById(R.id.buy_confirm);
        Button cancel = (Button)buyFlowLayout.findViewById(R.id.buy_cancel);

        confirm.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes this dialog and does not go back to the first one.
                if(confirmDialog!=null)
                    confirmDialog.dismiss();
            }
        });
    }

    /**
     * Builds the result dialog. It reuses the buy_content and buy_flow_close ids from its own
     * layout and picks its text the same way as the confirm dialog.
     */
    private void showResultDialog(String type){
        // custom dialog
        resultDialog= new AlertDialog.Builder(context).create();
        View buyFlowLayout = LinearLayout.inflate(context,
                R.layout.ysj_dialog_buy_result, null);

        resultDialog.setCanceledOnTouchOutside(false);
        Window win = resultDialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        int width = ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getWidth();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = (int)(width * 0.8);
        win.setGravity(Gravity.CENTER);
        win.setAttributes(params);
        win.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        resultDialog.show();

        // set the custom dialog components
        win.setContentView(buyFlowLayout);
        TextView content = (TextView)buyFlowLayout.findViewById(R.id.buy_content);
        String desc = "1".equals(type) ? "5元6G" : "25元30G";
        // Fills the buy_flow_result format string with the same description choice used in
        // showConfirmDialog.
        content.setText(context.getString(R.string.buy_flow_result, desc));

        Button close = (Button)buyFlowLayout.findViewById(R.id.buy_flow_close);
        close.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                if(resultDialog!=null)
                    resultDialog.dismiss();
            }
        });
    }

    /**
     * Runs a GET request on a new thread, so the caller is never blocked and never gets a result.
     * The outcome only goes to the log.
     */
    private void httpGet2(final String url){

        new Thread(){

            @Override
            public void run() {
                try{
                    // Both the connect timeout and the read timeout are 10 * 1000 = 10000 ms, so a
                    // server that never answers fails after about ten seconds of waiting.
                    HttpParams httpParams = new BasicHttpParams();
                    // Set the timeout in milliseconds until a connection is
                    // established.
                    int timeoutConnection = 1000 * 10;
                    HttpConnectionParams.setConnectionTimeout(httpParams,
                            timeoutConnection);
                    // Set the default socket timeout (SO_TIMEOUT) in milliseconds
                    // which is the timeout for waiting for data.
                    int timeoutSocket = 1000 * 10;
                    HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
                    DefaultHttpClient defaultHttp = new DefaultHttpClient(httpParams);

                    Log.i(LOG_TAG, "http get url " + url);
                    HttpGet getRequest = new HttpGet(url);
                    HttpResponse getResponse = defaultHttp.execute(getRequest);
                    Log.i(LOG_TAG, "httpGet() StatusCode = " + getResponse.getStatusLine().getStatusCode());
                    // The body is read only for status 200, and any other status is just logged.
                    if (getResponse.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = getResponse.getEntity();
                        InputStream inputStream = entity.getContent();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                        StringBuffer sb = new StringBuffer();
                        String line = "";
                        // readLine drops line breaks, so a body split over several lines is logged
                        // as one joined string.
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        inputStream.close();
                        Log.i(LOG_TAG, "httpGet() jsonResult :" + sb.toString());
                    }
                    // Shutting down the connection manager releases the connection after the
                    // request.
                    defaultHttp.getConnectionManager().shutdown();
                }catch(Exception e){
                    // Network, timeout and I/O errors all end here and are only logged.
                    Log.e(LOG_TAG,"e "+e.toString());
                }
            }
        }.start();
    }
}
