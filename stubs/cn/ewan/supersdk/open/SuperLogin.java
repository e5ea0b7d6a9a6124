// Stand-in for the Ewan channel SDK (cn.ewan.supersdk.open), a sign-in and billing service that is
// not rebuilt here; only the members the project calls.
package cn.ewan.supersdk.open;

public class SuperLogin {
    private final String openid;
    private final String token;
    private final String username;
    private final String sign;
    private final String birthday;
    private final boolean authenticated;

    public SuperLogin(String openid, String token, String username, String sign, String birthday,
                      boolean authenticated) {
        this.openid = openid;
        this.token = token;
        this.username = username;
        this.sign = sign;
        this.birthday = birthday;
        this.authenticated = authenticated;
    }

    public String getOpenid() { return openid; }
    public String getToken() { return token; }
    public String getUsername() { return username; }
    public String getSign() { return sign; }
    public String getBirthday() { return birthday; }
    public boolean isAuthenticated() { return authenticated; }
}
