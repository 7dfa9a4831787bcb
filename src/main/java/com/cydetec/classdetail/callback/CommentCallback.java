/*
 * Parses a paged comment list response into a MainMsgResultBean and posts it through the Handler.
 * The bean holds top-level MainMsgBean entries, each carrying its nested replies from
 * "sonPinglunList". The message's what is the type given at construction, so one Handler can tell
 * different comment requests apart. Parsing only runs when the top-level code is 200; for any
 * other code no message is sent. A JSONException anywhere, such as a missing "result" or
 * "sonPinglunList" array, posts an empty -7 message instead, as does faile.
 */
package com.cydetec.classdetail.callback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cydetec.classdetail.bean.MainMsgBean;
import com.cydetec.classdetail.bean.MainMsgResultBean;
import com.cydetec.utils.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentCallback implements HttpUtil.ResultBack {
    private Handler mHandler;
    /**
     * Copied into msg.what on success so the receiving Handler knows which request this result
     * belongs to.
     */
    private int type;

    public CommentCallback(Handler mHandler, int type) {
        this.mHandler = mHandler;
        this.type = type;
    }

    @Override
    public void resultSucceed(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            MainMsgResultBean bean = new MainMsgResultBean();
            // optInt yields 0 when "code" is missing or not numeric, which falls outside the 200
            // branch.
            int code = jsonObject.optInt("code");
            if (code == 200) {
                //主列表中的信息：例如code，total,result中的内容
                bean.setCode(jsonObject.optInt("code"));
                bean.setUserid(jsonObject.optString("userId"));
                bean.setMaxpage(jsonObject.optInt("maxPage"));
                bean.setUserFace(jsonObject.optString("user_photo"));
                bean.setTotal(jsonObject.optInt("total"));
                //主列表存储的每一项内容
                JSONArray mainJsonArray = jsonObject.optJSONArray("result");
                // getJSONArray is used for the length so that a missing "result" throws
                // JSONException into the -7 path, whereas optJSONArray above would just return
                // null.
                MainMsgBean[] msgBeans = new MainMsgBean[jsonObject.getJSONArray("result").length()];
                for (int i = 0; i < msgBeans.length; i++) {
                    JSONObject mainObject = mainJsonArray.getJSONObject(i);
                    MainMsgBean msgBean = new MainMsgBean();
                    msgBean.setAnserCnt(mainObject.optInt("ANSER_CNT"));
                    msgBean.setAnswerTime(mainObject.optString("ANSWER_TIME"));
                    msgBean.setClickpraiseCnt(mainObject.optInt("CLICKPRAISE_CNT"));
                    msgBean.setHpuaAskQues(mainObject.optString("HPUA_ASK_QUES"));
                    msgBean.setHpuaAskUser(mainObject.optString("HPUA_ASK_USER"));
                    msgBean.setHpuaId(mainObject.optInt("HPUA_ID"));
                    msgBean.setHpuaUpdateTime(mainObject.optString("HPUA_UPDATE_TIME"));
                    msgBean.setSyusName(mainObject.optString("SYUS_NAME"));
                    msgBean.setUserFace(mainObject.optString("USER_FACE"));
                    // Only top-level entries read IF_CLICKPRAISE; the reply beans built below
                    // never get a praise value set.
                    msgBean.setPraise(mainObject.optInt("IF_CLICKPRAISE"));
                    //主列表每一项中的所有子内容
                    JSONArray sonJsonArray = mainObject.getJSONArray("sonPinglunList");
                    // Sized to the reply count, for example 3 replies give a 3-slot array filled
                    // in order for j = 0, 1, 2.
                    MainMsgBean[] sonpinglunlists = new MainMsgBean[sonJsonArray.length()];
                    for (int j = 0; j < sonJsonArray.length(); j++) {
                        JSONObject sonObject = sonJsonArray.getJSONObject(j);
                        MainMsgBean sonpinglunlist = new MainMsgBean();
                        sonpinglunlist.setAnserCnt(sonObject.optInt("ANSER_CNT"));
                        sonpinglunlist.setAnswerTime(sonObject.optString("ANSWER_TIME"));
                        sonpinglunlist.setClickpraiseCnt(sonObject.optInt("CLICKPRAISE_CNT"));
                        sonpinglunlist.setHpuaAskQues(sonObject.optString("HPUA_ASK_QUES"));
                        sonpinglunlist.setHpuaAskUser(sonObject.optString("HPUA_ASK_USER"));
                        sonpinglunlist.setHpuaId(sonObject.optInt("HPUA_ID"));
                        sonpinglunlist.setHpuaUpdateTime(sonObject.optString("HPUA_UPDATE_TIME"));
                        sonpinglunlist.setSyusName(sonObject.optString("SYUS_NAME"));
                        sonpinglunlist.setUserFace(sonObject.optString("USER_FACE"));
                        sonpinglunlists[j] = sonpinglunlist;
                    }
                    msgBean.setSonpinglunlists(sonpinglunlists);
                    msgBeans[i] = msgBean;
                }
                bean.setResult(msgBeans);
                Message msg = mHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putParcelable("comment", bean);
                msg.setData(bundle);
                msg.what = type;
                mHandler.sendMessage(msg);
            }
        } catch (JSONException e) {
            mHandler.sendEmptyMessage(-7);
        }
    }

    @Override
    public void faile(int code, String message) {
        mHandler.sendEmptyMessage(-7);
    }
}
