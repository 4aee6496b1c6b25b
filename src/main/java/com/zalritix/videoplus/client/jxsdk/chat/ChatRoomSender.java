/*
 * Joins an XMPP multi-user chat room, sends chat text wrapped in a JSON envelope built from the
 * cached user info, and forwards incoming room messages to the listener held by XmppConnection. At
 * most one room is held at a time: joinRoom leaves any current room first, and sendMessage only
 * works after a room was created. The class registers itself as the room's receiver, which is how
 * onMucMessageReceived gets its calls.
 */
package com.zalritix.videoplus.client.jxsdk.chat;

import android.util.Log;

import com.zalritix.msg.xmpp.Message;
import com.zalritix.msg.xmpp.MucMessageReceiver;
import com.zalritix.msg.xmpp.MucRoom;
import com.zalritix.videoplus.client.jxsdk.JxSessionCache;
import com.zalritix.videoplus.client.jxsdk.bean.UserInfoBean;
import com.zalritix.videoplus.client.jxsdk.jx.YstApiUtils;
import com.zalritix.videoplus.client.jxsdk.xmpp.XmppConnection;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天室消息发送
 *
 */
public class ChatRoomSender implements MucMessageReceiver {

    private MucRoom room;

    public static String buildMessageJson(String content, String video_url, String seconds, Boolean hiddenPhoneNumber) {
        JSONObject object = new JSONObject();
        UserInfoBean userInfoBean = JxSessionCache.getUserInfo();
        try {
            String userName = userInfoBean.getNickName();
            String fromphone = userInfoBean.getPhoneNo();
            // Masking applies only when the nickname equals the phone number, that is when no
            // separate name is set; only the display name is masked, while fromphone and uid are
            // written as the user info bean returns them.
            if (hiddenPhoneNumber && userName != null && fromphone != null) {
                //在登录的手机号码用户显示时，如果该用户没有名字，则使用手机号码暴露给聊天室的朋友不用的安全问题。
                if (userName.equals(fromphone)) {
                    userName = maskPhone(userName);
                }
            }
            object.put("icon", userInfoBean.getFaceImg());
            object.put("from", userName);
            object.put("content", content);
            object.put("video_url", video_url);
            object.put("seconds", seconds);
            object.put("uid", userInfoBean.getUid());
            object.put("fromphone", userInfoBean.getPhoneNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("chat", "getSendMessage" + object.toString());
        return object.toString();
    }

    public static String maskPhone(String phone) {
        // Only 11-character values are masked: indices 3 to 6 become "****", so "12345678901"
        // turns into "123****8901"; any other length, or null, is returned unchanged.
        if (phone != null && phone.length() == 11) {
            StringBuilder buffer = new StringBuilder(phone);
            buffer.replace(3, 7, "****");
            return buffer.toString();
        } else {
            return phone;
        }
    }

    public void leaveRoom() {
        if (room != null) {
            // The receiver is removed before leaving so no more messages are forwarded, and room
            // is cleared so a second call does nothing.
            room.removeReceiver(this);
            room.leave();
            room = null;
        }
    }

    public boolean joinRoom(String roomJid) {
        boolean joinSuccess = false;
        if (this.room != null) {
            room.leave();
            room = null;
        }

        room = XmppConnection.getInstance().createRoom(roomJid);

        if (room != null) {
            // The receiver is added before join, so messages arriving during the join are already
            // delivered; if createRoom returns null, the method returns false without joining.
            this.room.addReceiver(this);
            joinSuccess = room.join(JxSessionCache.getUserInfo().getJid());
        }
        return joinSuccess;
    }

    public boolean sendMessage(String sendMessage) {
        boolean sended = false;
        String messageJson = buildMessageJson(sendMessage, "", "", true);
        if (room != null) {
            // Returns true whenever a room is held, which means the send was handed to the room;
            // the video_url and seconds fields are left empty for plain text.
            room.sendMessage(messageJson);
            sended = true;
        }
        return sended;
    }

    @Override
    public void onOccpantComes(MucRoom arg0, String arg1, String arg2) {

    }

    @Override
    public void onOccpantLeaved(MucRoom arg0, String arg1, String arg2) {
    }

    @Override
    public void onMucMessageReceived(MucRoom room, Message message, String from, Date time) {
        // The room argument is not passed on; if no listener is registered, the message is
        // dropped.
        YstApiUtils.XmppListener XmppListener = XmppConnection.getInstance().getXmppListener();
        if(XmppListener != null) {
            XmppListener.onMucMessageReceived(message, from, time);
        }
    }
}
