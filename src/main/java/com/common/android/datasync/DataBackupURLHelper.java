/*
 * Keeps one install's user ID, a string payload and that payload's save time in a private
 * SharedPreferences file, and mirrors them to a remote JSON database over HTTP. Every server path
 * is the base URL from manifest meta-data, a release or test root, a node name, a key, ".json" and
 * an optional auth query. dataSync pulls the server copy when it is newer than the local one, and
 * dataManualRestore checks a per-user restore record before pulling. updateContent writes locally
 * first and then patches the server. One lazily built instance holds the paths, the user ID and
 * the listeners that the asynchronous HTTP callbacks report to.
 */
package com.common.android.datasync;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MD5Util;
import com.common.android.utils.HttpUtils;
import com.common.android.utils.TLog;
import com.common.android.utils.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DataBackupURLHelper {

    /**
     * These codes go into the "errorCode" field of the JSON string that notifyUnityRestoreFailed
     * hands to the restore listener.
     */
    public static final String ERR_USER_ID_NULL = "0";
    public static final String ERR_USER_DATA_NOT_FOUND = "2";
    public static final String ERR_USER_DATA_WRONG = "3";
    public static final String ERR_UNKONWN = "4";
    public static final String ERR_BEYOND_RESTORE_TIMES = "5";

    public static final String ERR_USER_ID_NOT_FOUND = "1";

    private static final String TAG = "DataBackupURLHelper";
    /**
     * Built lazily by either getInstance overload and dropped by destroy, so the next getInstance
     * rebuilds it and runs init again.
     */
    private static DataBackupURLHelper instance;
    private static final String ROOT = "Android";
    /**
     * Debug builds read and write under this root and the separate test preferences file, so test
     * data stays apart from release data.
     */
    private static final String TEST_ROOT = "Android/ZZTest";
    private static final String prefNameRelease = "userSys";
    private static final String prefNameTest = "userSysTest";
    private static final String USER = "User";
    private static final String ACCOUNTS = "Accounts";

    private static final String MANUAL_RESTORE_INFO = "ManualResotreInfo";

    /**
     * init switches this to the test name for debug builds, and every preference read and write in
     * the class goes through it.
     */
    private String prefName = prefNameRelease;
    /**
     * Either empty or "?auth=..." from getAuthToken; it is appended after ".json", so it becomes
     * the query string of every request.
     */
    private String token="";

    private String mDataBaseUrl = "https://backup-db.example/";
    /**
     * Preference keys: tKey holds the payload's long timestamp, vKey the payload string, and uKey
     * the user ID.
     */
    private String tKey = "t";
    private String vKey = "v";
    private String uKey = "u";
    private String mSeparator = "&&";
    /**
     * The three node prefixes are built in init and end in "/", so callers append only an ID,
     * ".json" and token.
     */
    private String mFirebaseDatabase, mGPAccountsRef, mUserRef ,mManualRestoreRef;
    private String mKey = null;
    private String mUserID = null;
    private String mFullPath = null;
    /**
     * Cleared when dataSync starts and set true on each path that ends a sync, including the paths
     * where nothing could be read.
     */
    private boolean bSynced = false;
    private String mCurrentAccount = null;
    private String mDir = null;
    private String mFileName = null;

    private RestoreListener restoreListener;

    private DataBackupSyncListener syncListener;
    private Context context;

    @Deprecated
    private DataBackupURLHelper(Context applicationContext) {
        context = applicationContext.getApplicationContext();
        mKey = applicationContext.getApplicationInfo().packageName;
        mCurrentAccount = getCurrentAccount();
        mDataBaseUrl = getCloudFlareBaseUrl();
        init(applicationContext);
    }

    /**
     * Same steps as the deprecated constructor, but the context comes from CustomActivityManager
     * and the context field is not set.
     */
    private DataBackupURLHelper() {
        Context applicationContext = CustomActivityManager.getInstance().getApplicationContext();
        mKey = applicationContext.getApplicationInfo().packageName;
        mCurrentAccount = getCurrentAccount();
        mDataBaseUrl = getCloudFlareBaseUrl();
        init(applicationContext);
    }

    /**
     * Runs a manual restore in up to three asynchronous steps. It reads the user's restore record
     * and, if restoring is allowed, restores and then patches the updated counters. If a record
     * exists but forbids restoring, it reports code 5. With no record, it checks that the user
     * node exists: if not, it reports code 1; otherwise it writes a fresh record and restores.
     */
    private void checkManualRestoreInfo(final String userID){
        if(checkNull(userID)){
            notifyUnityRestoreFailed(ERR_USER_ID_NOT_FOUND);
            return;
        }else {
            // For user "abc" this is the restore-info prefix + "abc.json" + token, and both the
            // read and the later patches use it.
            final String tmpInfoRef=mManualRestoreRef + userID + ".json" + token;
            HttpUtils.doGetAsyn(tmpInfoRef,new HttpUtils.CallBack(){
                @Override
                public void onRequestComplete(String result) {
                    Gson gson = new Gson();
                    ManualRestroeInfo info = null;
                    // An empty body or the text null in any case counts as no record and leads to
                    // the user-existence check below.
                    if (!checkNull(result)) {
                        info = AppUtils.fromJson(result, ManualRestroeInfo.class);

                    }
                    if (info != null) {
                       // Whether a restore may run rests on ManualRestroeInfo.canRestore; when it
                       // may not, the listener gets code 5 and nothing is read.
                       if(info.canRestore()){
                           final ManualRestroeInfo manualRestroeInfo =info;
                           // The counter update runs only from onManualRestoreCompleted, which
                           // readFromUserRef calls only when it actually copies server data, so a
                           // restore that copies nothing leaves the record unchanged.
                           doManualRestore(userID, new ManualRestoreListener() {
                               @Override
                               public void onManualRestoreCompleted(String userid) {
                                   //update
                                   if(manualRestroeInfo.overOneWeek()){
                                       // When overOneWeek holds, the window restarts: the
                                       // first-restore time becomes now and the count becomes 1.
                                       // Otherwise the count grows by one, for example 2 becomes
                                       // 3.
                                       manualRestroeInfo.setFirstrstoretime(System.currentTimeMillis());
                                       manualRestroeInfo.setRestorecount(1);
                                   }else {
                                       manualRestroeInfo.setRestorecount(manualRestroeInfo.getRestorecount()+1);
                                   }
                                   try {
                                       Gson gson = new Gson();
                                       String json = gson.toJson(manualRestroeInfo);
                                       // PATCH merges these fields into the record, and the empty
                                       // callback means a failed write is neither retried nor
                                       // reported.
                                       HttpUtils.doPatchAsyn(tmpInfoRef, json, new HttpUtils.CallBack() {
                                           @Override
                                           public void onRequestComplete(String result) {

                                           }
                                       });
                                   } catch (Exception e) {
                                       e.printStackTrace();
                                   }
                               }
                           });
                       }else{
                           notifyUnityRestoreFailed(ERR_BEYOND_RESTORE_TIMES);
                       }
                    } else {
                        //first check if userid exist
                        HttpUtils.doGetAsyn(mUserRef + userID + ".json" + token, new HttpUtils.CallBack() {

                            @Override
                            public void onRequestComplete(String result) {
                                // An empty or null body means the server has no node for this user
                                // ID, so the restore fails with code 1.
                                if (checkNull(result)) {
                                    notifyUnityRestoreFailed(ERR_USER_ID_NOT_FOUND);
                                }else{
                                    //just update
                                    ManualRestroeInfo manualRestroeInfo=new ManualRestroeInfo();
                                    // A first manual restore opens a record with the current time
                                    // and a count of 1.
                                    manualRestroeInfo.setFirstrstoretime(System.currentTimeMillis());
                                    manualRestroeInfo.setRestorecount(1);
                                    try {
                                        Gson gson = new Gson();
                                        String json = gson.toJson(manualRestroeInfo);
                                        HttpUtils.doPatchAsyn(tmpInfoRef, json, new HttpUtils.CallBack() {
                                            @Override
                                            public void onRequestComplete(String result) {
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Restores with no completion listener, so the record written
                                    // above counts this restore whether or not data is copied. The
                                    // patch and the read run asynchronously with no ordering
                                    // between them.
                                    doManualRestore(userID, null);
                                }
                            }
                        });
                    }
                }
            });

        }
    }


    /**
     * Returns true for null, for "", and for the text null in any case, so "NULL" gives true and
     * "abc" gives false. Server bodies are tested with it because an absent node can come back as
     * that text.
     */
    private boolean checkNull(String value) {
        if (!TextUtils.isEmpty(value)) {
            if ("null".equals(value.toLowerCase())) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    private void creatLocalFileDirs() {
        if (!checkNull(mDir)) {
            File restoreDir = new File(mDir);
            if (!restoreDir.exists()) {
                restoreDir.mkdirs();
            }
        }
    }

    /**
     * Clears the sync listener and the node paths and then drops the instance. The restore
     * listener stays on the old object.
     */
    public static void destroy(){
        if(instance!=null){
            instance.setSyncListener(null);
            instance.mFirebaseDatabase=null;
            instance.mGPAccountsRef=null;
            instance.mUserRef=null;
        }
        instance=null;
    }

    /**
     * Passes the stored restore listener, which makes readFromUserRef use its "differs" rule and
     * report success or failure to that listener.
     */
    private void doManualRestore(String userid, ManualRestoreListener listener){
        readFromUserRef(userid,null,null,restoreListener,listener );

    }

    /**
     * Stores the payload unchanged under vKey. Empty or null input is logged and skipped, leaving
     * the previous payload in place.
     */
    private void encryptContentToLocal(String orginData) {
        if(checkNull(orginData)){
            TLog.e(TAG,"orginData can not be null");
            return;
        }
        saveToSharePreferences(vKey, orginData);
    }




    /**
     * Reads the TMP_AUTH meta-data string and returns "?auth=" + value, or "" when there is no
     * context or the value is empty.
     */
    private String getAuthToken(){
        Context applicationContext = CustomActivityManager.getInstance().getApplicationContext();
        if(applicationContext==null) return "";
        String auth = AppUtils.getStringMetaData(
                applicationContext, "TMP_AUTH");
        if (!checkNull(auth)) {
            return "?auth="+auth;
        }
        return "";
    }

    private String getCloudFlareBaseUrl() {
        Context applicationContext = CustomActivityManager.getInstance().getApplicationContext();
        if (applicationContext == null) return null;

        String url = AppUtils.getStringMetaData(
                applicationContext, "CLOUD_FLARE_URL");
        if (!checkNull(url) && !url.endsWith("/")) {
            url = url + "/";
        }
        return url;
    }

    /**
     * Returns the private preferences file named by prefName. Every caller catches the declared
     * exceptions and falls back to a default.
     */
    private SharedPreferences getEncryptSharePreferences() throws GeneralSecurityException, IOException {
        Context applicationContext = CustomActivityManager.getInstance().getApplicationContext();
        return applicationContext.getSharedPreferences(prefName,Context.MODE_PRIVATE);
    }

    private String getFirebaseDbUrl() {
        Context applicationContext = CustomActivityManager.getInstance().getApplicationContext();
        if (applicationContext == null) return null;
        String packageName = applicationContext
                .getApplicationInfo().packageName;
        int id = applicationContext.getResources()
                .getIdentifier("firebase_database_url",
                        "string", packageName);

        String url = applicationContext.getResources()
                .getString(id);
        if (!checkNull(url) && !url.endsWith("/")) {
            url = url + "/";
        }
        return url;
    }

    @Deprecated
    public static DataBackupURLHelper getInstance(Context c) {
        if (instance == null) {
            synchronized (DataBackupURLHelper.class) {
                if (instance == null) {
                    instance = new DataBackupURLHelper(c);
                }
            }
        }
        return instance;
    }

    /**
     * Relies on CustomActivityManager already holding the application context, because the
     * constructor reads the package name and meta-data through it.
     */
    public static DataBackupURLHelper getInstance(){
        if (instance == null) {
            synchronized (DataBackupURLHelper.class) {
                if (instance == null) {
                    instance = new DataBackupURLHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Picks the release or test root, then the auth token, then the user ID. prefName must change
     * before getUserID runs, or a debug build would read the release preferences. A missing ID is
     * replaced by a random UUID and stored.
     */
    private void init(Context applicationContext) {
        if (!Utils.isDebug(applicationContext)) {
            mGPAccountsRef = mDataBaseUrl + ROOT + "/"
                    + ACCOUNTS + "/";
            mUserRef = mDataBaseUrl + ROOT + "/" + USER + "/";
            mManualRestoreRef=mDataBaseUrl+ ROOT + "/" +MANUAL_RESTORE_INFO+"/";
        } else {
            prefName = prefNameTest;
            mGPAccountsRef = mDataBaseUrl + TEST_ROOT + "/" + ACCOUNTS
                    + "/";
            mUserRef = mDataBaseUrl + TEST_ROOT + "/" + USER + "/";
            mManualRestoreRef=mDataBaseUrl+ TEST_ROOT + "/" +MANUAL_RESTORE_INFO+"/";

        }

        token=getAuthToken();
        mUserID = getUserID();
        if (checkNull(mUserID)) {
            mUserID = UUID.randomUUID().toString();
            saveToSharePreferences(uKey, mUserID);
        }
        // Re-reading through getUserID returns the ID just stored, because apply updates the
        // in-memory preferences at once. updateUserID then passes it to Firebase Analytics.
        updateUserID(getUserID());
    }

    /**
     * replace the preferences with the map serialized in the given file
     */
    private boolean loadSharedPreferencesFromFile(Context context, File src) {
        boolean res = false;
        ObjectInputStream input = null;
        try {
            input = new ObjectInputStream(new FileInputStream(src));
            SharedPreferences.Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
            editor.clear();
            for (Map.Entry<String, ?> entry : ((Map<String, ?>) input.readObject()).entrySet()) {
                Object value = entry.getValue();
                String key = entry.getKey();
                TLog.d(TAG, "read:KEY = ", key, ",Value = ", value.toString());
                if (value instanceof Boolean)
                    editor.putBoolean(key, (Boolean) value);
                else if (value instanceof Float)
                    editor.putFloat(key, (Float) value);
                else if (value instanceof Integer)
                    editor.putInt(key, (Integer) value);
                else if (value instanceof Long)
                    editor.putLong(key, (Long) value);
                else if (value instanceof String)
                    editor.putString(key, (String) value);
            }
            editor.apply();
            res = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return res;
    }

    /**
     * restore the data of the given user from the server
     *
     * @param
     */
    private void readFromUserRef(String userid, final File destFile, final DataBackupSyncListener listener,
                                 final RestoreListener restoreListener,final ManualRestoreListener manualRestoreListener) {
        // With an empty user ID it returns at once and calls no listener, so a sync that reaches
        // this point never sets bSynced or reports finished.
        if(checkNull(userid))return;
        //restore
        final String realUserID=userid;
        // Local timestamp as stored, or -1 if none. With local 1000 and server 2000, a sync copies
        // the server data. With local 3000 and server 2000, only a restore copies it, since the
        // values differ, and with both at 2000 neither copies.
        final Long desttimestamp = getTimestamp();
        String NameURLUser = mUserRef + userid + ".json" + token;
        HttpUtils.doGetAsyn(NameURLUser, new HttpUtils.CallBack() {

            @Override
            public void onRequestComplete(String result) {
                Gson gson = new Gson();
                UserProfile itemRead = null;

                if (!checkNull(result)) {
                    itemRead = AppUtils.fromJson(result, UserProfile.class);
                }
                if (itemRead != null) {
                    if(!checkNull(realUserID)) {
                        Long tmpTime = itemRead.getTimestamp();
                        // A sync takes the server's copy only when it is newer; a restore takes it when it differs.
                        if (restoreListener != null ? !desttimestamp.equals(tmpTime) : tmpTime > desttimestamp) {
                            // Saves the timestamp, then the payload, then the user ID, so the
                            // device takes over the restored user ID along with its data.
                            saveToSharePreferences(tKey, tmpTime);
                            encryptContentToLocal(itemRead.getProfile());
                            saveToSharePreferences(uKey,realUserID);
                            
                            TLog.i(TAG, "local data was older than server,sync from Firebase DB ");
                            if(manualRestoreListener!=null){
                                manualRestoreListener.onManualRestoreCompleted(realUserID);
                            }

                        } else {
                            TLog.i(TAG, "local data was same with server,no need to sync ");
                        }
                        // A restore is reported as successful whenever a profile was parsed,
                        // whether or not its data was copied.
                        if(restoreListener!=null){
                            restoreListener.onRestoreSuccess();
                        }
                    }
                }else{
                    // A null, empty or unparsable body gives the restore listener a plain message
                    // instead of the JSON error code that notifyUnityRestoreFailed sends.
                    if(restoreListener!=null){
                        restoreListener.onRestoreFailed("no data in server");
                    }
                }
                // Each response that reaches this callback marks the sync done and notifies the
                // sync listener, whatever the result.
                bSynced = true;
                TLog.i(TAG, "Firebase DB sync finished");
                if (listener != null) {
                    listener.onSyncFinished();
                }
            }
        });


    }




    /**
     * Sends a string such as {"errorCode":"1"} to the restore listener, and does nothing when none
     * is set.
     */
    private void notifyUnityRestoreFailed(String errCode){
        if(getRestoreListener()!=null){
            JSONObject object = new JSONObject();
            try {
                object.put("errorCode",errCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getRestoreListener().onRestoreFailed(object.toString());
        }
    }


    private boolean saveSharedPreferencesToFile(Context context,File dst) {
        boolean res = false;
        ObjectOutputStream output = null;
        try {
            output = new ObjectOutputStream(new FileOutputStream(dst));
            SharedPreferences pref =context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            output.writeObject(pref.getAll());

            res = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.flush();
                    output.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return res;
    }

    /**
     * @param key
     * @param value
     */
    private void saveToSharePreferences(String key, Object value) {
        // Writes Boolean, Float, Integer, Long or String values under the given key, and skips any
        // other type without an error. apply changes memory at once and writes to disk later.
        try {
            TLog.d(TAG,"save:KEY = ", key, ",Value = ", value.toString());
            SharedPreferences shared =getEncryptSharePreferences();
            SharedPreferences.Editor editor = shared.edit();
            if (value instanceof Boolean)
                editor.putBoolean(key, (Boolean) value);
            else if (value instanceof Float)
                editor.putFloat(key, (Float) value);
            else if (value instanceof Integer)
                editor.putInt(key, (Integer) value);
            else if (value instanceof Long)
                editor.putLong(key, (Long) value);
            else if (value instanceof String)
                editor.putString(key, (String) value);
            editor.apply();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    /**
     * Does nothing for an empty ID or a missing context, so mUserID keeps its old value. Otherwise
     * it sets the field and the Firebase Analytics user ID.
     */
    private void updateUserID(String userID) {
        Context applicationContext = CustomActivityManager.getInstance().getApplicationContext();
        if (checkNull(userID) || applicationContext == null) {
            return;
        }
        mUserID = userID;
        FirebaseAnalytics.getInstance(applicationContext).setUserId(mUserID);

    }

    /**
     * Results come only through the restore listener, so setRestoreListener should be called
     * first.
     */
    public void dataManualRestore(String gid){
        checkManualRestoreInfo(gid);
    }

    /**
     * sync data from firebase db
     */
    public void dataSync() {
        // With no local data it needs an account to find the user ID. With local data it reads the
        // server copy under the stored ID using the "newer" rule.
        bSynced = false;
        mCurrentAccount = getCurrentAccount();
        // Local data counts as present only when a timestamp greater than 0 is stored, not when a
        // payload is stored.
        if (!isSharePrefenceExist()) { //if no local data
            // getCurrentAccount returns "NONE", which means no account, so the sync ends at once
            // with bSynced true.
            if ("NONE".equals(mCurrentAccount)) {
                TLog.e(TAG, "NO account & userid info, can not sync from server");
                bSynced = true;
                if (syncListener != null) {
                    syncListener.onSyncFinished();
                }
                return;
            } else {
                Context applicationContext = CustomActivityManager.getInstance().getApplicationContext();
                // The account and the package name are each reduced to an MD5 value, and these
                // values form the path of the account-to-user mapping.
                String encryptAccount = MD5Util.getValueEncodeByMD5(mCurrentAccount);
                String encryptpackage = MD5Util.getValueEncodeByMD5(applicationContext
                        .getApplicationInfo().packageName);
                // check google account exist
                HttpUtils.doGetAsyn(mGPAccountsRef + encryptAccount
                        + "/" + encryptpackage + ".json" + token, new HttpUtils.CallBack() {

                    @Override
                    public void onRequestComplete(String result) {
                        if (checkNull(result)) {
                            TLog.i(TAG, "no gp account info,may be sync will failed ");
                            bSynced = true;
                            if (syncListener != null) {
                                syncListener.onSyncFinished();
                            }
                        } else {
                            // gp account exist
                            updateUserID(result);
                            readFromUserRef(result, null, syncListener,null,null);

                        }
                    }
                });

            }
        }else{
            updateUserID(getUserID());
            readFromUserRef(mUserID, null, syncListener,null,null);
        }


    }



    /**
     * Returns the stored payload, or null when none is saved or the preferences cannot be opened.
     */
    public String getContentValues() {
        String res = null;
        try {
            SharedPreferences shared = getEncryptSharePreferences();
            res =shared.getString(vKey,null);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return res;
    }

    /**
     * Returns the constant "NONE", the marker that dataSync, updateContent and isAccountLoggedin
     * test for.
     */
    public String getCurrentAccount() {
        return "NONE";
    }

    public RestoreListener getRestoreListener() {
        return restoreListener;
    }

    /**
     * Returns -1 when no timestamp is stored; isSharePrefenceExist relies on this value being 0 or
     * less.
     */
    public long getTimestamp() {
        long res = -1;
        try {
            res = getEncryptSharePreferences().getLong(tKey, -1);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Reading also overwrites the mUserID field, and sets it to null when no ID is stored.
     */
    public String getUserID() {
        try {
            SharedPreferences shared = getEncryptSharePreferences();
           mUserID =shared.getString(uKey,null);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mUserID;
    }

    public void goAccountSetting(){
        Context applicationContext = CustomActivityManager.getInstance().getApplicationContext();

        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an activity.
        Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Restricts the add-account screen to the Google account type.
        intent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] {"com.google"});
        applicationContext.startActivity(intent);
    }
    public boolean isAccountLoggedin() {
       return  !"NONE".equals(getCurrentAccount());
    }

    public boolean isLocalFileExist() {
        if(!checkNull(mFullPath)){
            File file = new File(mFullPath);
            return file.exists() && file.length() > 0;
        }else{
            return false;
        }
    }

    /**
     * Only a stored timestamp above 0 counts, so a payload saved without a timestamp is treated as
     * absent.
     */
    public boolean isSharePrefenceExist(){
        boolean bExist=false;
        Context applicationContext = CustomActivityManager.getInstance().getApplicationContext();
        long timestamp=-1;
        try {
            SharedPreferences pref=getEncryptSharePreferences();
            timestamp=pref.getLong(tKey,-1);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        bExist=timestamp>0;
        return  bExist;
    }

    public boolean isSynced() {
        return bSynced;
    }

    public void setRestoreListener(RestoreListener restoreListener){
        this.restoreListener=restoreListener;
    }

    public void setSyncListener(DataBackupSyncListener syncListener) {
        this.syncListener = syncListener;
    }


    /**
     * save content locally and upload it to the server
     * @param
     */
    public void updateContent(String encContent) {
        // The time is saved before the payload, and both are saved before any upload, so the
        // profile below reads the stored payload back through getContentValues.
        final Long localtimestamp = System.currentTimeMillis();
        saveToSharePreferences(tKey, localtimestamp);
        encryptContentToLocal(encContent);
        mCurrentAccount = getCurrentAccount();
        // Makes sure an ID exists, so the server path mUserRef + ID is never built from an empty
        // ID.
        if(checkNull(mUserID)){
            mUserID = UUID.randomUUID().toString();
            saveToSharePreferences(uKey, mUserID);
        }
        updateUserID(getUserID());

        // With an account, it also records which user ID belongs to this package under the
        // account's node, and then uploads the profile.
        if (!"NONE".equals(mCurrentAccount)) {
            if(mUserID==null)return;

            String encryptAccount = MD5Util.getValueEncodeByMD5(mCurrentAccount);
            String encryptpackage = MD5Util.getValueEncodeByMD5(context
                    .getApplicationInfo().packageName);
            GPAccount itemWrite = new GPAccount(encryptAccount, mUserID,
                    encryptpackage);
            final String urlString = mGPAccountsRef + itemWrite.getAccount()
                    + ".json" + token;
            final String urlWrite = mUserRef + mUserID + ".json" + token;
            try {
                // Built as {"<package MD5>":"<user ID>"} and sent with PATCH, so entries for other
                // packages under the same account are kept.
                String json = "{\"" + itemWrite.getAppPkgName() + "\":\""
                        + itemWrite.getUserID() + "\"}";//use patch not last one
                HttpUtils.doPatchAsyn(urlString, json, new HttpUtils.CallBack() {

                    @Override
                    public void onRequestComplete(String result) {

                    }
                });

                UserProfile profile = new UserProfile(getContentValues(),
                        localtimestamp);

                json = new Gson().toJson(profile);
                // Uploads the payload and its timestamp under the user's node; the timestamp is
                // what later syncs compare against.
                HttpUtils.doPatchAsyn(urlWrite, json, new HttpUtils.CallBack() {

                    @Override
                    public void onRequestComplete(String result) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without an account only the profile is uploaded, under the current user ID.
            if(mUserID==null)return;
            final String urlWrite = mUserRef + mUserID + ".json" + token;
            try {
                UserProfile profile = new UserProfile(getContentValues(),
                        localtimestamp);

                String json = new Gson().toJson(profile);
                // The empty callback ignores the response, so a failed upload leaves the local
                // copy newer than the server with nothing reported.
                HttpUtils.doPatchAsyn(urlWrite, json, new HttpUtils.CallBack() {

                    @Override
                    public void onRequestComplete(String result) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }



}
