/*
 * Runs one HTTP request off the UI thread and hands the result to a delegate activity. Before
 * execute, the caller sets METHOD, TYPE, the POST variables, the loading text and the delegate.
 * onPreExecute shows a loading dialog, doInBackground calls HttpRequest.requestHTTP with the first
 * path, and onPostExecute parses the body according to TYPE before calling the delegate callbacks
 * and removing the dialog. The delegate is cast to Activity, so it must be one.
 */
package com.zenvolio.library.android;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.zenvolio.library.android.Helper.Helper;
import com.zenvolio.library.android.http.HttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpAsyncTask extends AsyncTask<String, Void, String> {
    public HttpRequest.MethodType METHOD = HttpRequest.MethodType.METHOD_GET;
    public HttpRequest.RequestType TYPE = HttpRequest.RequestType.JSON_OBJECT;
    public boolean displaysLoading = true;
    /**
     * Needed in all three stages: it supplies the dialog helper, the application context and the
     * result callbacks.
     */
    private Helper.activity delegate;
    private String loadingText = "fetching data...";
    private String[] keys;
    private String[] values;

    public void setPostVariables(String[] k, String[] v) {
        keys = k;
        values = v;
    }

    public void setLoadingText(String string) {
        loadingText = string;
    }

    public void setDelegate(Helper.activity d) {
        delegate = d;
    }

    @Override
    protected void onPreExecute() {
        if (displaysLoading) {
            if (delegate != null) {
                delegate.getHelper().setDialogMessage(loadingText);
                ((Activity) delegate).showDialog(Helper.DIALOG_LOADING);
            } else Util.l(Util.Type.e,"HTTP","Delegate not set!");
            // Restores the default text after the dialog is shown, so a custom message applies to
            // one display only.
            loadingText = "fetching data...";
        }
    }

    @Override
    protected String doInBackground(String... path) {
        HttpRequest request = new HttpRequest();
        // Stays null when no delegate is set, and that null is passed on to requestHTTP.
        Context context = null;
        if (delegate != null) {
            context = ((Activity) delegate).getApplicationContext();
        } else Util.l(Util.Type.e,"HTTP","Delegate not set!");

        // Keys and values reach the request only for POST; with GET they are ignored.
        if (METHOD == HttpRequest.MethodType.METHOD_POST)
            request.setPostVariables(keys, values);

        // Only the first path argument is used; any others are ignored.
        return request.requestHTTP(path[0], context, TYPE, METHOD);
    }

    @Override
    protected void onPostExecute(String result) {
        if (delegate != null) {
            switch (TYPE) {
                case HTML:
                    delegate.requestTaskFinished(TYPE, result);
                    break;
                case XML:
                    delegate.requestTaskFinished(TYPE, result);
                    break;
                case JSON_OBJECT:
                    // If parsing fails, the delegate first gets the raw string through
                    // requestTaskFinished(TYPE, result) and then requestTaskFailed, in that order.
                    try {
                        JSONObject jsonObjRecv = new JSONObject(result);
                        delegate.requestTaskFinished(jsonObjRecv);
                    } catch (Exception e) {
                        Util.l(Util.Type.e,"HTTP","HTTPRequest did not return a valid JSON Dictionary");
                        delegate.requestTaskFinished(TYPE, result);
                        delegate.requestTaskFailed();
                    }
                    break;
                case JSON_ARRAY:
                    try {
                        JSONArray jsonArrRecv = new JSONArray(result);
                        delegate.requestTaskFinished(jsonArrRecv);
                    } catch (Exception e) {
                        Util.l(Util.Type.e,"HTTP","HTTPRequest did not return a valid JSON Array");
                        delegate.requestTaskFinished(TYPE, result);
                        delegate.requestTaskFailed();
                    }
                    break;
                default:
                    delegate.requestTaskFinished(TYPE, result);
                    break;
            }
            // The dialog is removed only when displaysLoading is set, matching the condition under
            // which onPreExecute showed it.
            if (displaysLoading) ((Activity) delegate).removeDialog(Helper.DIALOG_LOADING);
        } else Util.l(Util.Type.e,"HTTP","Delegate not set!");
        
    }
}
