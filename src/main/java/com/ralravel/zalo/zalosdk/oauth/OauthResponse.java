/*
 * Plain holder for one login result: the user id, the OAuth code and the channel it came through,
 * plus a Facebook token and its expiry. The three-argument constructor fills the first three, and
 * the Facebook fields stay null and 0 unless set.
 */
package com.ralravel.zalo.zalosdk.oauth;

public class OauthResponse {

    private long uId;
    private String oauthCode;
    private ZaloOAuth.ZALO_LOGIN_CHANNEL channel;
    private String facebookAccessToken;
    /**
     * The tests compare it against System.currentTimeMillis(), so it holds a point in time in
     * milliseconds.
     */
    private long facebookExpireTime;

    public OauthResponse() {
    }

    public OauthResponse(long uId, String oauthCode, ZaloOAuth.ZALO_LOGIN_CHANNEL channel) {
        this.uId = uId;
        this.oauthCode = oauthCode;
        this.channel = channel;
    }

    public long getuId() {
        return uId;
    }

    public void setuId(long uId) {
        this.uId = uId;
    }

    public String getOauthCode() {
        return oauthCode;
    }

    public void setOauthCode(String oauthCode) {
        this.oauthCode = oauthCode;
    }

    public ZaloOAuth.ZALO_LOGIN_CHANNEL getChannel() {
        return channel;
    }

    public void setChannel(ZaloOAuth.ZALO_LOGIN_CHANNEL channel) {
        this.channel = channel;
    }

    public String getFacebookAccessToken() {
        return facebookAccessToken;
    }

    public void setFacebookAccessToken(String facebookAccessToken) {
        this.facebookAccessToken = facebookAccessToken;
    }

    public long getFacebookExpireTime() {
        return facebookExpireTime;
    }

    public void setFacebookExpireTime(long facebookExpireTime) {
        this.facebookExpireTime = facebookExpireTime;
    }
}
