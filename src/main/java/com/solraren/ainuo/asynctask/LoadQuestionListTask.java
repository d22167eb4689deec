/*
 * Loads the question-and-answer list for a user and delivers it to a Handler. doInBackground
 * passes three string params to the web API, and getDataByJsonObject splits the single JSON reply
 * into two parts. The reply's top-level fields form a one-element "first" list, and its
 * "questions" array forms the main list. onPostExecute sends both lists under separate Bundle
 * keys, or a DATA_ERROR message if parsing threw.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solraren.ainuo.activityb.WendaActivity;
import com.solraren.ainuo.bean.QuestionListItem;
import com.solraren.ainuo.web.WebApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 问答列表
 */
public class LoadQuestionListTask extends AsyncTask<String, Void, Void> {


    private Context context;
    private Handler mHandler;
    /**
     * A boxed Boolean initialised to false, so the unboxing in onPostExecute never meets null.
     */
    private Boolean error = false;

    private QuestionListItem metaDataFirstItem;
    private List<QuestionListItem> metaDataList;

    /**
     * Wraps metaDataFirstItem in a list so it can travel in the Bundle as a Serializable,
     * alongside metaDataList.
     */
    private List<QuestionListItem> metaDataFirstItemList;

    public LoadQuestionListTask(Context context, Handler mHander) {
        super();
        this.context = context;
        this.mHandler = mHander;
    }

    @Override
    protected Void doInBackground(String... params) {

        WebApi mWebService = new WebApi();
        // Callers must pass at least three strings; they are forwarded in order, and fewer would
        // throw ArrayIndexOutOfBoundsException on the worker thread.
        JSONObject jsonOb = mWebService.listQuestionListByUserId("QuestionInfo_List", params[0],
                params[1], params[2]);
        getDataByJsonObject(jsonOb);
        return null;
    }

    /**
     * Only the top-level item reads requester and responder; the array items carry neither. Unlike
     * optString, getJSONArray throws when "questions" is missing or not an array, which sets
     * error. In that case the first-item list is already filled, but metaDataList is never
     * assigned.
     */
    private void getDataByJsonObject(JSONObject jsonOb) {
        metaDataFirstItem = new QuestionListItem();
        metaDataFirstItemList = new ArrayList<>();
        try {
            metaDataFirstItem.setId(jsonOb.optString("id"));
            metaDataFirstItem.setTitle(jsonOb.optString("title"));
            metaDataFirstItem.setContent(jsonOb.optString("content"));
            metaDataFirstItem.setAnswer(jsonOb.optString("answer"));
            metaDataFirstItem.setHeadImg(jsonOb.optString("headImg"));
            metaDataFirstItem.setFavorite(jsonOb.optString("favorite"));
            metaDataFirstItem.setRequester(jsonOb.optString("requester"));
            metaDataFirstItem.setResponder(jsonOb.optString("responder"));
            metaDataFirstItemList.add(metaDataFirstItem);

            JSONArray jsonArray = jsonOb.getJSONArray("questions");
            metaDataList = new ArrayList<>();
            // For example, an array of 3 objects yields 3 items in reply order. An element that is
            // not an object makes getJSONObject throw, which leaves the earlier items in the list
            // and sets error.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.getJSONObject(i);
                QuestionListItem item = new QuestionListItem();
                item.setId(jo.optString("id"));
                item.setTitle(jo.optString("title"));
                item.setContent(jo.optString("content"));
                item.setAnswer(jo.optString("answer"));
                item.setHeadImg(jo.optString("headImg"));
                item.setFavorite(jo.optString("favorite"));
                metaDataList.add(item);
            }
        } catch (Exception e) {
            error = true;
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        Message msg = new Message();
        if (error) {
            msg.what = WendaActivity.DATA_ERROR;
            // This error path calls handleMessage directly, so the handler runs synchronously
            // here. The success path instead queues the message through sendMessage.
            mHandler.handleMessage(msg);
        } else {
            Bundle data = new Bundle();
            // Both casts rely on ArrayList being Serializable. Receivers read the lists under
            // "QuestionList" and "QuestionFirst".
            data.putSerializable("QuestionList", (Serializable) metaDataList);
            data.putSerializable("QuestionFirst", (Serializable) metaDataFirstItemList);
            msg.setData(data);
            msg.what = WendaActivity.LOAD_QUESTION;
            mHandler.sendMessage(msg);
        }
    }
}
