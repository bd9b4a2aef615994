/*
 * Holds one user as six strings with plain accessors. ActivityMyData reads the name, account
 * number, identity and avatar path from it after ResultDB returns it.
 */
package com.galdazo.myapplication.Bean;

/*
* 用户信息
* */

public class Users {
    private String id;
    private String username;
    private String usernumber;
    private String password;
    /**
     * Passed to Picasso as the image location for the profile avatar.
     */
    private String avatar_path;
    private String identity;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsernumber() {
        return usernumber;
    }

    public void setUsernumber(String usernumber) {
        this.usernumber = usernumber;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAvatar_path() {
        return avatar_path;
    }

    public void setAvatar_path(String avatar_path) {
        this.avatar_path = avatar_path;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }
}
