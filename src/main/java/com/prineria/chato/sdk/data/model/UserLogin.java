package com.prineria.chato.sdk.data.model;

/** The signed-in chat user as the chat server answers its sign-in, with the access token of its requests. */
public class UserLogin {

    private int user_id;
    private String name;
    private String email;
    private String photo;
    private String access_token;

    public int getUser_id() { return user_id; }

    public String getName() { return name; }

    public String getEmail() { return email; }

    public String getPhoto() { return photo; }

    public String getAccess_token() { return access_token; }
}
