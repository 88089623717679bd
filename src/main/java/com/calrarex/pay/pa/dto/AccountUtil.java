/*
 * Keeps the signed-in account for the SDK in one shared instance. The account bean is turned into
 * JSON, passed through AESUtils.encrypt and stored through PrefUtil, then read back the reverse
 * way. getUid, getToken and the change check all read through getPrefAccount, so every read
 * decodes the stored string again. A second copy can be written to, and read from, a fixed file
 * under external storage. getInstance must run before any other method, because it creates the
 * PrefUtil handle.
 */
package com.calrarex.pay.pa.dto;

import android.content.Context;
import android.os.Environment;

import com.calrarex.pay.core.JsonMapper;
import com.calrarex.pay.core.PapaPlugin;
import com.calrarex.pay.core.PrefUtil;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.pa.Utile.AESUtils;
import com.calrarex.pay.pa.Utile.FileOpenUtils;

import java.io.IOException;

public class AccountUtil {

    /**
     * Created on the first getInstance call and reused after that; the context passed on any later
     * call is ignored.
     */
    private static AccountUtil instance;
    private Context context;
    PrefUtil prefDef;

    private AccountUtil(Context context){
        this.context = context;
    }

    public static AccountUtil getInstance(Context context ){
        if(instance == null){
            instance = new AccountUtil(context);
            instance.init();
        }
        return instance;
    }
    private void init(){

        prefDef = PrefUtil.getInstance(context);

    }

    public String  getUid(){
        AccountBean accountData = getAccountData();
        // An account that is missing or cannot be read yields "0". Otherwise the numeric uid
        // becomes text by concatenation, so uid 1024 gives "1024".
        return accountData == null ? "0":""+accountData.getUid();
    }
    public String getToken(){
        AccountBean accountData = getAccountData();
        return accountData == null ? "0":accountData.getToken();
    }

    public void setLocalUserIcon(String FilePath) {
        prefDef.setUserLocalIcon(FilePath);
    }

    public String getLocalUserIcon() {
        return prefDef.getUserLocalIcon();
    }

    public void saveAccountData(AccountBean b){
        // Must run before the new data is written, because it compares against the account still
        // stored in preferences.
        boolean isAccountChanged = isAccountChanged(b);
        if(isAccountChanged){
            // The gift flag is reset only when the account changes. It becomes true when
            // PapaPlugin reports that Papa is not installed.
            prefDef.setShowPapaGift(!PapaPlugin.isIntallPapa(context));
        }
        String acountJsonStr = JsonMapper.getInstance().toJson(b);
        prefDef.setAccountData(AESUtils.encrypt(acountJsonStr));
    }

    /**
     * Compares uids. No old account and a new uid of 0 counts as unchanged, and no old account and
     * a new uid of 5 as changed. An old uid of 5 with a null new account counts as changed, as
     * does an old uid of 5 with a new uid of 7. Equal uids count as unchanged.
     */
    private boolean isAccountChanged(AccountBean newAccount){
        boolean ret =false;
        AccountBean oldAccount = getAccountData();
        if(oldAccount == null){
            if(newAccount != null && newAccount.getUid() != 0){
                ret = true;
            }
        }else{
            if(newAccount == null){
                ret = true;
            }else{
                if(oldAccount.getUid() != newAccount.getUid()){
                    ret = true;
                }
            }
        }

        return ret;
    }

    public void accountLoginOut(Context c){
        // Stores an empty string, which getPrefAccount treats as no account, so getUid and
        // getToken then return "0".
        prefDef.setAccountData("");
    }

    public AccountBean getAccountData(){
        return getPrefAccount();
    }

    //使用统一目录:  /sdcard/mgpapa/paysdk/
    public AccountBean getAccountFromeSdcard(){
        AccountBean b = null;
        try{
            // Reads the same path that setAccountToSdcard writes. A missing file, a failed decrypt
            // or bad JSON all land in the catch and give null.
            String acountStr = FileOpenUtils.readFromeSDCard(Environment.getExternalStorageDirectory()+"/mgpapa/paysdk/"+".accountV2");
            b = JsonMapper.getInstance().fromJson(AESUtils.decrypt(acountStr), AccountBean.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return b;
    }

    public void setAccountToSdcard(AccountBean b){
        try{
            String enCodeStr = AESUtils.encrypt(JsonMapper.getInstance().toJson(b));
            // Only IOException is caught here; any other exception reaches the caller.
            FileOpenUtils.saveToSDCard(".accountV2",Environment.getExternalStorageDirectory()+"/mgpapa/paysdk/",enCodeStr);
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    private AccountBean getPrefAccount(){
        AccountBean b = null;
        try {
            String accountString = prefDef.getAccountData();
            // An empty stored string, such as the one accountLoginOut leaves, skips decoding, so
            // the method returns null.
            if(!StringUtils.isEmpty(accountString)){
                b= JsonMapper.getInstance().fromJson(AESUtils.decrypt(accountString),AccountBean.class );
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return b;
    }

}
