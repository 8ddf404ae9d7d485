/*
 * Keeps one app-wide copy of user data in local SharedPreferences and mirrors it to a Firebase
 * Realtime Database tree under "Android", with a separate test subtree and preference file for
 * debug builds. updateContent saves the local timestamp, content and user ID, then uploads them.
 * dataSync and the manual restore path both end in readFromUserRef, which compares the server and
 * local timestamps and copies the server record into preferences. Manual restores are rate-limited
 * through a per-user record of first restore time and count. Results reach callers only through
 * the sync and restore listeners set on the singleton, and isSynced reports the shared bSynced
 * flag.
 */
package com.common.android.datasync;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MD5Util;
import com.common.android.utils.TLog;
import com.common.android.utils.Utils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DataBackupHelper {

    /**
     * Error codes sent to the restore listener as the errorCode field of a JSON string built in
     * notifyUnityRestoreFailed; they are strings, so the JSON carries values such as "1".
     */
    public static final String ERR_USER_ID_NULL = "0";
    public static final String ERR_USER_ID_NOT_FOUND = "1";
    public static final String ERR_USER_DATA_NOT_FOUND = "2";
    public static final String ERR_USER_DATA_WRONG = "3";
    public static final String ERR_UNKONWN = "4";
    public static final String ERR_BEYOND_RESTORE_TIMES = "5";

    /**
     * Preference file names; the test name is chosen in debug builds so debug data lives in its
     * own file.
     */
    private static final String prefNameRelease = "userSys";
    private static final String prefNameTest = "userSysTest";
    private static final String TAG = "DataBackupHelper";

    /**
     * Preference keys: t holds the content timestamp in milliseconds as a long, v holds the
     * content string and u holds the user ID.
     */
    private String tKey = "t";
    private String vKey = "v";

    private String uKey = "u";
    private String mSeparator = "&&";
    private String mKey = null;
    private String mUserID = null;
    private String mFullPath = null;
    /**
     * Set false when dataSync starts and true once a sync reaches an end state; a cancelled server
     * read leaves it false.
     */
    private boolean bSynced = false;
    private String mCurrentAccount = null;
    private String mDir = null;
    private String mFileName = null;
    private String prefName = prefNameRelease;
    private Context context;

    /**
     * Database nodes: Accounts maps a hashed account and package to a user ID, User holds each
     * user's profile, and ManualResotreInfo holds restore rate-limit records keyed by user ID.
     */
    private DatabaseReference mGPAccountsRef;
    private DatabaseReference mUserRef;
    private DatabaseReference mManualRestoreRef;


    private DataBackupSyncListener syncListener;
    private RestoreListener restoreListener;

    /**
     * Lazily creates the singleton with double-checked locking; the constructor reads the
     * application context from CustomActivityManager, so that context must be available before the
     * first call.
     */
    public static DataBackupHelper getInstance() {
        if (instance == null) {
            synchronized (DataBackupHelper.class) {
                if (instance == null)
                    instance = new DataBackupHelper();
            }
        }
        return instance;
    }

    /**
     * Chooses the test or release database nodes and preference file, then makes sure a user ID
     * exists: a missing, empty or literal "null" stored ID is replaced by a random UUID and saved
     * before it is reported to Analytics.
     */
    private DataBackupHelper() {
        Context c = CustomActivityManager.getInstance().getApplicationContext();
        this.mKey = c.getApplicationInfo().packageName;
        mCurrentAccount = getCurrentAccount();
        //初始化FirebaseDatabase
        mFirebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference mFirebaseRef = mFirebaseDatabase.getReference("Android");

        //debug包则使用测试db
        if (Utils.isDebug(c)) {
            // prefName must be switched before getUserID below, because every preference read and
            // write goes through the file it names.
            prefName = prefNameTest;
            DatabaseReference tmpRef = mFirebaseRef.child("ZZTest");
            mGPAccountsRef = tmpRef.child("Accounts");
            mUserRef = tmpRef.child("User");
            mManualRestoreRef = tmpRef.child("ManualResotreInfo");
        } else {
            mGPAccountsRef = mFirebaseRef.child("Accounts");
            mUserRef = mFirebaseRef.child("User");
            mManualRestoreRef = mFirebaseRef.child("ManualResotreInfo");
        }
        mUserID = getUserID();
        // getUserID also assigns mUserID, so after this check mUserID holds either the stored ID
        // or the new UUID.
        if (checkNull(mUserID)) {
            mUserID = UUID.randomUUID().toString();
            // apply updates the in-memory preferences at once, so the getUserID call that follows
            // already returns this UUID.
            saveToSharePreferences(uKey, mUserID);
        }

        //Get user id from share preference, if exist, set it to analytic
        updateUserID(getUserID());
    }

    /**
     * Same setup as the no-argument constructor, but it takes the application context from the
     * argument and keeps it in the context field; the other methods still read
     * CustomActivityManager's context.
     */
    @Deprecated
    private DataBackupHelper(Context context) {
        this.context = context.getApplicationContext();
        this.mKey = context.getApplicationInfo().packageName;
        mCurrentAccount = getCurrentAccount();
        //初始化FirebaseDatabase
        mFirebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference mFirebaseRef = mFirebaseDatabase.getReference("Android");

        //debug包则使用测试db
        if (Utils.isDebug(context)) {
            prefName = prefNameTest;
            DatabaseReference tmpRef = mFirebaseRef.child("ZZTest");
            mGPAccountsRef = tmpRef.child("Accounts");
            mUserRef = tmpRef.child("User");
            mManualRestoreRef = tmpRef.child("ManualResotreInfo");
        } else {
            mGPAccountsRef = mFirebaseRef.child("Accounts");
            mUserRef = mFirebaseRef.child("User");
            mManualRestoreRef = mFirebaseRef.child("ManualResotreInfo");
        }
        mUserID = getUserID();
        if (checkNull(mUserID)) {
            mUserID = UUID.randomUUID().toString();
            saveToSharePreferences(uKey, mUserID);
        }

        //Get user id from share preference, if exist, set it to analytic
        updateUserID(getUserID());

    }

    private FirebaseDatabase mFirebaseDatabase;

    private static DataBackupHelper instance = null;

    /**
     * The context is used only when this call creates the singleton and is ignored once an
     * instance exists.
     */
    @Deprecated
    public static DataBackupHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DataBackupHelper.class) {
                if (instance == null)
                    instance = new DataBackupHelper(context);
            }
        }
        return instance;
    }

    public void setSyncListener(DataBackupSyncListener listener) {
        syncListener = listener;
    }

    public void setRestoreListener(RestoreListener listener) {
        restoreListener = listener;
    }

    /**
     * Clears the sync listener and database references on the current instance and drops the
     * singleton, so the next getInstance call builds a fresh one that re-reads preferences and
     * database nodes.
     */
    public static void destroy() {
        if (instance != null) {
            DataBackupHelper.getInstance().setSyncListener(null);
            DataBackupHelper.getInstance().mFirebaseDatabase = null;
            DataBackupHelper.getInstance().mGPAccountsRef = null;
            DataBackupHelper.getInstance().mUserRef = null;
        }
        instance = null;
    }

    /**
     * Starts a manual restore of another user ID's server data; the outcome arrives asynchronously
     * through the restore listener.
     */
    public void dataManualRestore(String oldUserID) {

        checkManualRestoreInfo(oldUserID);

    }

    /**
     * 数据同步
     */
    public void dataSync() {
        // Reset so that isSynced reports false until one of the branches below finishes.
        bSynced = false;

        mCurrentAccount = getCurrentAccount();


        // No positive stored timestamp means this install has never saved or synced content, so
        // the user ID must come from the account mapping on the server rather than from local
        // preferences.
        if (!isSharePrefenceExist()) {
            // Without an account there is nothing to look up, so the sync is declared finished and
            // local data is left untouched.
            if ("NONE".equals(mCurrentAccount)) {
                TLog.e(TAG, "NO account & userid info, can not sync from server");
                bSynced = true;
                if (syncListener != null) syncListener.onSyncFinished();
                return;
            }
            Context c = CustomActivityManager.getInstance().getApplicationContext();
            // The account and the package name are both MD5-hashed to form the Accounts path,
            // matching the keys that updateContent writes.
            String mAccount = MD5Util.getValueEncodeByMD5(mCurrentAccount);
            String mPkgName = MD5Util.getValueEncodeByMD5(c.getApplicationInfo().packageName);
            final DatabaseReference childRef = mGPAccountsRef.child(mAccount).child(mPkgName);
            // The listener is removed on its first data callback, which makes this a one-shot
            // read.
            childRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    String UID = dataSnapshot.getValue(String.class);
                    if (!TextUtils.isEmpty(UID)) {
                        // Adopts the server's user ID before reading, so the profile read below
                        // and later uploads use it; readFromUserRef also saves it locally if the
                        // profile is taken.
                        updateUserID(UID);
                        readFromUserRef(UID, null, syncListener, null, null);
                        childRef.removeEventListener(this);
                    } else {
                        TLog.i(TAG, "no gp account info,may be sync will failed ");
                        childRef.removeEventListener(this);
                        bSynced = true;
                        if (syncListener != null) syncListener.onSyncFinished();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // Only logs; bSynced stays false and the sync listener is not called.
                    TLog.e("", databaseError.getDetails());
                }
            });
        } else {
            updateUserID(getUserID());
            // Local data exists, so the stored user ID is used and the server copy is compared in
            // sync mode, with no restore listener.
            readFromUserRef(mUserID, null, syncListener, null, null);
        }
    }


    /**
     * 获取本地数据的时间戳
     *
     * @return long Type
     */
    public long getTimestamp() {
        // -1 means that no timestamp is stored or that the read failed; isSharePrefenceExist and
        // the sync comparison treat it as older than any real timestamp.
        long ret = -1;
        try {

            ret = getEncryptSharePreferences().getLong(tKey, -1);

        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * check if account logged in
     *
     * @return true if logged in
     */
    public boolean isAccountLoggedin() {
        // Compares against the same NONE sentinel that getCurrentAccount returns when no account
        // is known.
        return !"NONE".equals(getCurrentAccount());
    }

    /**
     * 获取本地保存的数据
     *
     * @return String Type
     */
    public String getContentValues() {
        // Null when no content has been saved or when the read failed.
        String ret = null;
        try {
            ret = getEncryptSharePreferences().getString(vKey, null);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * get user id
     *
     * @return user id string
     */
    public String getUserID() {
        // Besides returning the stored ID, this overwrites mUserID with it, even with null when
        // nothing is stored; if the read throws, the previous mUserID is returned unchanged.
        String ret = null;
        try {
            ret = getEncryptSharePreferences().getString(uKey, null);
            mUserID = ret;
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mUserID;
    }

    /**
     * 返回当前登录的user
     *
     * @return account
     */
    public String getCurrentAccount() {

        // Returns the NONE sentinel on every call, so callers such as dataSync and updateContent
        // take their no-account branches.
        return "NONE";
    }

    /**
     * 是否已同步
     *
     * @return bool
     */
    public boolean isSynced() {
        return bSynced;
    }

    /**
     * 保存数据到本地并上传到Firebase
     */
    public void updateContent(String newValues) {
        // The timestamp is saved before the content, so when newValues is empty and the content
        // write is skipped, the stored timestamp still advances.
        final Long timestamp = System.currentTimeMillis();
        saveToSharePreferences(tKey, timestamp);
        encryptContentToLocal(newValues);

        mCurrentAccount = getCurrentAccount();
        // Re-creates a user ID if none is held, applying the same rule as the constructor.
        if (checkNull(mUserID)) {
            mUserID = UUID.randomUUID().toString();
            saveToSharePreferences(uKey, mUserID);
        }
        updateUserID(getUserID());

        Context c = CustomActivityManager.getInstance().getApplicationContext();
        // With an account, the hashed account and package mapping is written so that dataSync on
        // another install with the same account can find this user ID; both writes only log their
        // outcome.
        if (!"NONE".equals(mCurrentAccount) && mUserID != null) {
            String mAccount = MD5Util.getValueEncodeByMD5(mCurrentAccount);
            String mPkgName = MD5Util.getValueEncodeByMD5(c.getApplicationInfo().packageName);

            GPAccount gpAccount = new GPAccount(mAccount, mUserID, mPkgName);
            mGPAccountsRef.child(gpAccount.getAccount()).child(gpAccount.getAppPkgName()).setValue(gpAccount.getUserID()).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    TLog.e(TAG, "1-->onSuccess");
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    TLog.e(TAG, "1-->", e.getMessage());
                }
            });

            // The profile is built from getContentValues rather than from newValues, so an empty
            // newValues uploads the previously stored content with the new timestamp.
            mUserRef.child(mUserID).setValue(new UserProfile(getContentValues(), timestamp)).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    TLog.e(TAG, "2-->onSuccess");
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    TLog.e(TAG, "2-->", e.getMessage());
                }
            });
        } else if (mUserID != null) {
            // Without an account only the profile is uploaded, and no completion listeners are
            // attached.
            mUserRef.child(mUserID).setValue(new UserProfile(getContentValues(), timestamp));

        }
    }


    /**
     * True only when mFullPath is non-empty and names an existing file of non-zero length.
     */
    public boolean isLocalFileExist() {

        if (!TextUtils.isEmpty(mFullPath)) {
            File f = new File(mFullPath);
            if (f.exists() == true && f.length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for a stored timestamp above zero; a missing key, which defaults to -1, or a read
     * failure gives false.
     */
    public boolean isSharePrefenceExist() {
        Context c = CustomActivityManager.getInstance().getApplicationContext();
        long ret = -1;
        try {

            ret = getEncryptSharePreferences().getLong(tKey, -1);

        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (ret > 0)
            return true;
        else
            return false;
    }


    /**
     * 格式检查
     *
     * @param value string
     * @return bool
     */
    private boolean checkNull(String value) {
        // Treats null, the empty string and any casing of "null", for example "NULL", as missing.
        if (!TextUtils.isEmpty(value)) {
            return "null".equals(value.toLowerCase());
        }
        return true;

    }

    /**
     * 将数据写入SharePreference
     *
     * @param orginData 原始数据
     */
    private void encryptContentToLocal(String orginData) {
        // Empty content is refused, which leaves the previous v value in place.
        if (TextUtils.isEmpty(orginData)) {
            TLog.e(TAG, "orginData can not be null");
            return;
        }
        saveToSharePreferences(vKey, orginData);

    }

    /**
     * 创建目录
     */
    private void creatLocalFileDirs() {
        // Creates mDir and any missing parent directories; does nothing when mDir is empty.
        if (!TextUtils.isEmpty(mDir)) {
            File file = new File(mDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    /**
     * 将值写入SharePreference
     *
     * @param key   键
     * @param value 值
     */
    private void saveToSharePreferences(String key, Object value) {
        Context c = CustomActivityManager.getInstance().getApplicationContext();
        try {
            // value.toString() is called before the type dispatch, so value must not be null.
            TLog.d(TAG, "save:KEY = ", key, ",Value = ", value.toString());
            SharedPreferences.Editor edit = getEncryptSharePreferences().edit();

            // Only Boolean, Float, Integer, Long and String values are stored; any other type,
            // such as a Double, is skipped and apply commits an unchanged editor.
            if (value instanceof Boolean)
                edit.putBoolean(key, (Boolean) value);
            else if (value instanceof Float)
                edit.putFloat(key, (float) value);
            else if (value instanceof Integer)
                edit.putInt(key, (int) value);
            else if (value instanceof Long)
                edit.putLong(key, (long) value);
            else if (value instanceof String)
                edit.putString(key, (String) value);
            // apply updates the in-memory preferences immediately and writes to disk in the
            // background, so later reads in this class see the new value.
            edit.apply();


        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //获取sharePreference
    private SharedPreferences getEncryptSharePreferences() throws GeneralSecurityException, IOException {
        // Every read and write in the class goes through this private-mode file named by prefName.
        Context c = CustomActivityManager.getInstance().getApplicationContext();
        return c.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * 更新用户id（Firebase Analytics）
     *
     * @param UID 用户id
     */
    private void updateUserID(String UID) {
        Context c = CustomActivityManager.getInstance().getApplicationContext();
        // An empty ID or a missing context leaves both mUserID and the Analytics user ID
        // unchanged.
        if (!TextUtils.isEmpty(UID) && c != null) {
            this.mUserID = UID;
            // Obtain the FirebaseAnalytics instance.
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);
            mFirebaseAnalytics.setUserId(this.mUserID);
        }
    }

    /**
     * Rate-limits manual restores per old user ID: an existing record must pass canRestore, while
     * a first restore requires the old ID to have a profile under User and creates a record with
     * count 1 before restoring.
     */
    private void checkManualRestoreInfo(String oldUserID) {
        if (TextUtils.isEmpty(oldUserID)) {
            notifyUnityRestoreFailed(ERR_USER_ID_NOT_FOUND);
            return;
        }

        final DatabaseReference tmpInfoRef = mManualRestoreRef.child(oldUserID);

        tmpInfoRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Deserialised through ManualRestroeInfo's no-argument constructor and setters;
                // null when the node does not exist.
                ManualRestroeInfo tmpInfo = dataSnapshot.getValue(ManualRestroeInfo.class);

                if (tmpInfo != null) {
                    if (tmpInfo.canRestore()) {
                        doManualRestore(oldUserID, new ManualRestoreListener() {
                            @Override
                            public void onManualRestoreCompleted(String newUserID) {
                                // Runs only when readFromUserRef actually took the server data.
                                // Example: the first restore was eight days ago with count 3, so
                                // canRestore passed because the window had expired, and the record
                                // restarts at now with count 1; inside the window a count of 1
                                // becomes 2.
                                if (tmpInfo.overOneWeek()) {
                                    tmpInfo.setFirstrstoretime(System.currentTimeMillis());
                                    tmpInfo.setRestorecount(1);
                                } else {
                                    tmpInfo.setRestorecount(tmpInfo.getRestorecount() + 1);
                                }
                                tmpInfoRef.setValue(tmpInfo);
                            }
                        });
                    } else {
                        notifyUnityRestoreFailed(ERR_BEYOND_RESTORE_TIMES);
                    }
                } else {
                    //old user info not find
                    //first backup, save restore info


                    final DatabaseReference tmpUserDef = mUserRef.child(oldUserID);
                    tmpUserDef.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // The old ID has no profile, so there is nothing to restore and no
                            // restore record is created.
                            if (dataSnapshot.getValue() == null) {
                                notifyUnityRestoreFailed(ERR_USER_ID_NOT_FOUND);
                            } else {
                                ManualRestroeInfo info = new ManualRestroeInfo();
                                info.setFirstrstoretime(System.currentTimeMillis());
                                info.setRestorecount(1);

                                // The record is written before the restore runs, so this attempt
                                // counts even if the server data turns out equal to local data;
                                // the null callback below keeps the count from being raised a
                                // second time.
                                tmpInfoRef.setValue(info);

                                doManualRestore(oldUserID, null);
                            }
                            tmpUserDef.removeEventListener(this);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            notifyUnityRestoreFailed(ERR_UNKONWN);
                        }
                    });
                }

                // Removing the listener after the first callback makes this a one-shot read;
                // otherwise the later writes to tmpInfoRef would fire this callback again.
                tmpInfoRef.removeEventListener(this);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                notifyUnityRestoreFailed(ERR_UNKONWN);
            }
        });
    }

    /**
     * Runs readFromUserRef in restore mode, with no sync listener, the restoreListener field, and
     * the given callback for a completed copy.
     */
    private void doManualRestore(String oldUserID, ManualRestoreListener listener) {
        this.readFromUserRef(oldUserID, null, null, restoreListener, listener);
    }

    /**
     * Reads User/UID once and decides whether to overwrite the local timestamp, content and user
     * ID. Sync callers pass only listener; restore callers pass restoreListener, which switches
     * the test from "newer" to "differs". An empty UID returns at once without calling any
     * listener.
     */
    private void readFromUserRef(String UID, final File file, DataBackupSyncListener listener, RestoreListener restoreListener, ManualRestoreListener manualRestoreListener) {
        if (TextUtils.isEmpty(UID)) return;

        // Captured before the asynchronous read, so the comparison uses the local timestamp as it
        // was when the request was made.
        final Long localTimeStamp = getTimestamp();

        final DatabaseReference userChildRef = mUserRef.child(UID);
        userChildRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Removed first so that the read stays one-shot.
                userChildRef.removeEventListener(this);
                UserProfile up = snapshot.getValue(UserProfile.class);
                if (up != null) {
                    if (!TextUtils.isEmpty(UID)) {
                        Long remoteTimeStamp = up.getTimestamp();
                        // A sync takes the server's copy only when it is newer; a restore takes it when it differs.
                        if (restoreListener != null ? !Objects.equals(remoteTimeStamp, localTimeStamp) : remoteTimeStamp > localTimeStamp) {
                            // Example: local -1 (never saved) and remote 800 in sync mode gives
                            // 800 > -1, so the server data is copied; with local 900 and remote
                            // 800, a sync keeps local data, but a restore copies the older server
                            // data because the values differ.
                            saveToSharePreferences(tKey, remoteTimeStamp);
                            encryptContentToLocal(up.getProfile());
                            // Saves UID as this install's user ID, so after a restore from an old
                            // ID, updateContent reloads it through getUserID and later uploads go
                            // to the old ID's node.
                            saveToSharePreferences(uKey, UID);
                            TLog.i(TAG, "local data was older than server,sync from Firebase DB ");
                            if (manualRestoreListener != null)
                                manualRestoreListener.onManualRestoreCompleted(UID);
                        } else {
                            TLog.i(TAG, "local data was same with server,no need to sync ");
                        }

                        // A restore is reported as successful whenever a profile exists, whether
                        // or not data was copied.
                        if (restoreListener != null) {
                            restoreListener.onRestoreSuccess();
                        }
                    }

                } else {
                    // A missing profile ends a restore with a plain message instead of the JSON
                    // error-code form.
                    if (restoreListener != null) {
                        restoreListener.onRestoreFailed("no data in server");
                    }
                }
                // Reached for both present and missing profiles, so the sync listener hears back
                // after any data callback.
                bSynced = true;
                TLog.i(TAG, "Firebase DB sync finished");
                if (listener != null) listener.onSyncFinished();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read reports only to the restore listener; bSynced is left unchanged
                // and the sync listener is not called.
                TLog.i(TAG, "Firebase DB sync finished,but cancelled");
                if (restoreListener != null)
                    restoreListener.onRestoreFailed("cancelled");
            }
        });
    }

    public RestoreListener getRestoreListener() {
        return restoreListener;
    }

    /**
     * Sends the code as a JSON object string, for example {"errorCode":"5"} for too many restores;
     * nothing happens when no restore listener is set.
     */
    private void notifyUnityRestoreFailed(String errno) {
        if (getRestoreListener() != null) {
            JSONObject data = new JSONObject();
            try {
                data.put("errorCode", errno);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getRestoreListener().onRestoreFailed(data.toString());
        }
    }

    public void goAccountSetting() {
        Context c = CustomActivityManager.getInstance().getApplicationContext();

        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context rather than from an Activity; the extra limits the add-account screen to Google
        // accounts.
        final Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final String[] accountTypr = new String[]{"com.google"};
        intent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, accountTypr);
        c.startActivity(intent);
    }

}
