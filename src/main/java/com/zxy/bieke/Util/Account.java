/*
 * Keeps the logged-in user's profile and server session in the private SharedPreferences file
 * "localUser", so a login survives app restarts. writeUser saves the login response, readUser
 * rebuilds it, isLogin checks the flag, and clearUser logs out. All methods share the same file
 * and key names, and the password is stored only through writepwd.
 */
package com.zxy.bieke.Util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zxy.bieke.Model.User;
import com.zxy.bieke.Server.ApiResponse;

public class Account {


    /**
     * Sets isLogin to true together with the profile fields; commit writes synchronously, so an
     * isLogin or readUser call right after sees the new values.
     */
    public static void writeUser(ApiResponse<User> response, Context context)
    {
        SharedPreferences sp=context.getSharedPreferences("localUser",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        User user=response.data;
        editor.putBoolean("isLogin", true);
        editor.putString("username", user.name);
        editor.putInt("uid",user.uid);
        editor.putString("rgdate", user.rgdate);
        editor.putString("session", response.session);
        editor.commit();
    }

    public static ApiResponse<User> readUser(Context context)
    {
        ApiResponse<User> user=new ApiResponse<>();
        SharedPreferences sp=context.getSharedPreferences("localUser",Context.MODE_PRIVATE);
        // Fills data and session only while isLogin is true; otherwise the fresh ApiResponse comes
        // back without them being set here.
        if (sp.getBoolean("isLogin",false))
        {
            user.data=new User();
            user.data.name=sp.getString("username", "");
            user.data.password=sp.getString("password", "");
            user.data.uid=sp.getInt("uid", 0);
            user.data.rgdate=sp.getString("rgdate", "");
            user.session=sp.getString("session", null);
        }
        return user;
    }

    /**
     * Adds only the password key, leaving isLogin and the other fields unchanged.
     */
    public static void writepwd(String pwd,Context context)
    {
        SharedPreferences sp=context.getSharedPreferences("localUser",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString("password",pwd);
        editor.commit();
    }

    public static boolean isLogin(Context context)
    {
        SharedPreferences sp=context.getSharedPreferences("localUser",Context.MODE_PRIVATE);
        return sp.getBoolean("isLogin",false);
    }

    public static void clearUser(Context context)
    {
        SharedPreferences sp=context.getSharedPreferences("localUser",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        // Resetting isLogin makes readUser and isLogin treat the stored fields as absent.
        editor.putBoolean("isLogin", false);
        editor.putString("username", null);
        editor.putString("password", null);
        editor.putString("uid", null);
        editor.putString("rgdate", null);
        editor.putString("session", null);
        editor.commit();
    }


}
