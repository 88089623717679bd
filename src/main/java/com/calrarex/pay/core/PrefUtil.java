/*
 * Stores login, account and SDK settings in one private SharedPreferences file behind a lazily
 * created singleton. Simple flags and strings go in directly, while account maps and the SDK list
 * go through SerializeUtils, and the account history and last account are also run through
 * AESUtils. Every setter calls commit, so the write is finished before it returns. Reads that fail
 * to deserialize or decrypt return null rather than throwing, so callers must check for null.
 */
package com.calrarex.pay.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.calrarex.pay.pa.Utile.AESUtils;
import com.calrarex.pay.pa.Utile.LogUtil_;
import com.calrarex.pay.pa.Utile.SerializeUtils;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.SdkMainBean;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class PrefUtil {
    /**
     * Shared single instance; getInstance creates it on the first call and returns the same object
     * afterwards.
     */
    static PrefUtil prefUtil;
    Context context;
    SharedPreferences mSharedPreferences;

    /**
     * Keeps the context from the first getInstance call; later calls pass their own context but
     * still get this instance.
     */
    private PrefUtil(Context context) {
        this.context = context;
        mSharedPreferences = context.getSharedPreferences("papa_paay_shared_preferences", Context.MODE_PRIVATE);
    }

    public static PrefUtil getInstance(Context context) {
        if (prefUtil == null) {
            prefUtil = new PrefUtil(context);
        }
        return prefUtil;
    }

    public String getUid() {
        return mSharedPreferences.getString("pa_open_uid", "");

    }

    public void setUid(String listStr) {
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("pa_open_uid", listStr);
        // commit writes synchronously on the calling thread, so a following getUid sees the new
        // value.
        mEditor.commit();

    }

    public String getUserLocalIcon() {
        return mSharedPreferences.getString("pa_open_usericon", "");

    }

    public void setUserLocalIcon(String val) {
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("pa_open_usericon", val);
        mEditor.commit();

    }


    public boolean isShowPapaGift() {
        return mSharedPreferences.getBoolean("pa_show_papa_gift", false);

    }

    public void setShowPapaGift(boolean val) {
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putBoolean("pa_show_papa_gift", val);
        mEditor.commit();

    }

    public String getAccountData() {
        return mSharedPreferences.getString("pa_open_accountdata", "");

    }

    public void setAccountData(String val) {
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("pa_open_accountdata", val);
        mEditor.commit();

    }

    /**
     * The stored value defaults to an empty string when nothing was saved; if deserializing throws
     * IOException or ClassNotFoundException, the error is printed and null is returned.
     */
    public Map<String, AccountBean> getAllAccount() {
        String papa = mSharedPreferences.getString("pa_open_all_account", "");
        Map<String, AccountBean> map = null;
        try {
            map = SerializeUtils.deSerializationAccount(papa);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return map;
    }

    public void setAllAccount(Map<String, AccountBean> accounts) {
        String val = "";

        try {
            val = SerializeUtils.serializeAccount(accounts);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If serialization fails or gives an empty string, nothing is written and the previously
        // stored map stays in place.
        if (!StringUtils.isEmpty(val)) {
            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
            mEditor.putString("pa_open_all_account", val);
            mEditor.commit();
        }
    }

    public Map<String, AccountBean> getAllAccountHistory() {
        String papa = mSharedPreferences.getString("pa_open_all_account_History", "");
        LogUtil_.logError("getAllAccountHistory", "length=" + (papa == null ? 0 : papa.length()));
        Map<String, AccountBean> map = null;
        try {
            // History is decrypted before deserializing, the reverse of setAllAccountHistory,
            // which serializes and then encrypts.
            map = SerializeUtils.deSerializationAccount(AESUtils.decrypt(papa));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return map;
    }

    public void setAllAccountHistory(Map<String, AccountBean> accounts) {
        String val = "";

        try {
            val = SerializeUtils.serializeAccount(accounts);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!StringUtils.isEmpty(val)) {
            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
            // Unlike pa_open_all_account, this key holds the serialized map in encrypted form, so
            // the two keys cannot be read with each other's getter.
            mEditor.putString("pa_open_all_account_History", AESUtils.encrypt(val));
            mEditor.commit();
        }
    }

    public boolean getAutoLogin() {
        // Defaults to true, so auto login is on until setAutoLogin(false) is stored.
        return mSharedPreferences.getBoolean("account_auto_login", true);

    }

    public void setAutoLogin(boolean isAutoLogin) {
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putBoolean("account_auto_login", isAutoLogin);
        mEditor.commit();

    }


    /**
     * Reads a separate preferences file, not the one used by the instance methods, which is why it
     * is static and takes a context; returns "-1" when no value was saved.
     */
    public static String getAd(Context context) {
        SharedPreferences sp = context.getSharedPreferences("com.papalogin.token",
                Context.MODE_PRIVATE);
        String result = sp.getString("x_ad", "-1");
        return result;
    }

    /**
     * 设置ad
     */
    public static void setAd(Context context, String id) {
        SharedPreferences sp = context.getSharedPreferences("com.papalogin.token",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("x_ad", id);
        editor.commit();
    }

    public void setSdkMain(List<SdkMainBean> accounts) {
        String val = "";

        try {
            val = SerializeUtils.serializeList(accounts);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!StringUtils.isEmpty(val)) {
            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
            mEditor.putString("pa_open_sdk_main", val);
            mEditor.commit();
        }
    }

    public List<SdkMainBean> getSdkMain() {
        String papa = mSharedPreferences.getString("pa_open_sdk_main", "");
        List<SdkMainBean> list = null;
        try {
            // The broad Exception catch also covers class and cast failures, so any failure yields
            // null.
            list = SerializeUtils.deSerializeList(papa);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public boolean getPapaNoticeFirst() {
        // Defaults to true until setPapaNoticeFirst(false) is stored.
        return mSharedPreferences.getBoolean("pa_first_login", true);

    }

    public void setPapaNoticeFirst(boolean first) {
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putBoolean("pa_first_login", first);
        mEditor.commit();

    }

    public AccountBean getLastAccount() {
        String ac = mSharedPreferences.getString("pa_last_account", "");

        AccountBean accountBean = null;
        try {
            // An empty stored value skips parsing and returns null; otherwise the value is
            // decrypted and then parsed as JSON, and any exception in either step also returns
            // null.
            if (StringUtils.isNotEmpty(ac))
                accountBean = JsonMapper.getInstance().fromJson(AESUtils.decrypt(ac), AccountBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accountBean;
    }

    public void setLastAccount(AccountBean account) {
        // Stored as JSON and then encrypted, which is the order getLastAccount reverses.
        String acc = JsonMapper.getInstance().toJson(account);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("pa_last_account", AESUtils.encrypt(acc));
        mEditor.commit();
    }


    public void putString(String key, String val) {
        // An empty key is ignored and nothing is written.
        if (StringUtils.isNotEmpty(key)) {
            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
            mEditor.putString(key, val);

            mEditor.commit();
        }
    }

    public String getString(String key, String defVal) {
        String ret = "";
        // An empty key returns an empty string, not defVal; defVal only applies when the key is
        // non-empty but has no stored value.
        if (StringUtils.isNotEmpty(key)) {
            ret = mSharedPreferences.getString(key, defVal);
        }
        return ret;
    }

}
