package com.garvavan.text.translate.bean.login;

public class UserInfo {
    public String uid;
    public String token;
    public long vip_expire;
    public String nickname;
    public String avatar_url;
    public boolean isVip;

    public boolean isVip() {
        return isVip;
    }
}
